package de.gu.prigital.logic.model;

import android.text.TextUtils;

import de.gu.prigital.greendaomodels.Ingredient;
import de.gu.prigital.greendaomodels.Instruction;
import de.gu.prigital.greendaomodels.InstructionGroup;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.logic.model.shopping.InstructionGroupItem;
import de.gu.prigital.ui.adapter.AdapterItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter row wrapping a Recipe that is never null. Most getters replace missing values with
 * defaults so views need no null checks. The two checkbox flags are view state kept only here, not
 * in the Recipe.
 */
public class RecipeItem implements AdapterItem {

	private boolean mCheckboxVisible = false;
	private boolean mCheckBoxChecked = false;

	private Recipe recipe;

	public RecipeItem(Recipe recipe) {
		if (recipe == null) {
			throw new IllegalArgumentException("Recipe must not be null!");
		}
		this.recipe = recipe;
	}

	public long getId() {
		// A recipe whose id is null yields -1.
		return recipe.getId() == null ? -1 : recipe.getId();
	}

	public String getTitle() {
		return recipe.getTitle() == null ? "" : recipe.getTitle();
	}

	public String getBookTitle() {
		return (recipe.getMetaData() == null || recipe.getMetaData().getBookTitle() == null) ? "" :
				recipe.getMetaData().getBookTitle();
	}

	public String getImageUrl() {
		return recipe.getImageUrl() == null ? "" : recipe.getImageUrl();
	}

	/**
	 * Without a serving text, the label is built from size and unit. For example, size 4 and unit
	 * "servings" give "4 servings".
	 */
	public String getServingText() {
		return recipe.getBaseServingText() == null ? recipe.getBaseServingSize() + " " +
				recipe.getBaseServingUnit() : recipe.getBaseServingText();
	}

	/**
	 * A missing total time gives 0. Missing calories or missing additional information also give
	 * 0.0.
	 */
	public int getPreparationTime() {
		return recipe.getTotalTime() == null ? 0 : recipe.getTotalTime();
	}

	public double getCalories() {
		return (recipe.getAdditionalInformation() == null || recipe.getAdditionalInformation()
				.getCalories() == null) ? 0.0 : recipe.getAdditionalInformation().getCalories();
	}

	/**
	 * Unlike the getters above, these return the recipe's values with no default.
	 */
	public int getBaseServingSize() {
		return recipe.getBaseServingSize();
	}

	public int getShoppingListRank() {
		return recipe.getShoppingListRank();
	}

	/**
	 * Returns whether the checkbox of this recipe must be visible at the moment.
	 *
	 * @return boolean true if checkbox must be visible, false if not.
	 */
	public boolean isCheckboxVisible() {
		return mCheckboxVisible;
	}

	/**
	 * Sets checkbox visibility to true or false. This can be used in views to show the user that the
	 * recipe is selected for e.g. a transformation into the full shopping list
	 *
	 * @param checkboxVisible boolean true if visibility must be set to true, false if not
	 */
	public void setCheckboxVisible(boolean checkboxVisible) {
		mCheckboxVisible = checkboxVisible;
	}

	/**
	 * Returns whether the checkbox of this recipe must be checked at the moment.
	 *
	 * @return boolean true if checkbox must be checked, false if not.
	 */
	public boolean isCheckBoxChecked() {
		return mCheckBoxChecked;
	}

	/**
	 * Sets checkbox checked state to true or false. This can be used in views to show the user that
	 * the recipe is selected for e.g. a transformation into the full shopping list
	 *
	 * @param checkBoxChecked boolean true if checkbox must be checked, false if not
	 */
	public void setCheckBoxChecked(boolean checkBoxChecked) {
		mCheckBoxChecked = checkBoxChecked;
	}

	/**
	 * An ingredient is left out only when its plural name, singular name and original text are all
	 * empty.
	 */
	public List<IngredientItem> getFirstIngredientsSet() {
		List<IngredientItem> ingredients = new ArrayList<>();
		for (Ingredient ingredient : recipe.getFirstIngredientsSet()) {

			// do not display empty ingredients
			if (TextUtils.isEmpty(ingredient.getNamePlural()) && TextUtils.isEmpty(ingredient.getNameSingular()) && TextUtils
					.isEmpty(ingredient.getOriginalText())) {
			} else {
				ingredients.add(new IngredientItem(ingredient));
			}
		}
		return ingredients;
	}

	/**
	 * Unlike the first set, every ingredient is kept here, including ones with no name.
	 */
	public List<IngredientItem> getSecondIngredientsSet() {
		List<IngredientItem> ingredients = new ArrayList<>();
		for (Ingredient ingredient : recipe.getSecondIngredientsSet()) {
			ingredients.add(new IngredientItem(ingredient));
		}
		return ingredients;
	}

	/**
	 * Flattens the groups into one list. Each group's title row comes first, then its instructions
	 * in ascending index order.
	 */
	public List<AdapterItem> getFirstInstructionsSet() {
		List<AdapterItem> instructions = new ArrayList<>();
		for (InstructionGroup group : recipe.getFirstInstructionsSet()) {
			instructions.add(new InstructionGroupItem(group.getTitle()));
			Collections.sort(group.getInstructions(), new Comparator<Instruction>() {
				public int compare(Instruction i1, Instruction i2) {
					return (i1.getIndex() - i2.getIndex());
				}
			});
			for (Instruction instruction : group.getInstructions()) {
				instructions.add(new InstructionItem(instruction));
			}


		}
		return instructions;
	}

	/**
	 * When the second instruction set is null or empty, the first set is returned instead. Callers
	 * therefore always receive a list in the same layout.
	 */
	public List<AdapterItem> getSecondInstructionsSet() {
		if (recipe.getSecondInstructionsSet() == null || recipe.getSecondInstructionsSet().size() == 0) {
			return getFirstInstructionsSet();
		}
		List<AdapterItem> instructions = new ArrayList<>();
		for (InstructionGroup group : recipe.getSecondInstructionsSet()) {
			instructions.add(new InstructionGroupItem(group.getTitle()));
			Collections.sort(group.getInstructions(), new Comparator<Instruction>() {
				public int compare(Instruction i1, Instruction i2) {
					return (i1.getIndex() - i2.getIndex());
				}
			});
			for (Instruction instruction : group.getInstructions()) {
				instructions.add(new InstructionItem(instruction));
			}

		}
		return instructions;
	}

	public int getShoppingListIngredientSet() {
		return recipe.getShoppingListIngredientSet();
	}

	public Recipe getRecipe() {
		return recipe;
	}

	public boolean isInShoppingList() {
		return recipe.getInShoppingList();
	}

	@Override
	public String toString() {
		return recipe.toString();
	}
}
