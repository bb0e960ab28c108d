/*
 * Robolectric tests of the shopping list screen. Before each test two books are read from JSON
 * stubs into the database. A test puts recipes on the list the way the recipe screen does, then
 * opens the screen by clicking the bottom-bar button on another activity and building the activity
 * from the intent that click started. Page 0 groups rows by recipe and page 1 by goods category.
 * Rows are read back as strings from each page's laid-out RecyclerView, and stored state is
 * reloaded after clearing the DAO session. Every interaction helper idles the main looper, so
 * posted work has run before the next assertion.
 */
package de.gu.prigital.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.TestServer;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Amount;
import de.gu.prigital.greendaomodels.GoodsCategory;
import de.gu.prigital.greendaomodels.GoodsCategoryDao;
import de.gu.prigital.greendaomodels.Ingredient;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.greendaomodels.RecipeDao;
import de.gu.prigital.logic.DataManager;
import de.gu.prigital.logic.RecipeProvider;
import de.gu.prigital.networking.models.books.ApiBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shopping list with recipes from the catalogue, put on it by the app's "add to shopping list".
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListActivityTest {

    @Before
    public void setUp() throws Exception {
        // The stub server starts before the books are loaded, so every test sees the same
        // catalogue, with recipes looked up by backend id.
        TestServer.start();
        for (String file : new String[]{"book-1.json", "book-2.json"}) {
            try (InputStreamReader in = new InputStreamReader(
                    new FileInputStream("stubs/data/books/" + file), StandardCharsets.UTF_8)) {
                DataManager.insertOrUpdateBookDetails(new Gson().fromJson(in, ApiBook.class), null);
            }
        }
    }

    private static Recipe recipe(String backendId) {
        // greenDAO's unique() yields null when no recipe has the id, and it fails if more than one
        // matches.
        return PrigitalApplication.getDaoSession().getRecipeDao().queryBuilder()
                .where(RecipeDao.Properties.BackendId.eq(backendId)).unique();
    }

    /** What RecipeDetailActivity's "add to shopping list" does, for an owned and visible recipe. */
    private static Recipe add(String backendId, int set) {
        Recipe recipe = recipe(backendId);
        recipe.setOwned(true);
        recipe.setVisible(true);
        // set picks the ingredient set, 1 for the first and 2 for the second, as the stored helper
        // reads them back.
        RecipeProvider.addRecipeToShoppingList(recipe, set);
        return recipe;
    }

    /** Opens the screen from the bottom bar's shopping-list button. */
    private static ShoppingListActivity open() {
        // The click only records the intent; building the activity from that intent gives the
        // screen the same extras it gets in the app.
        BaseActivity from = Robolectric.setupActivity(MoreFunctionsActivity.class);
        from.findViewById(R.id.main_menu_button_shopping_list).performClick();
        ShoppingListActivity activity = Robolectric.buildActivity(ShoppingListActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // Work posted during setup, such as filling the pager's pages, runs here before any rows
        // are read.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tab(ShoppingListActivity activity, int page) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(page).select();
        idle();
    }

    private static void menu(ShoppingListActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // RecyclerView binds child views only for rows that fit its laid-out height; a 20000 px
        // tall, exactly measured list binds every row of these small lists, so child index i is
        // adapter position i, which tick and rows rely on.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    private static RecyclerView list(ShoppingListActivity activity, int page) {
        // FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" + position,
        // so this finds the fragment of the given page.
        return laidOut(activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView()
                .findViewById(R.id.shopping_list_recycler_view));
    }

    /** The rows a page shows: "# title" for a header, "[x] " before a ticked box. */
    private static List<String> rows(ShoppingListActivity activity, int page) {
        RecyclerView list = list(activity, page);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row counts as a header when it has the section-title view. Every row type must
            // contain the checkbox, since it is used without a null check.
            TextView header = row.findViewById(R.id.item_shopping_list_section_title);
            CheckBox box = row.findViewById(R.id.item_shopping_list_checkbox);
            // A header ticked through its checkbox reads "[x] # Spargelsalat mit Erdbeeren", and a
            // plain item reads "250 g Erdbeeren".
            rows.add((box.getVisibility() == View.VISIBLE && box.isChecked() ? "[x] " : "")
                    + (header != null ? "# " + header.getText()
                    : ((TextView) row.findViewById(R.id.item_shopping_list_title)).getText()));
        }
        return rows;
    }

    private static void tick(ShoppingListActivity activity, int page, int row) {
        // row is a child index, which equals the adapter position only after laidOut has bound
        // every row.
        list(activity, page).getChildAt(row).findViewById(R.id.item_shopping_list_checkbox).performClick();
        idle();
    }

    /** The ingredient of the recipe's set as stored now. */
    private static Ingredient stored(Recipe recipe, int set, String text) {
        // Clearing the session drops its cached entities, so load reads the database rather than
        // handing back the instance the activity already changed.
        PrigitalApplication.getDaoSession().clear();
        Recipe fresh = PrigitalApplication.getDaoSession().getRecipeDao().load(recipe.getId());
        // Set 2 reads the second ingredient set and any other number the first. Null is returned
        // when no ingredient has the given original text.
        for (Ingredient ingredient : set == 2 ? fresh.getSecondIngredientsSet() : fresh.getFirstIngredientsSet()) {
            if (ingredient.getOriginalText().equals(text)) {
                return ingredient;
            }
        }
        return null;
    }

    private static ItemTouchHelper.Callback dragOf(RecyclerView list) {
        // ItemTouchHelper is itself an item decoration of the list; this takes the first
        // decoration to be it and reads its callback reflectively.
        return ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
    }

    private static void drag(RecyclerView list, int from, int to) {
        // Calling onMove directly stands in for a touch drag. Laying out again re-binds the rows
        // in their new order.
        dragOf(list).onMove(list, list.findViewHolderForAdapterPosition(from), list.findViewHolderForAdapterPosition(to));
        laidOut(list);
    }

    private static ViewGroup deleteButtons(ShoppingListActivity activity) {
        // Child 0 of this container is used as the delete-ticked button and child 1 as delete-all.
        return activity.findViewById(R.id.shopping_list_delete_button_container);
    }

    @Test
    public void showsOneHeaderPerRecipeAndPerGoodsCategory() {
        add("A-R1", 1);
        add("B-R2", 2);
        // This recipe is added and then marked not owned. update() writes the flag to the
        // database, and the expected counts show the recipe is left out.
        Recipe notOwned = add("B-R1", 1);
        notOwned.setOwned(false);
        notOwned.update();
        ShoppingListActivity activity = open();

        List<String> byRecipe = rows(activity, 0);
        assertEquals(Arrays.asList("# Spargelsalat mit Erdbeeren", "500 g grüner Spargel", "250 g Erdbeeren"),
                byRecipe.subList(0, 3));
        assertEquals(Arrays.asList("Salz, Pfeffer", "# Linseneintopf mit Kartoffeln", "125 g Berglinsen",
                "0,25 kg Kartoffeln"), byRecipe.subList(7, 11));
        // Two headers plus 7 salad items and 8 stew items give 17 rows.
        assertEquals(17, byRecipe.size());

        tab(activity, 1);
        List<String> byProduct = rows(activity, 1);
        assertEquals(Arrays.asList("# Obst & Gemüse", "# Vorrat", "# Gewürze", "# Kühlregal"),
                byProduct.stream().filter(row -> row.startsWith("#")).collect(Collectors.toList()));
        // "Salz, Pfeffer" of both recipes is one row under Gewürze; Olivenöl stands under Vorrat
        assertEquals(Arrays.asList("# Gewürze", "Salz, Pfeffer", "# Kühlregal"),
                byProduct.subList(byProduct.indexOf("# Gewürze"), byProduct.indexOf("# Gewürze") + 3));
        assertTrue(byProduct.indexOf("60 ml Olivenöl") > byProduct.indexOf("# Vorrat"));
        assertTrue(byProduct.indexOf("60 ml Olivenöl") < byProduct.indexOf("# Gewürze"));
        // The 15 items lose one to the merged "Salz, Pfeffer", leaving 14; with 4 category headers
        // that is 18.
        assertEquals(18, byProduct.size());
    }

    @Test
    public void mergesAmountsOfTheSameIngredientByUnit() {
        add("A-R1", 1);
        Recipe pasta = add("A-R2", 1);
        add("B-R2", 1);
        add("B-R1", 1);
        // The stored "80 ml Olivenöl" of the pasta gets the unit g in the database while its text
        // stays the same, so it no longer merges with the salad's ml amount.
        Amount oil = stored(pasta, 1, "80 ml Olivenöl").getAmount();
        oil.setUnit("g");
        PrigitalApplication.getDaoSession().getAmountDao().update(oil);
        ShoppingListActivity activity = open();
        tab(activity, 1);
        List<String> rows = rows(activity, 1);

        // ½ kg then 250 g: the sum in g; 1,5 l then 800 ml: 2300 ml, shown in l
        assertTrue(rows.toString(), rows.contains("750 g Kartoffeln"));
        assertTrue(rows.toString(), rows.contains("2.3 l Gemüsebrühe"));
        assertTrue(rows.toString(), rows.contains("3 Zwiebeln"));
        // ml and g are kept apart
        assertTrue(rows.toString(), rows.contains("60 ml Olivenöl"));
        assertTrue(rows.toString(), rows.contains("80 ml Olivenöl"));
        // g first, then kg: 250 g + 0,5 kg in kg
        Recipe soup = recipe("B-R1");
        // Rank 0 puts the soup first, so its 250 g is met before the other recipe's 0,5 kg and the
        // merged amount comes out in kg.
        soup.setShoppingListRank(0);
        soup.update();
        activity = open();
        tab(activity, 1);
        assertTrue(rows(activity, 1).contains("3/4 kg Kartoffeln"));
    }

    @Test
    public void tickingAnItemStoresIt() {
        Recipe recipe = add("A-R1", 1);
        ShoppingListActivity activity = open();

        // Row 2 is "250 g Erdbeeren". Ticking it twice must store true and then false.
        tick(activity, 0, 2);
        assertEquals("[x] 250 g Erdbeeren", rows(activity, 0).get(2));
        assertTrue(stored(recipe, 1, "250 g Erdbeeren").getIsCheckedInShoppingList());

        tick(activity, 0, 2);
        assertFalse(stored(recipe, 1, "250 g Erdbeeren").getIsCheckedInShoppingList());
    }

    @Test
    public void tickingARecipeTicksItsItems() {
        Recipe salad = add("A-R1", 1);
        Recipe pasta = add("A-R2", 1);
        ShoppingListActivity activity = open();

        // Row 0 is the salad's header. Its tick reaches every salad item up to row 7 but not the
        // pasta header at row 8.
        tick(activity, 0, 0);
        List<String> rows = rows(activity, 0);
        assertEquals("[x] # Spargelsalat mit Erdbeeren", rows.get(0));
        assertEquals("[x] Salz, Pfeffer", rows.get(7));
        assertEquals("# Bärlauch-Pasta mit Zitrone", rows.get(8));
        assertEquals("250 g Spaghetti", rows.get(9));
        assertTrue(stored(salad, 1, "60 ml Olivenöl").getIsCheckedInShoppingList());
        // The pasta's own Olivenöl stays unticked, so ticking a recipe does not reach items of the
        // same name in other recipes.
        assertFalse(stored(pasta, 1, "80 ml Olivenöl").getIsCheckedInShoppingList());
    }

    @Test
    public void dragMovesItemsWithinTheirGroupOnly() {
        Recipe salad = add("A-R1", 1);
        add("A-R2", 1);
        ShoppingListActivity activity = open();
        RecyclerView list = list(activity, 0);

        // drag directions are the flags' third byte: none for a header
        assertEquals(0, dragOf(list).getMovementFlags(list, list.findViewHolderForAdapterPosition(0)) >> 16);
        // Row 3 "1 Bund Rucola" moves to row 1 inside the salad.
        drag(list, 3, 1);
        // Row 7 is the salad's last item, and row 9 lies in the pasta group. The rows asserted
        // below are unchanged, so a move across groups is refused.
        drag(list, 7, 9);
        assertEquals(Arrays.asList("# Spargelsalat mit Erdbeeren", "1 Bund Rucola", "500 g grüner Spargel"),
                rows(activity, 0).subList(0, 3));
        assertEquals(Arrays.asList("Salz, Pfeffer", "# Bärlauch-Pasta mit Zitrone"), rows(activity, 0).subList(7, 9));
        // The new place is stored as rank 1.
        assertEquals(1, stored(salad, 1, "1 Bund Rucola").getShoppingListRank());

        tab(activity, 1);
        // The category page shows the same order, so the rank set by the drag on the recipe page
        // is shared by both pages.
        assertEquals(Arrays.asList("# Obst & Gemüse", "1 Bund Rucola", "500 g grüner Spargel"),
                rows(activity, 1).subList(0, 3));
        tab(activity, 0);
        assertEquals("1 Bund Rucola", rows(activity, 0).get(1));
    }

    @Test
    public void sharesTheListOrSaysThereIsNone() {
        ShoppingListActivity empty = open();
        menu(empty, R.id.toolbar_icon_share);
        // With nothing on the list, share only shows a toast and starts no activity.
        assertEquals(empty.getString(R.string.shopping_list_share_no_recipes), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        add("A-R2", 1);
        add("B-R2", 2);
        ShoppingListActivity activity = open();
        menu(activity, R.id.toolbar_icon_share);
        // The started activity is a chooser; Intent.createChooser puts the actual share intent in
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject joins the recipe titles with "und". B-R2 was added with its second set,
        // which the list shares.
        assertEquals("Einkaufsliste für Bärlauch-Pasta mit Zitrone und Linseneintopf mit Kartoffeln",
                share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(activity.getString(R.string.shopping_list_share_text_multiple_recipes)
                + "Bärlauch-Pasta mit Zitrone\n\n\nFür das Pesto:\n100 g Bärlauch\n"));
        assertTrue(text, text.contains("\nZum Abschmecken:\n15 ml Weißweinessig\nSalz, Pfeffer\n"));
    }

    @Test
    public void editModeShowsSortAddAndDelete() {
        ShoppingListActivity activity = open();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar_top)).getMenu();
        assertFalse(menu.findItem(R.id.toolbar_icon_sort).isVisible());

        menu(activity, R.id.toolbar_icon_edit);
        // Edit mode swaps share and edit for sort and add, and shows the delete buttons.
        assertFalse(menu.findItem(R.id.toolbar_icon_share).isVisible());
        assertFalse(menu.findItem(R.id.toolbar_icon_edit).isVisible());
        assertTrue(menu.findItem(R.id.toolbar_icon_sort).isVisible());
        assertTrue(menu.findItem(R.id.toolbar_icon_add).isVisible());
        assertEquals(View.VISIBLE, deleteButtons(activity).getVisibility());
    }

    private static void addItem(ShoppingListActivity activity, String text) {
        menu(activity, R.id.toolbar_icon_add);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's text field is found by searching its view tree.
        find(dialog.getWindow().getDecorView()).setText(text);
        // Pressing the positive button saves the entry even when the text is empty.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Walks the tree depth-first and returns the first EditText, or null when there is none.
     */
    private static EditText find(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void addsFreeTextItemsUnderOneHolderRecipe() {
        add("A-R2", 1);
        ShoppingListActivity activity = open();
        menu(activity, R.id.toolbar_icon_edit);
        addItem(activity, "Kaffee");
        addItem(activity, "");

        // the empty entry is stored too, but a nameless ingredient is not shown
        assertEquals(Arrays.asList("# Sonstige", "Kaffee"), rows(activity, 0).subList(7, 9));
        tab(activity, 1);
        List<String> byProduct = rows(activity, 1);
        assertEquals(Arrays.asList("# Sonstige", "Kaffee"), byProduct.subList(byProduct.size() - 2, byProduct.size()));
        // Both entries, "Kaffee" and the empty one, are stored in the holder recipe's first set.
        assertEquals(2, PrigitalApplication.getDaoSession().getRecipeDao().queryBuilder()
                .where(RecipeDao.Properties.Title.eq("Sonstige")).unique().getFirstIngredientsSet().size());
        // reopening finds the category "Sonstige" again instead of adding one
        open();
        assertEquals(1, PrigitalApplication.getDaoSession().getGoodsCategoryDao().queryBuilder()
                .where(GoodsCategoryDao.Properties.Name.eq("Sonstige")).count());
    }

    @Test
    public void sortingGroupsReordersRecipesAndCategories() {
        add("A-R1", 1);
        add("A-R2", 1);
        ShoppingListActivity activity = open();
        tab(activity, 1);
        menu(activity, R.id.toolbar_icon_edit);
        // Sort opens from edit mode; on page 1 it lists goods categories.
        menu(activity, R.id.toolbar_icon_sort);

        assertEquals(activity.getString(R.string.shopping_list_sort_groups),
                ((TextView) activity.findViewById(R.id.sort_groups_title)).getText().toString());
        RecyclerView groups = laidOut(activity.findViewById(R.id.sort_groups_recycler_view));
        // Each child of the group list is a plain TextView holding a group name, and index 3 is
        // "Kühlregal".
        assertEquals("Kühlregal", ((TextView) groups.getChildAt(3)).getText().toString());
        drag(groups, 3, 0);
        // Back closes the sort view, and the reordered groups then show on the page.
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("# Kühlregal", "40 g Parmesan", "# Obst & Gemüse"), rows(activity, 1).subList(0, 3));
        GoodsCategory cooled = PrigitalApplication.getDaoSession().getGoodsCategoryDao().queryBuilder()
                .where(GoodsCategoryDao.Properties.Name.eq("Kühlregal")).unique();
        // The moved category is stored with rank 0.
        assertEquals(0, cooled.getShoppingListRank());

        tab(activity, 0);
        menu(activity, R.id.toolbar_icon_sort);
        // On page 0 the same sort view orders recipes and gets a different title.
        assertEquals(activity.getString(R.string.shopping_list_sort_groups_recipes),
                ((TextView) activity.findViewById(R.id.sort_groups_title)).getText().toString());
        drag(laidOut(activity.findViewById(R.id.sort_groups_recycler_view)), 1, 0);
        activity.onBackPressed();
        idle();
        List<String> rows = rows(activity, 0);
        assertEquals("# Bärlauch-Pasta mit Zitrone", rows.get(0));
        // With the pasta first, its header plus 6 items fill rows 0 to 6, so the salad header
        // moves to row 7.
        assertEquals("# Spargelsalat mit Erdbeeren", rows.get(7));
    }

    @Test
    public void deletingCheckedItemsKeepsTheRest() {
        Recipe salad = add("A-R1", 1);
        add("A-R2", 1);
        ShoppingListActivity activity = open();
        // Ticking row 0 ticks the whole salad; row 9 is the pasta's "250 g Spaghetti".
        tick(activity, 0, 0);
        tick(activity, 0, 9);
        menu(activity, R.id.toolbar_icon_edit);

        deleteButtons(activity).getChildAt(0).performClick();
        idle();
        // The salad is gone and the pasta keeps its header and the 5 unticked items.
        assertEquals(Arrays.asList("# Bärlauch-Pasta mit Zitrone", "1 Zwiebel", "100 g Bärlauch", "40 g Parmesan",
                "80 ml Olivenöl", "1 Bio-Zitrone"), rows(activity, 0));
        assertEquals(View.GONE, deleteButtons(activity).getVisibility());
        // The deleted recipe and its ingredients stay in the database but are flagged off the
        // list.
        assertFalse(recipeStored(salad).getInShoppingList());
        assertFalse(stored(salad, 1, "20 g Honig").getIsInShoppingList());
    }

    private static Recipe recipeStored(Recipe recipe) {
        PrigitalApplication.getDaoSession().clear();
        return PrigitalApplication.getDaoSession().getRecipeDao().load(recipe.getId());
    }

    @Test
    public void deletingAllEmptiesTheList() {
        Recipe salad = add("A-R1", 1);
        Recipe stew = add("B-R2", 2);
        ShoppingListActivity activity = open();
        menu(activity, R.id.toolbar_icon_edit);

        // Delete-all removes every recipe, including the stew added with its second set.
        deleteButtons(activity).getChildAt(1).performClick();
        idle();
        assertEquals(0, rows(activity, 0).size());
        assertEquals(View.GONE, deleteButtons(activity).getVisibility());
        assertFalse(recipeStored(stew).getInShoppingList());
        // The stew's ingredients are checked in its second set, the one that was added.
        assertFalse(stored(stew, 2, "0,75 l Gemüsebrühe").getIsInShoppingList());
        assertFalse(recipeStored(salad).getInShoppingList());
        tab(activity, 1);
        // The category page is empty too, so both pages read the same stored flags.
        assertEquals(0, rows(activity, 1).size());
    }

    @Test
    public void backClosesSortThenEditModeThenAsksToLeave() {
        add("A-R1", 1);
        ShoppingListActivity activity = open();
        menu(activity, R.id.toolbar_icon_edit);
        menu(activity, R.id.toolbar_icon_sort);
        View sort = activity.findViewById(R.id.sort_groups_recycler_view);
        // Sort mode is entered on top of edit mode, so back has three layers to close.
        assertTrue(sort.isShown());

        activity.onBackPressed();
        idle();
        assertFalse(sort.isShown());
        assertEquals(View.VISIBLE, deleteButtons(activity).getVisibility());

        activity.onBackPressed();
        // No idle is needed here: leaving edit mode hides the buttons during the back call itself.
        assertEquals(View.GONE, deleteButtons(activity).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        Dialog close = ShadowDialog.getLatestDialog();
        // Leaving takes confirmation in a dialog; its right button finishes the activity.
        close.findViewById(R.id.right_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
