/*
 * Full book model that adds image recognition items and recipes to the base book fields; either
 * array is null when absent.
 */
package de.gu.prigital.networking.models.books;

import de.gu.prigital.networking.models.recipes.ApiRecipe;

public class ApiBook extends ApiBookBase {
    private ApiImageRecognitionItem[] arImages;
    private ApiRecipe[] recipes;

    public ApiImageRecognitionItem[] getArImages() {
        return arImages;
    }

    public ApiRecipe[] getRecipes() {
        return recipes;
    }
}
