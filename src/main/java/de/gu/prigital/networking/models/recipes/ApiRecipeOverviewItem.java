/*
 * Holds the summary of a single recipe: its title, id, image and the ids of the books it belongs
 * to. Each setter writes one field and each getter reads it back, and toString formats all four
 * fields into a single line.
 */
package de.gu.prigital.networking.models.recipes;

import de.gu.prigital.networking.models.ApiImage;

import java.util.Arrays;

public class ApiRecipeOverviewItem {

    private String recipeTitle;
    private String recipeId;
    private ApiImage recipeImage;
    private int[] booksIds;

    public String getRecipeTitle() {
        return recipeTitle;
    }

    public void setRecipeTitle(String recipeTitle) {
        this.recipeTitle = recipeTitle;
    }

    public String getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(String recipeId) {
        this.recipeId = recipeId;
    }

    public ApiImage getRecipeImage() {
        return recipeImage;
    }

    public void setRecipeImage(ApiImage recipeImage) {
        this.recipeImage = recipeImage;
    }

    public int[] getBookIds() {
        return booksIds;
    }

    /**
     * Stores the given array itself rather than a copy, so later changes to that array show
     * through getBookIds.
     */
    public void setBookIds(int[] booksIds) {
        this.booksIds = booksIds;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for an unset book id array.
        return "ApiRecipeOverviewItem{" +
                "recipeTitle='" + recipeTitle + '\'' +
                ", recipeId='" + recipeId + '\'' +
                ", recipeImage=" + recipeImage +
                ", bookIds=" + Arrays.toString(booksIds) +
                '}';
    }
}
