/*
 * Builds the shopping list grouped by goods category. For each recipe it takes the selected
 * ingredient set and keeps only ingredients marked for the list. It first creates one header per
 * goods category and sorts the headers by rank, then merges matching ingredients across all
 * recipes into combined entries. The entries are sorted by descending rank, each is inserted right
 * after its category header, and the result replaces the adapter's rows. Recipes come from
 * newInstance or initUpdate, and the rebuild runs only once the base class has created the view.
 */
package de.gu.prigital.ui.fragments.shopping;

import de.gu.prigital.logic.model.IngredientItem;
import de.gu.prigital.logic.model.RecipeItem;
import de.gu.prigital.logic.model.shopping.ShoppingListHeader;
import de.gu.prigital.logic.model.shopping.ShoppingListItem;
import de.gu.prigital.logic.model.shopping.ShoppingListMergedIngredient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

public class ShoppingListByProductsFragment extends ShoppingListBaseFragment {

    public ShoppingListByProductsFragment() {
        // Required empty public constructor
    }

    public static ShoppingListByProductsFragment newInstance(List<RecipeItem> recipes) {
        ShoppingListByProductsFragment fragment = new ShoppingListByProductsFragment();
        fragment.mRecipes = recipes;

        return fragment;
    }

    @Override
    protected ShoppingListItem.Mode getMode() {
        return ShoppingListItem.Mode.Goods;
    }

    @Override
    public void initUpdate(Object param) {
        // A param that is not a List throws ClassCastException, which is logged, and mRecipes
        // stays as it was; the cast does not check element types.
        if (param != null) {
            try {
                mRecipes = (List<RecipeItem>) param;
            } catch (ClassCastException e) {
                Timber.e("initUpdate: class = %s", param.getClass().getSimpleName());
            }
        }

        // Before onCreateView there is no view or adapter, so only the recipes are stored and
        // onResume rebuilds later.
        if (mRecyclerView != null) {
            // Add the IngredientsSet of the Products but sort them by the GoodsCategory.
            mData = new ArrayList<>();
            if (mRecipes != null) {

                // First we need to sort the ingredients by their GoodsCategory.
                for (RecipeItem r : mRecipes) {
                    // An ingredient set value of 2 picks the second set; any other value falls
                    // back to the first.
                    final List<IngredientItem> ingredients = r.getShoppingListIngredientSet() == 2
                            ? r.getSecondIngredientsSet() : r.getFirstIngredientsSet();
                    for (IngredientItem i : ingredients) {
                        if (i.getIsInShoppingList()) {
                            ShoppingListHeader item = new ShoppingListHeader(getMode(), i.getGoodsCategoryId(), null);
                            // Headers are deduplicated with equals, so several marked ingredients
                            // in one goods category give a single header.
                            if (!mData.contains(item)) {
                                mData.add(item);
                            }
                        }
                    }
                }
                Collections.sort(mData, new Comparator<ShoppingListItem>() {
                    @Override
                    public int compare(ShoppingListItem t0, ShoppingListItem t1) {
                        // Ascending rank: the lowest-ranked category header comes first.
                        return Double.compare(t0.getRank(), t1.getRank());
                    }
                });

                // Now add the IngredientItems, and merge them if possible.
                List<ShoppingListMergedIngredient> joiners = new ArrayList<>();
                for (RecipeItem r : mRecipes) {
                    List<IngredientItem> ingredients;
                    if (r.getShoppingListIngredientSet() == 2) {
                        ingredients = r.getSecondIngredientsSet();
                    } else {
                        ingredients = r.getFirstIngredientsSet();
                    }

                    for (IngredientItem i : ingredients) {
                        if (i.getIsInShoppingList()) {
                            // Check if we can merge this with one of the existing items.
                            boolean added = false;
                            // Each ingredient joins the first merged entry that accepts it, or
                            // else starts a new entry, following recipe and ingredient order.
                            for (ShoppingListMergedIngredient ing : joiners) {
                                if (ing.shouldMerge(i.getIngredient())) {
                                    ing.addIngredient(i.getIngredient());
                                    // Every recipe that contributes an ingredient is passed to the
                                    // merged entry.
                                    ing.setRecipe(r.getRecipe());
                                    added = true;
                                    break;
                                }
                            }

                            if (!added) {
                                ShoppingListMergedIngredient newItem = new ShoppingListMergedIngredient(i.getIngredient());
                                newItem.setRecipe(r.getRecipe());
                                joiners.add(newItem);
                            }
                        }
                    }
                }

                // Sort the joined ingredients again.
                Collections.sort(joiners, new Comparator<ShoppingListMergedIngredient>() {
                    @Override
                    public int compare(ShoppingListMergedIngredient shoppingListItem, ShoppingListMergedIngredient t1) {
                        // Arguments are swapped, so this sorts by descending rank, which the
                        // insertion below turns into ascending order under each header.
                        return Double.compare(t1.getRank(), shoppingListItem.getRank() );
                    }
                });

                // Now insert them in the final list at the right place.
                for (ShoppingListMergedIngredient i : joiners) {
                    // Each entry goes directly after the header whose id matches the goods
                    // category of the entry's first ingredient. Entries arrive in descending rank,
                    // so each one lands above those inserted before it. For example, ranks 3 then
                    // 1 give H,3 and then H,1,3.
                    for (int index = 0; index < mData.size(); index++) {
                        if (mData.get(index) instanceof ShoppingListHeader
                                && ((ShoppingListHeader) mData.get(index)).getId() ==
                                    i.getIngredients().get(0).getGoodsCategoryId()) {
                            // When the header is the last row, appending puts the entry in the
                            // same spot that add(index + 1) would.
                            if (index < mData.size()-1) {
                                mData.add(index + 1, i);
                            } else {
                                mData.add(i);
                            }
                        }
                    }
                }
            }

            // Show in RecyclerView
            mAdapter.setItems(mData);
            Timber.d("Ingredients = %s", mData.toString());
        }
    }
}
