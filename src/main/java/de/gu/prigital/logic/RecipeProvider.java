/*
 * Reads recipes from the greenDAO session, filters them by title, visibility, ownership or
 * shopping-list membership, and wraps each one in a RecipeItem. Every list method turns a null
 * query result into an empty list and skips null rows with an error log. A lazily created single
 * instance serves the queries. The static addRecipeToShoppingList uses that instance to find the
 * next free shopping-list rank before flagging the recipe and one of its ingredient sets.
 */
package de.gu.prigital.logic;

import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Ingredient;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.greendaomodels.RecipeDao;
import de.gu.prigital.logic.model.RecipeItem;
import de.gu.prigital.ui.adapter.AdapterItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

import timber.log.Timber;

public class RecipeProvider {
    private static RecipeProvider instance = null;

    private RecipeProvider() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static RecipeProvider getInstance() {
        if (instance == null) {
            instance = new RecipeProvider();
        }
        return instance;
    }

    public List<RecipeItem> loadAll() {
        List<Recipe> all = PrigitalApplication.getDaoSession().getRecipeDao().loadAll();
        if (all == null) {
            return Collections.emptyList();
        }
        List<RecipeItem> items = new ArrayList<>();
        for (Recipe recipe : all) {
            if (recipe != null) {
                items.add(new RecipeItem(recipe));
            } else {
                // The logged position counts only the recipes kept so far, not the index in the
                // query result; for a, null, c it logs 1.
                Timber.e("Skipped recipe at position %d because recipe was null!", items.size());
            }
        }
        return items;
    }

    public List<AdapterItem> loadAllOwnedVisibleRecipes() {
        QueryBuilder<Recipe> recipeQueryBuilder = PrigitalApplication.getDaoSession().getRecipeDao().queryBuilder();
        // Recipes titled exactly "Sonstige" are excluded from both owned-visible lists, as are
        // hidden or unowned ones.
        recipeQueryBuilder.where(RecipeDao.Properties.Title.notEq("Sonstige"));
        recipeQueryBuilder.where(RecipeDao.Properties.Visible.eq(true));
        recipeQueryBuilder.where(RecipeDao.Properties.Owned.eq(true));
        List<Recipe> all = recipeQueryBuilder.list();
        if (all == null) {
            return Collections.emptyList();
        }
        // Typed as AdapterItem so the list can feed an adapter directly, while RecipeItem
        // instances fill it.
        List<AdapterItem> items = new ArrayList<>();
        for (Recipe recipe : all) {
            if (recipe != null) {
                items.add(new RecipeItem(recipe));
            } else {
                Timber.e("Skipped recipe at position %d because recipe was null!", items.size());
            }
        }
        return items;
    }

    public List<AdapterItem> loadAllOwnedVisibleRecipesWithTitle(String title) {
        QueryBuilder<Recipe> recipeQueryBuilder = PrigitalApplication.getDaoSession().getRecipeDao().queryBuilder();
        recipeQueryBuilder.where(RecipeDao.Properties.Title.notEq("Sonstige"));
        // The title is matched anywhere, so "kuchen" finds "Apfelkuchen", and SQLite's LIKE
        // ignores ASCII case.
        recipeQueryBuilder.where(RecipeDao.Properties.Title.like("%" + title + "%"));
        recipeQueryBuilder.where(RecipeDao.Properties.Visible.eq(true));
        recipeQueryBuilder.where(RecipeDao.Properties.Owned.eq(true));
        List<Recipe> all = recipeQueryBuilder.list();
        if (all == null) {
            return Collections.emptyList();
        }
        List<AdapterItem> items = new ArrayList<>();
        for (Recipe recipe : all) {
            if (recipe != null) {
                items.add(new RecipeItem(recipe));
            } else {
                Timber.e("Skipped recipe %s at position %d because recipe was null!", title, items.size());
            }
        }
        return items;
    }

    /**
     * Returns null rather than an empty item when no recipe has that id.
     */
    public RecipeItem loadRecipeForId(long recipeId) {
        Recipe recipe = PrigitalApplication.getDaoSession().getRecipeDao().load(recipeId);
        if (recipe != null) {
            return new RecipeItem(recipe);
        }
        return null;
    }

    public List<RecipeItem> loadRecipesOnShoppingList() {
        QueryBuilder<Recipe> recipeQueryBuilder= PrigitalApplication.getDaoSession().getRecipeDao().queryBuilder();
        recipeQueryBuilder.where(RecipeDao.Properties.InShoppingList.eq(true));
        recipeQueryBuilder.where(RecipeDao.Properties.Visible.eq(true));
        recipeQueryBuilder.where(RecipeDao.Properties.Owned.eq(true));
        // Ascending rank puts the earliest-added recipe first, since a newly added recipe gets the
        // highest rank.
        recipeQueryBuilder.orderAsc(RecipeDao.Properties.ShoppingListRank);
        List<Recipe> recipes = recipeQueryBuilder.list();
        if (recipes == null) {
            return Collections.emptyList();
        }
        List<RecipeItem> items = new ArrayList<>(recipes.size());
        for (Recipe recipe : recipes) {
            if (recipe != null) {
                items.add(new RecipeItem(recipe));
            } else {
                Timber.e("Skipped recipe at position %d because recipe was null!", items.size());
            }
        }
        return items;
    }

    public static void addRecipeToShoppingList(Recipe recipe, int selectedIngredientsSet) {
        recipe.setInShoppingList(true);
        // The rank ends one above the highest rank among all recipes, including those not on the
        // list, or stays 0 when no rank is 0 or higher. Ranks 0, 3 and 1 give 4, which places the
        // recipe last in loadRecipesOnShoppingList.
        recipe.setShoppingListRank(0);
        for (RecipeItem item : RecipeProvider.getInstance().loadAll()) {
            if (item.getShoppingListRank() >= recipe.getShoppingListRank()) {
                recipe.setShoppingListRank(item.getShoppingListRank() + 1);
            }
        }
        recipe.setShoppingListIngredientSet(selectedIngredientsSet);
        // Persists the flag, rank and chosen set in one update, before the ingredients are
        // touched.
        recipe.update();
        // A value of 2 selects the second ingredient set, and any other value, including 0 or 1,
        // selects the first.
        if (selectedIngredientsSet == 2) {
            for (Ingredient ingredient : recipe.getSecondIngredientsSet()) {
                // Each ingredient of the chosen set is put on the list unchecked, even if it was
                // checked before, and saved individually.
                ingredient.setIsCheckedInShoppingList(false);
                ingredient.setIsInShoppingList(true);
                ingredient.update();
            }
        } else {
            for (Ingredient ingredient : recipe.getFirstIngredientsSet()) {
                ingredient.setIsCheckedInShoppingList(false);
                ingredient.setIsInShoppingList(true);
                ingredient.update();
            }
        }
    }
}
