/*
 * Builds the shopping list grouped by recipe. For each recipe with marked ingredients it adds a
 * header, then one entry per marked ingredient from the selected set, sorted by natural order, and
 * hands the rows to the adapter. Recipes with no marked ingredients get no header and are flagged
 * as not in the shopping list. updateCheckboxes redraws all current rows without rebuilding them.
 */
package de.gu.prigital.ui.fragments.shopping;

import de.gu.prigital.logic.model.IngredientItem;
import de.gu.prigital.logic.model.RecipeItem;
import de.gu.prigital.logic.model.shopping.ShoppingListHeader;
import de.gu.prigital.logic.model.shopping.ShoppingListItem;
import de.gu.prigital.logic.model.shopping.ShoppingListMergedIngredient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class ShoppingListByRecipesFragment extends ShoppingListBaseFragment {

    public ShoppingListByRecipesFragment() {
        // Required empty public constructor
    }

    public static ShoppingListByRecipesFragment newInstance(List<RecipeItem> recipes) {
        ShoppingListByRecipesFragment fragment = new ShoppingListByRecipesFragment();
        fragment.mRecipes = recipes;

        return fragment;
    }

    @Override
    protected ShoppingListItem.Mode getMode() {
        return ShoppingListItem.Mode.Recipe;
    }

    @Override
    public void initUpdate(Object param) {
        // A param that is not a List is logged and the stored recipes stay; element types are not
        // checked by the cast.
        if (param != null) {
            try {
                mRecipes = (List<RecipeItem>) param;
            } catch (ClassCastException e) {
                Timber.e("initUpdate: class = %s", param.getClass().getSimpleName());
            }
        }

        // Without a view only the recipes are stored, and onResume rebuilds the rows later.
        if (mRecyclerView != null) {
            // Add the IngredientsSet of the Recipe and separate them by their RecipeId.
            mData = new ArrayList<>();
            if (mRecipes != null) {
                for (RecipeItem r : mRecipes) {
                    // Get the right ingredientSet depending on the configuration.
                    final List<IngredientItem> ingredients = r.getShoppingListIngredientSet() == 2
                            ? r.getSecondIngredientsSet() : r.getFirstIngredientsSet();

                    // Create the new items
                    List<ShoppingListItem> newItems = new ArrayList<>(ingredients.size());
                    for (IngredientItem i : ingredients) {
                        if (i.getIsInShoppingList()) {
                            // Ingredients are not merged here: each marked ingredient gets its own
                            // entry tied to its recipe.
                            ShoppingListMergedIngredient newItem = new ShoppingListMergedIngredient(i.getIngredient());
                            newItem.setRecipe(r.getRecipe());
                            newItems.add(newItem);
                        }
                    }

                    // Stable sort by the stored rank, so a drag in this list outlives the rebuild.
                    Collections.sort(newItems);

                    // If there is anything to be in this list, add it.
                    if (newItems.size() > 0) {
                        // The header carries the recipe id and this fragment, and it precedes that
                        // recipe's entries.
                        mData.add(new ShoppingListHeader(getMode(), r.getId(), this));
                        mData.addAll(newItems);
                    } else {
                        // A recipe with nothing marked gets no header, and its recipe is marked as
                        // not in the shopping list.
                        r.getRecipe().setInShoppingList(false);
                    }
                }
            }

            // Show in RecyclerView
            mAdapter.setItems(mData);
        }
    }

    public void updateCheckboxes() {
        try {
            // Redraws every row without rebuilding mData. RecyclerView throws
            // IllegalStateException when notified while it computes a layout or scrolls; that case
            // is only logged and the redraw is skipped.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } catch (IllegalStateException e) {
            Timber.e(e,"Could not initUpdate Checkboxes.");
        }
    }
}
