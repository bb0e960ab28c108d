/*
 * Wraps a weekly schedule for adapter lists. It flattens the schedule's days into a list of header
 * and recipe rows, and resolves planned entries into stored Recipe rows through the
 * application-wide DAO session. It also writes visibility and ownership changes back to the
 * database. The text getters fall back to empty strings when a value is null.
 */
package de.gu.prigital.logic.model;

import android.text.TextUtils;

import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.greendaomodels.RecipeDao;
import de.gu.prigital.greendaomodels.WeeklySchedule;
import de.gu.prigital.greendaomodels.WeeklyScheduleDay;
import de.gu.prigital.greendaomodels.WeeklyScheduleRecipe;
import de.gu.prigital.ui.adapter.AdapterItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class WeeklyScheduleItem implements AdapterItem {

	private WeeklySchedule mWeeklySchedule;

	public WeeklyScheduleItem(WeeklySchedule weeklySchedule) {
		if (weeklySchedule == null) {
			throw new IllegalArgumentException("Weekly Schedule must not be null!");
		}
		this.mWeeklySchedule = weeklySchedule;
	}

	public long getDBId() {
		return mWeeklySchedule.getId();
	}

	public String getTitle() {
		return mWeeklySchedule.getTitle() == null ? "" : mWeeklySchedule.getTitle();
	}

	public String getDescription() {
		return mWeeklySchedule.getDescription() == null ? "" : mWeeklySchedule.getDescription();
	}

	/**
	 * Builds rows in display order: each day's WeeklyScheduleDayItem, followed by one
	 * WeeklyScheduleRecipeItem for each of that day's entries that has a backend id. For example,
	 * a day with entries "a", an empty id and "b" yields the day row, then "a", then "b". A null
	 * days list gives an empty list, and entries are not checked against the database here.
	 */
	public List<AdapterItem> getAdapterItems() {
		List<AdapterItem> adapterItemList = new ArrayList<>();
		if (mWeeklySchedule.getDays() != null) {
			for (WeeklyScheduleDay day : mWeeklySchedule.getDays()) {
				adapterItemList.add(new WeeklyScheduleDayItem(day));
				for (WeeklyScheduleRecipe recipe : day.getRecipes()) {
					// TODO: If recipe could not be found, skip to next recipe
					if (!TextUtils.isEmpty(recipe.getRecipeBackendId())) {
						adapterItemList.add(new WeeklyScheduleRecipeItem(recipe));
					}
				}
			}
		}
		return adapterItemList;
	}

	@Override
	public String toString() {
		return mWeeklySchedule.toString();
	}

	/**
	 * Collects stored recipes across all days, in day order and then entry order. An entry without
	 * a backend id, or without a matching row, is dropped without a log. With duplicate backend
	 * ids only the first row is taken, and a recipe planned twice appears twice.
	 */
	public ArrayList<Recipe> getRecipes() {
		ArrayList<Recipe> recipes = new ArrayList<>();
		for (WeeklyScheduleDay weeklyScheduleDay : mWeeklySchedule.getDays()) {
			for (WeeklyScheduleRecipe weeklyScheduleRecipe : weeklyScheduleDay.getRecipes()) {
				List<Recipe> recipeList = null;
				if (!TextUtils.isEmpty(weeklyScheduleRecipe.getRecipeBackendId())) {
					QueryBuilder<Recipe> queryBuilder = PrigitalApplication.getDaoSession()
							.getRecipeDao().queryBuilder();
					queryBuilder.where(RecipeDao.Properties.BackendId.eq(
							weeklyScheduleRecipe.getRecipeBackendId()
							));
					recipeList = queryBuilder.list();
				}
				if (recipeList != null && recipeList.size() > 0) {
					recipes.add(recipeList.get(0));
				}
			}
		}
		return recipes;
	}

	public boolean isOwned(){
		return mWeeklySchedule.getOwned();
	}

	public String getInAppPurchaseId(){
		return mWeeklySchedule.getInAppPurchaseId() != null ? mWeeklySchedule.getInAppPurchaseId() : "";
	}

	/**
	 * The flag is changed on the entity and persisted through update() at once, so callers need no
	 * separate save; setOwned does the same.
	 */
	public void setVisible(boolean visible){
		mWeeklySchedule.setVisible(visible);
		mWeeklySchedule.update();
	}

	public void setOwned(boolean owned){
		mWeeklySchedule.setOwned(owned);
		mWeeklySchedule.update();
	}
}
