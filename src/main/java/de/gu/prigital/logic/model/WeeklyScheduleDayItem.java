/*
 * Wraps one day of a weekly schedule as an adapter item and resolves the day's planned recipe
 * entries into full Recipe rows from the local database. Each call to getRecipes runs one query
 * per entry that has a backend id, through the application-wide DAO session, and nothing is cached
 * between calls.
 */
package de.gu.prigital.logic.model;

import android.text.TextUtils;

import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.greendaomodels.RecipeDao;
import de.gu.prigital.greendaomodels.WeeklyScheduleDay;
import de.gu.prigital.greendaomodels.WeeklyScheduleRecipe;
import de.gu.prigital.ui.adapter.AdapterItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

import timber.log.Timber;

public class WeeklyScheduleDayItem implements AdapterItem {

	private WeeklyScheduleDay mWeeklyScheduleDay;

	public WeeklyScheduleDayItem(WeeklyScheduleDay weeklyScheduleDay) {
		if (weeklyScheduleDay == null) {
			throw new IllegalArgumentException("Weekly Schedule Day must not be null!");
		}
		this.mWeeklyScheduleDay = weeklyScheduleDay;
	}

	public String getTitle() {
		return mWeeklyScheduleDay.getTitle() == null ? "" : mWeeklyScheduleDay.getTitle();
	}

	public ArrayList<Recipe> getRecipes() {
		// The capacity is sized to the entry count, but the result can be shorter because
		// unresolved entries are dropped.
		ArrayList<Recipe> returnValue = new ArrayList<>(mWeeklyScheduleDay.getRecipes().size());
		for (WeeklyScheduleRecipe recipe : mWeeklyScheduleDay.getRecipes()) {
			List<Recipe> recipes = null;
			// An entry without a backend id is skipped silently, with no query and no log.
			if (!TextUtils.isEmpty(recipe.getRecipeBackendId())) {
				QueryBuilder<Recipe> recipeQueryBuilder = PrigitalApplication.getDaoSession().getRecipeDao().queryBuilder();
				recipeQueryBuilder.where(RecipeDao.Properties.BackendId.eq(recipe.getRecipeBackendId()));
				recipes =  recipeQueryBuilder.list();
			}
			if (recipes != null && recipes.size() > 0) {
				// When several rows share the backend id, only the first row returned is used.
				returnValue.add(recipes.get(0));
			} else if (!TextUtils.isEmpty(recipe.getRecipeBackendId())) {
				// A backend id with no matching row is logged as an error and skipped, so the
				// remaining recipes keep the day's entry order.
				Timber.e("No recipe with backend id %s (%s) in database!", recipe.getRecipeBackendId(),
						recipe.getTitle());
			}
		}
		return returnValue;
	}

	@Override
	public String toString() {
		return mWeeklyScheduleDay.toString();
	}
}
