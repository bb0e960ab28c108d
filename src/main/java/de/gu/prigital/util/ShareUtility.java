/*
 * Builds plain-text messages from recipe data and opens the Android share chooser with them
 * through ACTION_SEND intents that carry a subject and a text. shareRecipe sends one recipe's
 * first ingredient and instruction sets as printed by Printer. shareShoppingList queries recipes
 * that are owned, visible and in the shopping list, and appends one grouped ingredient block per
 * recipe from getRecipeShareText. share passes the given text through, and each public method
 * returns silently on a null activity.
 */
package de.gu.prigital.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Ingredient;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.greendaomodels.RecipeDao;
import de.gu.prigital.logic.model.IngredientItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class ShareUtility {
    public static void shareRecipe(Activity activity, Recipe recipe, String username) {

        if (activity == null || recipe == null) return;

        // Reloads the entity from the database so the title and the ingredient and instruction
        // sets read below are current.
        recipe.refresh();

        String title = recipe.getTitle();
        // The share-text resource is formatted with the recipe title as the first argument and the
        // username as the second.
        String text = String.format(PrigitalApplication.getContext().getString(R.string.recipe_share_text), recipe.getTitle(), username) + "\n\n" +
                Printer.printIngredients(recipe.getFirstIngredientsSet()) + "\n\n" +
                Printer.printInstructions(recipe.getFirstInstructionsSet()) + "\n\n" +
                PrigitalApplication.getContext().getString(R.string.shopping_list_share_link);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, "Teilen per:"));
    }

    public static void shareShoppingList(Activity activity) {

        if (activity == null) return;

        QueryBuilder<Recipe> qb = PrigitalApplication.getDaoSession().getRecipeDao().queryBuilder();
        qb.where(RecipeDao.Properties.Owned.eq(true));
        qb.where(RecipeDao.Properties.Visible.eq(true));
        qb.where(RecipeDao.Properties.InShoppingList.eq(true));

        List<Recipe> recipes = qb.list();
        // With no matching recipes the user sees a toast and no chooser opens.
        if (recipes == null || recipes.size() == 0) {
            Toast.makeText(PrigitalApplication.getContext(), R.string.shopping_list_share_no_recipes, Toast.LENGTH_LONG).show();
            return;
        }

        String listTitle = "";
        if (recipes.size() == 1)
            listTitle += recipes.get(0).getTitle();
        else {
            // For recipes A, B and C, size-2 is 1, so i=0 adds a comma and i=1 adds the
            // conjunction, giving A, B und C; with two recipes i=0 already equals size-2, giving A
            // und B.
            for (int i = 0; i < recipes.size(); i++) {
                listTitle += recipes.get(i).getTitle();
                if (i == recipes.size() - 2) listTitle += " und ";
                if (i < recipes.size() - 2) listTitle += ", ";
            }
        }

        String title = "Einkaufsliste für " + listTitle;

        String text = "";

        // A single recipe's intro is formatted with its title and its metadata book title, while
        // several recipes get a fixed intro.
        if (recipes.size() > 1)
            text += PrigitalApplication.getContext().getString(R.string.shopping_list_share_text_multiple_recipes);
        else
            text += String.format(PrigitalApplication.getContext().getString(R.string.shopping_list_share_text_single_recipe), listTitle, recipes.get(0).getMetaData().getBookTitle());

        for (Recipe recipe : recipes)
            text += getRecipeShareText(recipe);

        text += PrigitalApplication.getContext().getString(R.string.shopping_list_share_link);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, "Teilen per:"));
    }

    private static String getRecipeShareText(Recipe recipe) {

        String text = recipe.getTitle() + "\n\n";

        List<Ingredient> ingredients;
        // The value 1 selects the first ingredient set, and any other value selects the second.
        if(recipe.getShoppingListIngredientSet() == 1) {
            ingredients = recipe.getFirstIngredientsSet();
        } else {
            ingredients = recipe.getSecondIngredientsSet();
        }


        ///Sort by Group
        Collections.sort(ingredients, new Comparator<Ingredient>() {
            @Override
            public int compare(Ingredient ingredient, Ingredient ingredient2) {
                // The case-insensitive comparison matches the header check below, so groups that
                // differ only in case end up adjacent and share one header. Collections.sort is
                // stable and sorts the recipe's own list in place.
                return ingredient.getGroup().compareToIgnoreCase(ingredient2.getGroup());
            }
        });

        String groupTitle = "";

        for (Ingredient ingredient : ingredients) {

            // Emits a group header each time the group changes in the sorted list.
            if (!groupTitle.equalsIgnoreCase(ingredient.getGroup())) {
                text += "\n" + ingredient.getGroup() + ":\n";
                groupTitle = ingredient.getGroup();
            }

            text += Printer.printIngredient(new IngredientItem(ingredient)) + "\n";
        }

        return text + "\n\n";
    }

    public static void share(Activity activity, String title, String text) {

        if (activity == null) return;

        // Nulls become empty strings, so neither extra is ever null.
        if (text == null) text = "";
        if (title == null) title = "";

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, "Teilen per:"));
    }
}
