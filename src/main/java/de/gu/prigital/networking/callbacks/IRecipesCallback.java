package de.gu.prigital.networking.callbacks;

import de.gu.prigital.networking.models.recipes.ApiRecipeOverviewItem;

import java.util.List;

/**
 * the recipes callback interface to execute stuff after the network request has returned
 */
public interface IRecipesCallback {
    /**
     * this method will be called in case the server request was successful
     * @param recipes lists all loaded recipes after the successful download
     */
    void onRecipesLoaded(List<ApiRecipeOverviewItem> recipes);

    /**
     * this method will be called in case the server request was unsuccessful
     * @param errorCode the type of error that caused the failure
     */
    void onRecipesLoadingFailure(int errorCode);
}
