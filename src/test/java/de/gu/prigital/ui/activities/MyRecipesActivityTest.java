/*
 * Tests the saved recipes screen: its list with an ad banner, filtering by title, the online
 * search for further recipes, deletion in edit mode and the buy button. setUp loads both books
 * from the test server and waits until no recipe still has an http image URL. It then marks A-R1
 * and A-R2 owned and visible, so each test starts with the two saved recipes of book 1. The static
 * helpers read recipes freshly from the database, open the screen, idle the main looper and
 * collect the visible non-button texts of a view tree, which the asserts compare as ordered lists.
 */
package de.gu.prigital.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.TestServer;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.greendaomodels.RecipeDao;
import de.gu.prigital.logic.NetworkManager;
import de.gu.prigital.logic.model.ad.AdSettingsWrapper;
import de.gu.prigital.logic.model.shopping.OnlineRecipeItem;
import de.gu.prigital.networking.callbacks.IBookCallback;
import de.gu.prigital.networking.models.recipes.ApiRecipeOverviewItem;
import de.gu.prigital.ui.viewholder.BaseViewHolder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The h2000dp qualifier gives a screen tall enough for the list to lay out all its rows, so the
 * text lists below include every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyRecipesActivityTest {
    /**
     * Titles of the two saved recipes and of their book, as the test server delivers them; in each
     * row the book title follows the recipe title.
     */
    static final String A1 = "Spargelsalat mit Erdbeeren", A2 = "Bärlauch-Pasta mit Zitrone", BOOK1 = "Frühlingsküche";

    /** Both books stored as the app loads them, A-R1 and A-R2 saved as the scan saves them. */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        for (int id = 1; id <= 2; id++) {
            // The failure callback leaves done false, so the wait only ends on a successful load.
            boolean[] done = {false};
            NetworkManager.getBookDetails(id, new IBookCallback() {
                public void onBookDetailLoaded(boolean wasUpdated) { done[0] = true; }
                public void onBookDetailLoadingFailure(int errorCode) { }
            });
            TestServer.waitFor(() -> done[0]);
        }
        // the recipe images are stored locally in the background
        TestServer.waitFor(() -> PrigitalApplication.getDaoSession().getRecipeDao().queryBuilder()
                .where(RecipeDao.Properties.ImageUrl.like("http%")).count() == 0);
        // Both flags are set and update() writes them to the database; the recipes of book 2 stay
        // unsaved.
        for (String id : new String[]{"A-R1", "A-R2"}) {
            Recipe recipe = recipe(id);
            recipe.setVisible(true);
            recipe.setOwned(true);
            recipe.update();
        }
    }

    /** The recipe as stored (not as held in the session). */
    static Recipe recipe(String backendId) {
        // Clearing the session cache makes the query read the row again, so changes the screen
        // wrote through other entity instances are seen. unique() gives null when no row has the
        // id.
        PrigitalApplication.getDaoSession().clear();
        return PrigitalApplication.getDaoSession().getRecipeDao().queryBuilder()
                .where(RecipeDao.Properties.BackendId.eq(backendId)).unique();
    }

    static MyRecipesActivity start() {
        return Robolectric.buildActivity(MyRecipesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyRecipesActivity.class)).setup().get();
    }

    static View idle(Activity activity, int id) {
        // Running the main looper 100 ms ahead lets pending layout, adapter updates and posted
        // work finish before the view is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.findViewById(id);
    }

    /** The visible texts under view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view is skipped with its whole subtree, and buttons and empty text
        // views add nothing. Texts come out depth-first, a parent's own text before its
        // children's.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && !(view instanceof android.widget.Button) && ((TextView) view).length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The list row showing text. */
    static View row(ViewGroup list, String text) {
        // Only direct children are searched, and the first whose texts contain the text is
        // returned; the error lists all texts to show what was there.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    @Test
    public void listsSavedRecipesWithBannerAndOpensThem() throws Exception {
        // The first start only has to let the ad settings load. The screen started after they
        // arrive shows the banner as its second row.
        start();
        TestServer.waitFor(() -> AdSettingsWrapper.getInstance() != null);
        MyRecipesActivity activity = start();
        ViewGroup list = (ViewGroup) idle(activity, R.id.my_recipes_recycler_view);
        // The banner row adds no text, so the list reads recipe title, book, recipe title, book.
        assertEquals(Arrays.asList(A1, BOOK1, A2, BOOK1), texts(list));
        assertNotNull(((ImageView) row(list, A1).findViewById(R.id.item_recipes_overview_image)).getDrawable());
        assertTrue(ShadowLog.getLogsForTag("Webtrekk").stream().anyMatch(l -> l.msg.startsWith("track page=MEINE_REZEPTE")));

        View banner = list.getChildAt(1);
        assertEquals(R.id.banner_image_view, banner.getId());
        banner.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // A banner click opens the test server's link page through an ACTION_VIEW intent.
        assertEquals(TestServer.start().baseUrl() + "/files/link.html", browser.getDataString());

        row(list, A1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the recipe's local database id, not its backend id.
        assertEquals((long) recipe("A-R1").getId(), detail.getLongExtra("key.recipe.id.local.db", -1));
    }

    @Test
    public void filtersByTitle() {
        MyRecipesActivity activity = start();
        SearchView search = activity.findViewById(R.id.my_recipes_search_view);
        // The lowercase query matches "Pasta" in A2, and a filtered list ends with the row that
        // offers to search all recipes.
        search.setQuery("pasta", false);
        assertEquals(Arrays.asList(A2, BOOK1, "In allen Rezepten suchen"), texts(idle(activity, R.id.my_recipes_recycler_view)));
        search.setQuery("", false);
        assertEquals(Arrays.asList(A1, BOOK1, A2, BOOK1), texts(idle(activity, R.id.my_recipes_recycler_view)));
    }

    @Test
    public void searchesAllRecipesOnline() throws Exception {
        MyRecipesActivity activity = start();
        SearchView search = activity.findViewById(R.id.my_recipes_search_view);
        search.setQuery("mit", false);
        RecyclerView list = (RecyclerView) idle(activity, R.id.my_recipes_recycler_view);
        // The observer records each inserted range as start and count, to check that the found
        // recipes arrive after the existing rows in a single insert.
        List<Integer> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeInserted(int start, int count) { inserted.addAll(Arrays.asList(start, count)); }
        });
        // The row count before the search, where the insert must start.
        int rows = list.getAdapter().getItemCount();
        idle(activity, R.id.item_recipes_online_search_button).performClick();
        TestServer.waitFor(() -> idle(activity, R.id.item_recipes_online_search_progress_bar).getVisibility() != View.VISIBLE);
        // the saved A-R1 and A-R2 are not offered again; the two found follow the divider
        assertEquals(Arrays.asList(A1, BOOK1, A2, BOOK1, "Kürbissuppe mit Ingwer", "Suppen & Eintöpfe",
                "Linseneintopf mit Kartoffeln", "Suppen & Eintöpfe"), texts(list));
        // Exactly one insert of two rows at the former end: the two found recipes, with no second
        // copy of a saved one.
        assertEquals(Arrays.asList(rows, 2), inserted);
        // a row bound again to a recipe without image shows none
        View lentils = row(list, "Linseneintopf mit Kartoffeln");
        ImageView image = lentils.findViewById(R.id.item_recipes_overview_image);
        TestServer.waitFor(() -> image.getDrawable() != null);
        ApiRecipeOverviewItem noImage = new ApiRecipeOverviewItem();
        noImage.setRecipeTitle("Ohne Bild");
        ((BaseViewHolder) list.getChildViewHolder(lentils)).bind(new OnlineRecipeItem(noImage), 4);
        assertNull(image.getDrawable());
        // An online row opens the purchase screen with the in-app id of its book, here
        // stub_book_2.
        row(list, "Kürbissuppe mit Ingwer").performClick();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyBookDetailActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("stub_book_2", buy.getStringExtra("key_book_iap_id"));

        // nothing found: the divider stays, without button and spinner
        search.setQuery("Quark", false);
        idle(activity, R.id.item_recipes_online_search_button).performClick();
        TestServer.waitFor(() -> idle(activity, R.id.item_recipes_online_search_progress_bar).getVisibility() != View.VISIBLE);
        // The filtered saved rows and the divider leave no visible text, and an empty result shows
        // no toast.
        assertEquals(new ArrayList<String>(), texts(list));
        assertNull(ShadowToast.getLatestToast());

        // no server: a toast and the divider goes
        int port;
        // A free local port with nothing listening makes the online search fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(PrigitalApplication.SERVER_SETTING, "http://127.0.0.1:" + port);
        search.setQuery("Suppe", false);
        idle(activity, R.id.item_recipes_online_search_button).performClick();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.general_error_connection), ShadowToast.getTextOfLatestToast());
        // After the failure the progress bar is no longer in the view tree, because the divider
        // row was removed.
        assertNull(idle(activity, R.id.item_recipes_online_search_progress_bar));
    }

    @Test
    public void deletesSelectedOrAllRecipesInEditMode() {
        MyRecipesActivity activity = start();
        ViewGroup list = (ViewGroup) idle(activity, R.id.my_recipes_recycler_view);
        ViewGroup deleteButtons = activity.findViewById(R.id.my_recipes_delete_button_container);
        // The toolbar's remove icon switches to edit mode: each row shows a checkbox, the delete
        // buttons appear and the buy button is hidden.
        shadowOf(activity).clickMenuItem(R.id.toolbar_icon_remove);
        View checkbox = idle(activity, R.id.my_recipes_recycler_view).findViewById(R.id.item_recipe_checkbox);
        assertEquals(View.VISIBLE, checkbox.getVisibility());
        assertEquals(View.VISIBLE, deleteButtons.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.my_recipes_buy_button).getVisibility());

        row(list, A1).findViewById(R.id.item_recipe_checkbox).performClick();
        // bound again, as when scrolled back, the row still shows the check
        ((RecyclerView) list).getAdapter().notifyDataSetChanged();
        CheckBox checked = row((ViewGroup) idle(activity, R.id.my_recipes_recycler_view), A1).findViewById(R.id.item_recipe_checkbox);
        assertTrue(checked.isChecked());
        // The first delete button removes only the checked recipe. It becomes invisible but stays
        // owned in the database.
        deleteButtons.getChildAt(0).performClick();
        assertEquals(Arrays.asList(A2, BOOK1), texts(idle(activity, R.id.my_recipes_recycler_view)));
        assertFalse(recipe("A-R1").getVisible());
        assertTrue(recipe("A-R1").getOwned());
        assertTrue(recipe("A-R2").getVisible());
        // back in the normal mode
        assertEquals(View.GONE, deleteButtons.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_recipes_buy_button).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.toolbar_icon_remove);
        // The second delete button hides every remaining recipe without any being checked.
        deleteButtons.getChildAt(1).performClick();
        assertEquals(new ArrayList<String>(), texts(idle(activity, R.id.my_recipes_recycler_view)));
        assertFalse(recipe("A-R2").getVisible());
    }

    @Test
    public void buyRecipesOpensBookChooser() {
        MyRecipesActivity activity = start();
        activity.findViewById(R.id.my_recipes_buy_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookChooserActivity.class.getName(), chooser.getComponent().getClassName());
        // The chooser is opened in buy mode through the key.mode extra.
        assertEquals("BUY_BOOK", chooser.getStringExtra("key.mode"));
    }
}
