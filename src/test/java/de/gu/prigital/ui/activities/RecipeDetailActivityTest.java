/*
 * Robolectric tests of the recipe detail screen, whose pager shows a cover, an ingredients page
 * and an instructions page, reached from My recipes or by a backend id in the intent. The helper
 * open clicks a row in My recipes and passes the started intent on to build. build marks the
 * activity as not the task root before any lifecycle step runs. page scrolls the pager and returns
 * the child now on screen, and the other test classes can use these static helpers too. Tests that
 * change a recipe write it to the database before they open the screen again.
 */
package de.gu.prigital.ui.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.TestServer;
import de.gu.prigital.greendaomodels.Ingredient;
import de.gu.prigital.greendaomodels.Recipe;

import static de.gu.prigital.ui.activities.MyRecipesActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs with the h2000dp resource qualifier, so the texts compared below come from views
 * laid out at that screen height.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RecipeDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs the My recipes test's setup on a fresh instance, so whatever data that setup
        // prepares is in place before each test here.
        new MyRecipesActivityTest().setUp();
    }

    /** Opens A-R1 from My recipes. */
    static RecipeDetailActivity open() {
        // Starts My recipes, clicks the row matched by A1 once the recycler view is idle, and
        // opens the detail screen with the intent that the click started.
        MyRecipesActivity myRecipes = MyRecipesActivityTest.start();
        row((ViewGroup) idle(myRecipes, R.id.my_recipes_recycler_view), A1).performClick();
        // Robolectric records started activities instead of launching them, so the recorded intent
        // has to be taken and built by hand.
        return open(shadowOf(myRecipes).getNextStartedActivity());
    }

    static RecipeDetailActivity open(Intent intent) {
        // setup drives create, start, postCreate, resume and visible in order, so the returned
        // activity is fully shown.
        return build(intent).setup().get();
    }

    static ActivityController<RecipeDetailActivity> build(Intent intent) {
        ActivityController<RecipeDetailActivity> controller = Robolectric.buildActivity(RecipeDetailActivity.class, intent);
        // The flag is set on the controller's activity before any lifecycle step, so onCreate and
        // later callbacks already see it.
        shadowOf(controller.get()).setIsTaskRoot(false); // opened on top of another screen
        return controller;
    }

    /** The page of the pager at position, shown. */
    static View page(RecipeDetailActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Passing false turns off smooth scrolling, so the pager jumps straight to the page and
        // its scroll offset is final once idle.
        pager.setCurrentItem(position, false);
        idle(activity, R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset;
            // with pages 720 pixels wide, page 2 sits at left 1440 when scrollX is 1440, whatever
            // its index among the children.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // No child at the scroll offset means the requested page was never laid out, and the error
        // names that position.
        throw new AssertionError("page " + position);
    }

    @Test
    public void showsCoverAndTracksPage() {
        RecipeDetailActivity activity = open();
        // The three tab titles match the pager positions used below: 0 is the cover, 1 the
        // ingredients and 2 the instructions.
        assertEquals(Arrays.asList("Rezept", "Zutaten", "Zubereitung"), texts(activity.findViewById(R.id.tab_layout)));
        View cover = page(activity, 0);
        assertEquals(Arrays.asList(A1, "Für 4 Personen\n40 min. Gesamtzeit\nca. 280 kcal pro Portion"), texts(cover));
        assertNotNull(((ImageView) cover.findViewById(R.id.recipe_detail_image_view)).getDrawable());
        // The page view is checked through the log lines under the Webtrekk tag, with the backend
        // id A-R1 in cp5 and the cover's first text in cp4.
        assertTrue(ShadowLog.getLogsForTag("Webtrekk").stream().anyMatch(l -> l.msg.equals(
                "track page=REZEPT cp6=Android, cp1=Mein Kochbuch, cp5=A-R1, cp4=" + A1)));
    }

    @Test
    public void opensByBackendIdOrReportsMissingRecipe() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeDetailActivity.class);
        intent.putExtra("key.recipe.id.backend", "A-R2");
        // The recipe is found by its backend id alone, and the first text on its cover must equal
        // A2.
        assertEquals(A2, texts(page(open(intent), 0)).get(0));

        // The same intent now carries an id that no recipe has.
        intent.putExtra("key.recipe.id.backend", "X-R9");
        // finishing in onCreate, the activity goes no further
        RecipeDetailActivity missing = build(intent).create().get();
        // The general error toast and isFinishing together show that the activity gave up on the
        // unknown recipe.
        assertEquals(missing.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }

    @Test
    public void switchesPortions() {
        RecipeDetailActivity activity = open();
        View ingredients = page(activity, 1);
        // Two portion labels come first, then the group titles and ingredient lines of the first
        // set at 4 servings.
        assertEquals(Arrays.asList("4 Portionen", "2 Portionen", "Für den Salat:", "500 g grüner Spargel", "250 g Erdbeeren",
                "1 Bund Rucola", "Für das Dressing:", "60 ml Olivenöl", "30 ml Balsamico", "20 g Honig", "Salz, Pfeffer"),
                texts(ingredients));
        // Choosing the right-hand portion switches to the second set, and every amount halves: 500
        // g becomes 250 g, 60 ml becomes 30 ml and 1 Bund becomes ½ Bund, while "Salz, Pfeffer"
        // has no amount and stays as it is.
        ingredients.findViewById(R.id.recipe_detail_portions_container_right).performClick();
        assertEquals(Arrays.asList("4 Portionen", "2 Portionen", "Für den Salat:", "250 g grüner Spargel", "125 g Erdbeeren",
                "½ Bund Rucola", "Für das Dressing:", "30 ml Olivenöl", "15 ml Balsamico", "10 g Honig", "Salz, Pfeffer"),
                texts(page(activity, 1)));
        // The underline moves to the chosen right side and the left one is removed from the
        // layout.
        assertEquals(View.VISIBLE, ingredients.findViewById(R.id.recipe_detail_underline_right).getVisibility());
        assertEquals(View.GONE, ingredients.findViewById(R.id.recipe_detail_underline_left).getVisibility());
        // the instructions follow with the second set, whose groups have titles
        assertEquals("Salat", texts(page(activity, 2)).get(0));
        // an odd base halves to a fraction
        Recipe recipe = recipe("A-R1");
        // With a base of 3 the second label is 3/2, written as the mixed fraction "1 1/2".
        recipe.setBaseServingSize(3);
        // update writes the new base to the database, so a screen opened afterwards reads it.
        recipe.update();
        // open() goes through My recipes again instead of reusing the activity, so the changed
        // recipe is loaded afresh.
        assertEquals(Arrays.asList("3 Portionen", "1 1/2 Portionen"), texts(page(open(), 1)).subList(0, 2));
    }

    @Test
    public void showsInstructionsAndTogglesTextSize() throws Exception {
        RecipeDetailActivity activity = open();
        View instructions = page(activity, 2);
        // The instructions page starts with the first step's number and then its text.
        assertEquals(Arrays.asList("1", "Spargel waschen, die holzigen Enden abschneiden und die Stangen schräg in Stücke "
                + "schneiden. In Salzwasser 4 Minuten garen."), texts(instructions).subList(0, 2));
        ImageView step = instructions.findViewById(R.id.item_instruction_image);
        // The step image arrives in the background, so the test waits until the image view has a
        // drawable.
        TestServer.waitFor(() -> step.getDrawable() != null);
        assertNotNull(step.getDrawable());
        TextView text = instructions.findViewById(R.id.item_instruction_text);
        float normal = activity.getResources().getDimension(R.dimen.textsize_big);
        assertEquals(normal, text.getTextSize(), 0.01);
        // The text size button toggles: the first click switches to the heading size and the
        // second returns to textsize_big.
        instructions.findViewById(R.id.recipe_detail_text_size_button).performClick();
        // Idling lets any posted work run before the new size is read.
        idle(activity, R.id.pager);
        assertEquals(activity.getResources().getDimension(R.dimen.textsize_heading), text.getTextSize(), 0.01);
        instructions.findViewById(R.id.recipe_detail_text_size_button).performClick();
        idle(activity, R.id.pager);
        assertEquals(normal, text.getTextSize(), 0.01);
    }

    @Test
    public void sharesRecipe() {
        RecipeDetailActivity activity = open();
        // The share button sits on the cover page.
        page(activity, 0).findViewById(R.id.recipe_detail_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(A1, send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text names the recipe and its book in German quotation marks, contains
        // ingredients and steps, and ends with the app sign-off.
        assertTrue(text, text.startsWith("Schau dir das Rezept „" + A1 + "“ aus „" + BOOK1 + "“ an:"));
        assertTrue(text, text.contains("500 g grüner Spargel") && text.contains("Spargel waschen"));
        assertTrue(text, text.endsWith("Geteilt mit der Koch-App."));
    }

    @Test
    public void addsChosenSetToShoppingList() {
        // after a rotation, with the pager's fragments restored
        RecipeDetailActivity activity = build(open().getIntent()).setup().recreate().get();
        // The second set is chosen only after recreation, so the fragments the pager restored must
        // still react to clicks.
        page(activity, 1).findViewById(R.id.recipe_detail_portions_container_right).performClick();
        // The toolbar menu item adds the set that is currently chosen to the shopping list.
        shadowOf(activity).clickMenuItem(R.id.toolbar_icon_add_to_shopping_list);
        assertEquals(activity.getString(R.string.recipe_added_to_shopping_list), ShadowToast.getTextOfLatestToast());
        Recipe recipe = recipe("A-R1");
        assertTrue(recipe.getInShoppingList());
        // The stored value 2 records that the second set was chosen.
        assertEquals(2, recipe.getShoppingListIngredientSet());
        for (Ingredient ingredient : recipe.getSecondIngredientsSet()) {
            assertTrue(ingredient.getIsInShoppingList());
        }
        // Only the chosen set is marked, so the first set's first ingredient stays off the list.
        assertFalse(recipe.getFirstIngredientsSet().get(0).getIsInShoppingList());
        Toolbar toolbar = activity.findViewById(R.id.toolbar_top);
        // The menu icon switches to ico_addedtolist once the recipe is on the list.
        assertEquals(R.drawable.ico_addedtolist, shadowOf(toolbar.getMenu().findItem(R.id.toolbar_icon_add_to_shopping_list)
                .getIcon()).getCreatedFromResId());
        // already on the list: nothing again
        ShadowToast.reset();
        // After the toast record is cleared, a second click must raise no new toast.
        shadowOf(activity).clickMenuItem(R.id.toolbar_icon_add_to_shopping_list);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void bottomBarMyRecipesGoesToCover() {
        RecipeDetailActivity activity = open();
        // The test moves to the instructions page first, so a later position of 0 shows that the
        // button acted.
        page(activity, 2);
        activity.findViewById(R.id.main_menu_button_my_recipes).performClick();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }
}
