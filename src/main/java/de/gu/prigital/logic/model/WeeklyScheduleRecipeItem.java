/*
 * Wraps one planned recipe entry of a weekly schedule as an adapter item. The text getters pass
 * straight through to the entry. getImageUrl prefers the image of the matching stored Recipe,
 * looked up by backend id, and otherwise falls back to the entry's own image URL.
 */
package de.gu.prigital.logic.model;

import android.text.TextUtils;

import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.greendaomodels.RecipeDao;
import de.gu.prigital.greendaomodels.WeeklyScheduleRecipe;
import de.gu.prigital.ui.adapter.AdapterItem;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class WeeklyScheduleRecipeItem implements AdapterItem {
	
	private WeeklyScheduleRecipe mRecipe;

	/**
	 * Caches the stored recipe's image URL; an empty value means none was found yet, so a miss is
	 * queried again on the next call.
	 */
	private String mOriginalRecipeImageUrl = "";

	public WeeklyScheduleRecipeItem(WeeklyScheduleRecipe recipe) {
		if (recipe == null) {
			throw new IllegalArgumentException("Recipe must not be null!");
		}
		this.mRecipe = recipe;
	}

	public String getMealName() {
		return mRecipe.getMealName();
	}

	public String getTitle() {
		return mRecipe.getTitle();
	}

	public String getTeaser() {
		return mRecipe.getTeaser();
	}

	public String getImageUrl() {
		List<Recipe> recipes = null;
		// The database is queried only while no URL is cached; once a non-empty URL is found,
		// later calls skip the query.
		if (TextUtils.isEmpty(mOriginalRecipeImageUrl)) {

			// try loading recipe from database and return image url if it is found
			if (!TextUtils.isEmpty(mRecipe.getRecipeBackendId())) {
				QueryBuilder<Recipe> recipeQueryBuilder = PrigitalApplication
						.getDaoSession().getRecipeDao().queryBuilder();
				recipeQueryBuilder.where(RecipeDao.Properties.BackendId.eq(mRecipe.getRecipeBackendId()));
				recipes = recipeQueryBuilder.list();
			}
			if (recipes != null && recipes.size() > 0) {
				// If the matching row's image URL is null or empty, the cache stays empty and the
				// fallback below applies.
				mOriginalRecipeImageUrl = recipes.get(0).getImageUrl();
			}
		}

		// For example, a stored match with "x.jpg" returns "x.jpg", while no match returns the
		// entry's own image URL.
		return TextUtils.isEmpty(mOriginalRecipeImageUrl) ? mRecipe.getImageUrl() :
				mOriginalRecipeImageUrl;
	}

	public String getBackendId() {
		return mRecipe.getRecipeBackendId();
	}

	@Override
	public String toString() {
		return mRecipe.toString();
	}
}
