package de.gu.prigital.logic.model.shopping;

import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.GoodsCategory;
import de.gu.prigital.greendaomodels.Ingredient;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.ui.fragments.shopping.ShoppingListByRecipesFragment;

import timber.log.Timber;

/**
 * Header row in the shopping list for either a recipe or a goods category, chosen by mode, where
 * mId is that entity's id. Every getter reloads the entity, so values follow the current stored
 * state.
 */
public class ShoppingListHeader extends ShoppingListItem {
	private Mode mMode;
	private long mId;
	private ShoppingListByRecipesFragment mCallback;

	public ShoppingListHeader(Mode mode, long id, ShoppingListByRecipesFragment callback) {
		mMode = mode;
		mId = id;
		mCallback = callback;
	}

	public String getTitle() {

		// Any mode other than Recipe is treated as a goods category.
		if (mMode == Mode.Recipe) {
			// recipe mode
			Recipe recipe = PrigitalApplication.getDaoSession().getRecipeDao().load(mId);
			if (recipe != null) {
				return recipe.getTitle();
			}
		} else {
			// goods category mode
			GoodsCategory goodsCategory = PrigitalApplication.getDaoSession().getGoodsCategoryDao().load(mId);
			if (goodsCategory != null) {
				return goodsCategory.getName();
			}
		}

		// Returns "" when the entity no longer exists.
		return "";
	}

	public long getId() {
		return mId;
	}

	@Override
	public int getRank() {

		if (mMode == Mode.Recipe) {
			// recipe mode
			Recipe recipe = PrigitalApplication.getDaoSession().getRecipeDao().load(mId);
			if (recipe != null) {
				return recipe.getShoppingListRank();
			}
		} else {
			// goods category mode
			GoodsCategory goodsCategory = PrigitalApplication.getDaoSession().getGoodsCategoryDao().load(mId);
			if (goodsCategory != null) {
				return goodsCategory.getShoppingListRank();
			}
		}

		// A missing entity reports rank 0 and sorts among the other rank-0 items.
		return 0;
	}

	@Override
	public void setRank(int newRank) {
		// If the entity no longer exists, the new rank is silently dropped.
		if (mMode == Mode.Recipe) {
			// recipe mode
			Recipe recipe = PrigitalApplication.getDaoSession().getRecipeDao().load(mId);
			if (recipe != null) {
				recipe.setShoppingListRank(newRank);
				recipe.update();
			}
		} else {
			// goods category mode
			GoodsCategory goodsCategory = PrigitalApplication.getDaoSession().getGoodsCategoryDao().load(mId);
			if (goodsCategory != null) {
				goodsCategory.setShoppingListRank(newRank);
				PrigitalApplication.getDaoSession().getGoodsCategoryDao().update(goodsCategory);
			}
		}
	}

	@Override
	public boolean isMovable(int fromRank,
	                         int toRank,
	                         ShoppingListItem itemToPlace,
	                         Mode mode) {
		// Headers can never be moved, whatever the ranks or mode.
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The exact class check means subclass instances never compare equal.
		if (obj == null || obj.getClass() != ShoppingListHeader.class) {
			return false;
		}

		// safe cast
		ShoppingListHeader other = (ShoppingListHeader) obj;
		// Both id and mode must match, because a recipe and a goods category may share the same
		// id.
		return mId == other.mId && mMode == other.mMode;
	}

	@Override
	public String toString() {
		// Building this string runs several database loads, for the title, the rank and isChecked.
		return "ShoppingListHeader{" +
				getTitle() + " (" + getRank() + "): " + isChecked() + " }";
	}

	public Mode getMode() {
		return mMode;
	}

    /**
     * Method returns the checked status of the recipe. "true" is chosen, if all such status of its relating
     * ingredients is "true", too. Otherwise the status is "false".
     *
     * @return option 1) "true": if all ingredients of the selected set are "isCheckedInShoppingList" == true;
     * option 2) otherwise false
     */
	public boolean isChecked() {

        // NOTE: a recipe is checked if all ingredients of its selected ingredient set are checked
		Recipe recipe = PrigitalApplication.getDaoSession().getRecipeDao().load(mId);
		if (recipe != null) {
            // Set 2 selects the second ingredient set. Any other value, including 0, uses the
            // first set.
            if(recipe.getShoppingListIngredientSet() == 2) {
                for(Ingredient ingredient : recipe.getSecondIngredientsSet()) {
                    if (!ingredient.getIsCheckedInShoppingList()) {
                        return false;
                    }
                }
            } else {
                // An empty ingredient set leaves the loops with nothing to fail, so the recipe
                // counts as checked.
                for(Ingredient ingredient : recipe.getFirstIngredientsSet()) {
                    if (!ingredient.getIsCheckedInShoppingList()) {
                        return false;
                    }
                }
            }

		} else {
			return false;
		}

		return true;
	}

    /**
     * @param newStatus option 1) "true": all ingredients will be set as checked;
     *                  option 2) "false": all ingredients will be set as not checked
     */
	public void setChecked(boolean newStatus) {

		Timber.d("setChecked(%s) called for %s", newStatus, getTitle());

		Recipe recipe = PrigitalApplication.getDaoSession().getRecipeDao().load(mId);
		if (recipe != null) {

            // apply the new status to all ingredients of the selected set
            if(recipe.getShoppingListIngredientSet() == 2) {

                // Each ingredient is written to the database on its own as it changes.
                for(Ingredient ingredient : recipe.getSecondIngredientsSet()) {
                    ingredient.setIsCheckedInShoppingList(newStatus);
                    ingredient.update();
                }

            } else {

                for(Ingredient ingredient : recipe.getFirstIngredientsSet()) {
                    ingredient.setIsCheckedInShoppingList(newStatus);
                    ingredient.update();
                }

            }

			// The callback is only told when the recipe exists, and only after all ingredients
			// have been written.
			if (mCallback != null) {
				mCallback.updateCheckboxes();
			}
		}

	}
}
