package de.gu.prigital.logic.model;

import android.text.TextUtils;

import de.gu.prigital.greendaomodels.Amount;
import de.gu.prigital.greendaomodels.Ingredient;
import de.gu.prigital.ui.adapter.AdapterItem;

/**
 * Adapter row wrapping an Ingredient that is never null. The getters read through to it on each
 * call.
 */
public class IngredientItem implements AdapterItem {

	private Ingredient ingredient;

	public IngredientItem(Ingredient ingredient) {
		if (ingredient == null) {
			throw new IllegalArgumentException("Ingredient must not be null!");
		}
		this.ingredient = ingredient;
	}

	/**
	 * The ingredient's Amount is dereferenced directly, here and in getEnumUnit.
	 */
	public double getAmount() {
		return ingredient.getAmount().getAmount();
	}

	public Amount.Unit getEnumUnit() {
		return ingredient.getAmount().getEnumUnit();
	}

	/**
	 * This methods returns the plural ingredient name in most cases. If plural is not available
	 * however and it is thus empty or "null" the singular ingredient name is returned.
	 *
	 * @return String plural or singular ingredient name
	 */
	public String getNamePlural() {
		// The literal text "null" counts as a missing plural. The check ignores case.
		if (TextUtils.isEmpty(ingredient.getNamePlural())
				|| "null".equalsIgnoreCase(ingredient.getNamePlural())) {
			return ingredient.getNameSingular();
		}
		return ingredient.getNamePlural();
	}

	/**
	 * This method returns the singular ingredient name.
	 *
	 * @return String singular ingredient name
	 */
	public String getNameSingular() {
		return ingredient.getNameSingular();
	}

	public Ingredient getIngredient() {
		return ingredient;
	}

	public boolean getIsInShoppingList() {
		return ingredient.getIsInShoppingList();
	}

	public long getGoodsCategoryId() {
		return ingredient.getGoodsCategoryId();
	}

	/**
	 * A missing group is returned as "", so callers can compare groups without a null check.
	 */
	public String getGroup() {
		return ingredient.getGroup() == null ? "" : ingredient.getGroup();
	}

	@Override
	public String toString() {
		return ingredient.toString();
	}

}
