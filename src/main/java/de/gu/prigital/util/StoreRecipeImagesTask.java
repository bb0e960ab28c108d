/*
 * Runs on an AsyncTask background thread and asks NetworkManager to store each given recipe's
 * image locally by recipe id. A null or empty list does nothing, and the task returns no result.
 */
package de.gu.prigital.util;

import android.os.AsyncTask;

import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.logic.NetworkManager;

import java.util.List;

public class StoreRecipeImagesTask extends AsyncTask<Void, Void, Void> {

    private List<Recipe> mRecipes;

    public StoreRecipeImagesTask(List<Recipe> recipes){
        mRecipes = recipes;
    }
    @Override
    protected Void doInBackground(Void... voids) {
        if (mRecipes != null && mRecipes.size() > 0) {
            for (Recipe recipe : mRecipes) {
                NetworkManager.storeRecipeImageLocally(recipe.getId());
            }
        }
        return null;
    }
}
