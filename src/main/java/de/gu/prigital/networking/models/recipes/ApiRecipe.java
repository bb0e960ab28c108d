package de.gu.prigital.networking.models.recipes;

import de.gu.prigital.networking.models.ApiImage;
import de.gu.prigital.networking.models.books.ApiAdditionalData;

import java.util.Arrays;

/**
 * Container object for recipe data for
 * the RecipeAPI.
 */
public class ApiRecipe {

    /**
     * Field names are the JSON keys Gson reads. This one is read as "recipeID" even though the
     * getter is getRecipeId.
     */
    private String recipeID;
    private String title;
    private String category;
    /**
     * Times are plain ints with no unit stated in this class. Absent values read as 0.
     */
    private int preparationTime;
    private int totalTime;
    /**
     * servingBasisCount, servingBasisUnit and servingBasisText together describe the serving size.
     * The count is 0 when it isn't set.
     */
    private int servingBasisCount;
    private String servingBasisUnit;
    private String servingBasisText;
    private String teaser;
    private String tipTitle;
    private String tipText;
    private ApiAdditionalData additionalData;
    private ApiIngredient[] ingredients;
    /**
     * ingredients2 and cookingInstructions2 are kept next to the first lists. Nothing here merges
     * them or picks one, and each may be null on its own.
     */
    private ApiIngredient[] ingredients2;
    private ApiCookingInstruction[] cookingInstructions;
    private ApiCookingInstruction[] cookingInstructions2;
    private ApiMetadata metadata;
    /**
     * These are video URL strings. The array may be null when there are no videos.
     */
    private String[] videos;
    private ApiImage recipeImage;

    /**
     * Get the recipe id
     *
     * @return id string
     */
    public String getRecipeId() {
        return recipeID;
    }

    /**
     * Get the recipe title
     *
     * @return title string
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get the recipe category
     *
     * @return category string
     */
    public String getCategory() {
        return category;
    }

    /**
     * Get the time of the preparation
     *
     * @return time as integer
     */
    public int getPreparationTime() {
        return preparationTime;
    }

    /**
     * Get the total time of the recipe
     *
     * @return time as integer
     */
    public int getTotalTime() {
        return totalTime;
    }

    /**
     * Get the serving size of this recipe
     *
     * @return amount as int
     */
    public int getServingBasisCount() {
        return servingBasisCount;
    }

    /**
     * Get the serving unit of this recipe
     *
     * @return unit string
     */
    public String getServingBasisUnit() {
        return servingBasisUnit;
    }

    /**
     * Get the teaser of this recipe
     *
     * @return teaser text string
     */
    public String getTeaser() {
        return teaser;
    }

    /**
     * Get the tip title of this tip
     *
     * @return tip title string
     */
    public String getTipTitle() {
        return tipTitle;
    }

    /**
     * Get the tip text of this tip
     *
     * @return tip text string
     */
    public String getTipText() {
        return tipText;
    }

    /**
     * Get the additional data of this recipe
     *
     * @return additional data object
     */
    public ApiAdditionalData getAdditionalData() {
        return additionalData;
    }

    /**
     * Get the ingredients of this recipe
     *
     * @return array of the ingredients
     */
    public ApiIngredient[] getIngredients() {
        // The getters return the stored arrays themselves, not copies, so a caller changing an
        // element changes this recipe too.
        return ingredients;
    }

    /**
     * Get the ingredients (variant 2) of this recipe
     *
     * @return array of the ingredients
     */
    public ApiIngredient[] getIngredients2() {
        return ingredients2;
    }

    /**
     * Get the cooking instructions of this recipe
     *
     * @return array of the cooking instructions
     */
    public ApiCookingInstruction[] getCookingInstructions() {
        return cookingInstructions;
    }

    /**
     * Get the cooking instructions (variant 2) of this recipe
     *
     * @return array of the cooking instructions
     */
    public ApiCookingInstruction[] getCookingInstructions2() {
        return cookingInstructions2;
    }

    /**
     * Get import related metadata
     *
     * @return metadata object
     */
    public ApiMetadata getMetadata() {
        return metadata;
    }

    /**
     * Get all related videos
     *
     * @return array of the video urls
     */
    public String[] getVideos() {
        return videos;
    }

    /**
     * Get image data object of this recipe
     *
     * @return image object
     */
    public ApiImage getRecipeImage() {
        return recipeImage;
    }

    /**
     * Get the text of the servings
     *
     * @return servings text as String
     */
    public String getServingBasisText() {
        return servingBasisText;
    }

    /**
     * Every array goes through Arrays.toString, which calls each element's own toString. The
     * output nests ingredients and instructions and can get long for a full recipe.
     */
    @Override
    public String toString() {
        return "ApiRecipe{" +
                "recipeID='" + recipeID + '\'' +
                ", title='" + title + '\'' +
                ", category='" + category + '\'' +
                ", preparationTime=" + preparationTime +
                ", totalTime=" + totalTime +
                ", servingBasisCount=" + servingBasisCount +
                ", servingBasisUnit='" + servingBasisUnit + '\'' +
                ", servingBasisText='" + servingBasisText + '\'' +
                ", teaser='" + teaser + '\'' +
                ", tipTitle='" + tipTitle + '\'' +
                ", tipText='" + tipText + '\'' +
                ", additionalData=" + additionalData +
                ", ingredients=" + Arrays.toString(ingredients) +
                ", ingredients2=" + Arrays.toString(ingredients2) +
                ", cookingInstructions=" + Arrays.toString(cookingInstructions) +
                ", cookingInstructions2=" + Arrays.toString(cookingInstructions2) +
                ", metadata=" + metadata +
                ", videos=" + Arrays.toString(videos) +
                ", recipeImage=" + recipeImage +
                '}';
    }
}
