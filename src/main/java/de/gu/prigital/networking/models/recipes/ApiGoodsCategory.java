package de.gu.prigital.networking.models.recipes;

/**
 * Container object for ingredient category data for
 * the RecipeAPI.
 */
public class ApiGoodsCategory {

    /**
     * This is a primitive, so a missing id reads as 0 and can't be told apart from a real id of 0.
     */
    private int goodsCategoryID;
    private String goodsCategoryName;

    /**
     * Get the id
     *
     * @return id as int
     */
    public int getGoodsCategoryID() {
        return goodsCategoryID;
    }

    /**
     * Get the category name
     *
     * @return name string
     */
    public String getGoodsCategoryName() {
        return goodsCategoryName;
    }

    @Override
    public String toString() {
        return "ApiGoodsCategory{" +
                "goodsCategoryID=" + goodsCategoryID +
                ", goodsCategoryName='" + goodsCategoryName + '\'' +
                '}';
    }
}
