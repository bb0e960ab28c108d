/*
 * Groups one or more shopping-list ingredients that stand for the same item into one row, deriving
 * its checked state, rank, title and drag rules from those ingredients. The first ingredient in
 * the list is the reference: shouldMerge asks it whether a new ingredient belongs here, and rank,
 * category and the single-item title come from it. Callers build the row from one ingredient, then
 * append matches with addIngredient after shouldMerge returns true. The checked-state and rank
 * setters write every ingredient back through the database layer, so apart from the optional
 * recipe the row keeps no state of its own.
 */
package de.gu.prigital.logic.model.shopping;

import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Amount;
import de.gu.prigital.greendaomodels.Ingredient;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.logic.model.IngredientItem;
import de.gu.prigital.util.Printer;

import java.util.ArrayList;
import java.util.List;

public class ShoppingListMergedIngredient extends ShoppingListItem {

    /**
     * Ingredients merged into this row; index 0 is the reference element read by getRank,
     * getTitle, isMovable and shouldMerge.
     */
    private List<Ingredient> mIngredients;
    /**
     * Used only by Recipe mode in isMovable; it stays null unless setRecipe is called, and a null
     * recipe makes sameRecipe return false.
     */
    private Recipe recipe;

    /**
     * Puts the given ingredient first without a null check, so it becomes the reference element
     * for this row.
     */
    public ShoppingListMergedIngredient(Ingredient ingredient) {
        mIngredients = new ArrayList<>(1);
        mIngredients.add(ingredient);
    }

    public List<Ingredient> getIngredients() {
        return mIngredients;
    }

    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    /**
     * True only when both recipes are set and their ids are equal; a missing recipe on either side
     * never matches.
     */
    private boolean sameRecipe(Recipe r) {
        if (this.recipe == null | r == null) {
            return false;
        }
        return this.recipe.getId().equals(r.getId());
    }

    /**
     * Null ingredients are ignored, and the list is re-created if absent. New ingredients go to
     * the end, so the reference element stays first.
     */
    public void addIngredient(Ingredient ingredient) {
        if (ingredient == null) {
            return;
        }

        if (mIngredients == null) {
            mIngredients = new ArrayList<>();
        }
        mIngredients.add(ingredient);
    }

    /**
     * The row counts as checked only when every ingredient is checked; with no ingredients it
     * reports true.
     */
    public boolean isChecked() {

        boolean isChecked = true;
        if (mIngredients != null && mIngredients.size() > 0) {
            for (Ingredient ingredient : mIngredients) {
                if (!ingredient.getIsCheckedInShoppingList()) {
                    isChecked = false;
                }
            }
        }
        return isChecked;
    }

    /**
     * Each ingredient is flagged and persisted on its own via update(), one write per ingredient.
     */
    public void setChecked(boolean isChecked) {
        if (mIngredients != null && mIngredients.size() > 0) {
            for (Ingredient ingredient : mIngredients) {
                ingredient.setIsCheckedInShoppingList(isChecked);
                ingredient.update();
            }
        }
    }

