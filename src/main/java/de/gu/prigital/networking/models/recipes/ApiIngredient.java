package de.gu.prigital.networking.models.recipes;

import android.text.TextUtils;

/**
 * Container object for ingredient data for
 * the RecipeAPI.
 */
public class ApiIngredient {

    private String ingredientsGroup;
    /**
     * Without a SerializedName, this field name is the key Gson reads, so its spelling must stay
     * as is. The getter uses the corrected name.
     */
    private ApiGoodsCategory goodsCaterory;
    private int indexCMS;
    private String originalText;
    private String singular;
    private String plural;
    private String unit;
    /**
     * This is a primitive, so a missing quantity reads as 0.0.
     */
    private double quantity;

    /**
     * Get a title for this ingredient item
     *
     * @return title string
     */
    public String getIngredientsGroup() {
        // The text "null", in any letter case, is treated like an empty or missing value and
        // becomes "".
        return TextUtils.isEmpty(ingredientsGroup) || "null".equalsIgnoreCase(ingredientsGroup) ? "" : ingredientsGroup;
    }

    /**
     * Get the category of this ingredient
     *
     * @return category object
     */
    public ApiGoodsCategory getGoodsCategory() {
        return goodsCaterory;
    }

    /**
     * Get the output index of this ingredient item
     *
     * @return index number as int
     */
    public int getIndexCMS() {
        return indexCMS;
    }

    /**
     * Get original label of this ingredient item
     *
     * @return text string
     */
    public String getOriginalText() {
        return TextUtils.isEmpty(originalText) || "null".equalsIgnoreCase(originalText) ? "" : originalText;
    }

    /**
     * Get label in singular for this ingredient item
     *
     * @return text string
     */
    public String getSingular() {
        // The fallback is the raw originalText field, not getOriginalText, so the result can be
        // null or "null" when both fields are unset.
        return TextUtils.isEmpty(singular) || "null".equalsIgnoreCase(singular) ? originalText : singular;
    }

    /**
     * Get label in plural for this ingredient item
     *
     * @return text string
     */
    public String getPlural() {
        return TextUtils.isEmpty(plural) || "null".equalsIgnoreCase(plural) ? "" : plural;
    }

    /**
     * Get units of this ingredient item
     *
     * @return units string
     */
    public String getUnit() {
        // Besides empty and "null", the marker "k.a." (any case) is also turned into "", so no
        // unit is returned.
        return TextUtils.isEmpty(unit) || "null".equalsIgnoreCase(unit) || "k.a.".equalsIgnoreCase(unit) ? "" : unit;
    }

    /**
     * Get quantity of this ingredient item
     *
     * @return quantity as double
     */
    public double getQuantity() {
        return quantity;
    }

    @Override
    public String toString() {
        return "ApiIngredient{" +
                "ingredientsGroup='" + ingredientsGroup + '\'' +
                ", goodsCaterory=" + goodsCaterory +
                ", indexCMS=" + indexCMS +
                ", originalText='" + originalText + '\'' +
                ", singular='" + singular + '\'' +
                ", plural='" + plural + '\'' +
                ", unit='" + unit + '\'' +
                ", quantity=" + quantity +
                '}';
    }
}
