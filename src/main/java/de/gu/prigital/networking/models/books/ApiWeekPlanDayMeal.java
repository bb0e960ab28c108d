/*
 * One meal in a week plan day, pointing to a recipe by its id and carrying display text and an
 * image URL.
 */
package de.gu.prigital.networking.models.books;

public class ApiWeekPlanDayMeal {
    private String recipeId;
    private String title;
    private String teaserText;
    private String mealName;
    private String imageUrl;

    /**
     * The only getter here without a null default, so a meal with no recipe id yields null while
     * the text getters return empty strings.
     */
    public String getRecipeBackendId() {
        return recipeId;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getTeaserText() {
        return teaserText == null ? "" : teaserText;
    }

    public String getMealName() {
        return mealName == null ? "" : mealName;
    }

    public String getImageUrl() {
        return imageUrl == null ? "" : imageUrl;
    }

    @Override
    public String toString() {
        return "ApiWeekPlanDayMeal{" +
                "recipeId='" + recipeId + '\'' +
                ", title='" + title + '\'' +
                ", teaserText='" + teaserText + '\'' +
                ", mealName='" + mealName + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