    /**
     * Returns "" when there are no ingredients. A single ingredient shows its original text
     * unchanged, while several are summed into one printed amount.
     */
    public String getTitle() {
        String title = "";
        if (mIngredients != null && mIngredients.size() == 1) {
            title = mIngredients.get(0).getOriginalText();
        } else if (mIngredients != null && mIngredients.size() > 1) {
            if (this.mIngredients.size() == 1) {
                // try to print single item
                Ingredient ingredientToPrint = this.mIngredients.get(0);
                double amount = ingredientToPrint.getAmount().getAmount();
                Amount.Unit unit = ingredientToPrint.getAmount().getEnumUnit();
                if (amount > 999 && unit == Amount.Unit.g) {
                    unit = Amount.Unit.kg;
                    amount = amount / 1000;
                }
                if (amount > 999 && unit == Amount.Unit.ml) {
                    unit = Amount.Unit.l;
                    amount = amount / 1000;
                }
                IngredientItem singleIngredient = new IngredientItem(mIngredients.get(0));
                title = Printer.printIngredient(amount, unit, singleIngredient);
            } else {
                // sum up all amounts, converting between g/kg and ml/l where needed
                double mergedIngedientAmount = 0;
                // The first ingredient whose unit parses as Amount.Unit fixes the starting unit.
                // Ingredients without amount or unit are skipped, and if a unit cannot be parsed,
                // the next ingredient tries again.
                Amount.Unit mergedIngredientUnit = null;
                for (Ingredient ingredient : this.mIngredients) {
                    if (ingredient.getAmount() == null || ingredient.getAmount().getUnit() == null || ingredient.getAmount().getAmount() == null) {
                        continue;
                    }
                    if (mergedIngredientUnit == null) {
                        try {
                            mergedIngredientUnit = Amount.Unit.valueOf(ingredient.getAmount().getUnit());
                        } catch (IllegalArgumentException | NullPointerException e) {
                            // cant parse unit, skip for now
                        }
                    }
                    // Before adding, the running sum is rescaled to the incoming ingredient's unit
                    // between g/kg or ml/l, e.g. a sum of 1.1 kg followed by a 200 g item becomes
                    // 1100 g, then 1300 g after adding.
                    if (mergedIngredientUnit != null) {
                        if (mergedIngredientUnit == Amount.Unit.g && ingredient.getAmount().getUnit().equals(Amount.Unit.kg.name())) {
                            mergedIngredientUnit = Amount.Unit.kg;
                            mergedIngedientAmount = mergedIngedientAmount / 1000;
                        }
                        if (mergedIngredientUnit == Amount.Unit.kg && ingredient.getAmount().getUnit().equals(Amount.Unit.g.name())) {
                            mergedIngredientUnit = Amount.Unit.g;
                            mergedIngedientAmount = mergedIngedientAmount * 1000;
                        }
                        if (mergedIngredientUnit == Amount.Unit.ml && ingredient.getAmount().getUnit().equals(Amount.Unit.l.name())) {
                            mergedIngredientUnit = Amount.Unit.l;
                            mergedIngedientAmount = mergedIngedientAmount / 1000;
                        }
                        if (mergedIngredientUnit == Amount.Unit.l && ingredient.getAmount().getUnit().equals(Amount.Unit.ml.name())) {
                            mergedIngredientUnit = Amount.Unit.ml;
                            mergedIngedientAmount = mergedIngedientAmount * 1000;
                        }
                        // Only amounts whose unit name equals the current unit are added, so an
                        // ingredient with an unrelated unit, such as a piece count after grams, is
                        // left out of the sum.
                        if (mergedIngredientUnit.name().equals(ingredient.getAmount().getUnit())) {
                            mergedIngedientAmount += ingredient.getAmount().getAmount();
                            // Sums above 999 switch to the larger unit: 600 g plus 500 g gives
                            // 1100 g, which becomes 1.1 kg.
                            if (mergedIngedientAmount > 999 && mergedIngredientUnit == Amount.Unit.g) {
                                mergedIngredientUnit = Amount.Unit.kg;
                                mergedIngedientAmount = mergedIngedientAmount / 1000;
                            }
                            if (mergedIngedientAmount > 999 && mergedIngredientUnit == Amount.Unit.ml) {
                                mergedIngredientUnit = Amount.Unit.l;
                                mergedIngedientAmount = mergedIngedientAmount / 1000;
                            }
                        }
                    }
                }
                // The title uses the first ingredient's data with the summed amount; if no unit
                // could be parsed, a null unit and an amount of 0 are passed.
                IngredientItem mergedIngredientItem = new IngredientItem(mIngredients.get(0));
                title = Printer.printIngredient(mergedIngedientAmount, mergedIngredientUnit, mergedIngredientItem);
            }
        }
        return title;
    }

    @Override
    public int getRank() {
        // The row's rank is the first ingredient's rank; -1 signals an empty row.
        if (mIngredients != null && mIngredients.size() > 0) {
            return mIngredients.get(0).getShoppingListRank();
        }
        return -1;
    }

    @Override
    public void setRank(int rank) {
        if (mIngredients == null) {
            return;
        }
        // All merged ingredients get the same rank, so getRank gives the same result whichever one
        // is first; they are then saved together in one transaction.
        for (Ingredient ingredient : mIngredients) {
            ingredient.setShoppingListRank(rank);
        }
        PrigitalApplication.getDaoSession().getIngredientDao().updateInTx(mIngredients);
    }

    @Override
    public boolean isMovable(int oldPosition, int newPosition, ShoppingListItem shoppingListItem, Mode mode) {
        // Only another merged row can be a drop target; the positions are not consulted.
        if (!(shoppingListItem instanceof ShoppingListMergedIngredient)) {
            return false;
        }

        switch (mode) {
            case Goods:
                // In Goods mode both rows must share the first ingredient's goods category id.
                return ((ShoppingListMergedIngredient) shoppingListItem).getIngredients().get(0).getGoodsCategoryId() ==
                        this.getIngredients().get(0).getGoodsCategoryId();
            case Recipe:
                ShoppingListMergedIngredient ms = (ShoppingListMergedIngredient) shoppingListItem;
                // In Recipe mode both rows must carry recipes with equal ids.
                return this.sameRecipe(ms.getRecipe());
            default:
                return false;
        }
    }

    public boolean shouldMerge(Ingredient newIngredient) {
        // Empty or missing lists never merge; otherwise the decision is delegated to the first
        // ingredient's shouldMergeWith.
        return !(mIngredients == null || mIngredients.size() <= 0) && mIngredients.get(0).shouldMergeWith(newIngredient);
    }

    @Override
    public String toString() {
        return "ShoppingListMergedIngredient{" +
                "" + mIngredients +
                '}';
    }

}
