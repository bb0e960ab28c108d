/*
 * Shows one weekly schedule, loaded from the local database by the id in the
 * "key.weekly.schedule.id" extra, as a divided list of its adapter items. If no schedule is found,
 * the screen shows an error toast and closes. One toolbar action adds every recipe of the schedule
 * to the shopping list. Another, after a confirmation dialog, marks every recipe visible and
 * owned. The shopping-list icon is refreshed from onCreate and from onCreateOptionsMenu, because
 * it can only change once both the adapter and the menu item exist. Tapping a recipe row opens
 * RecipeDetailActivity.
 */
package de.gu.prigital.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.greendaomodels.WeeklySchedule;
import de.gu.prigital.logic.RecipeProvider;
import de.gu.prigital.logic.model.WeeklyScheduleItem;
import de.gu.prigital.logic.model.WeeklyScheduleRecipeItem;
import de.gu.prigital.ui.adapter.AdapterItem;
import de.gu.prigital.ui.adapter.BaseRecyclerAdapter;
import de.gu.prigital.ui.adapter.WeeklyScheduleDaysRecyclerAdapter;
import de.gu.prigital.util.DialogFactory;

import timber.log.Timber;

public class WeeklyScheduleDetailActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener<AdapterItem> {

    /**
     * Created only when the schedule loads, so it stays null on the error path;
     * updateAddToShoppingListIcon checks it for that reason.
     */
    private WeeklyScheduleDaysRecyclerAdapter mAdapter;

    /**
     * Null until onCreateOptionsMenu has inflated the menu.
     */
    private MenuItem mAddToShoppingListIcon;

    /**
     * Null when the extra is missing or no database row has that id, and then the screen closes.
     */
    private WeeklyScheduleItem mSchedule;

    private ProgressBar mProgressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_schedule_details);
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        initBottomToolbar();
        mProgressBar = findViewById(R.id.progress_bar);
        // -1 means "no id", and it is also the getLongExtra default, so a missing extra gives the
        // same result as no intent at all.
        long scheduleId = -1;
        if (getIntent() != null) {
            scheduleId = getIntent().getLongExtra("key.weekly.schedule.id", -1);
        }
        if (scheduleId != -1) {
            WeeklySchedule schedule = PrigitalApplication.getDaoSession().getWeeklyScheduleDao().load(scheduleId);
            if (schedule != null) {
                mSchedule = new WeeklyScheduleItem(schedule);
            }
        }
        // Covers both a missing id and an id with no row; the list setup below is skipped, so
        // mAdapter stays null.
        if (mSchedule == null) {
            Toast.makeText(PrigitalApplication.getContext(), R.string.general_error, Toast.LENGTH_LONG).show();
            onBackPressed();
        } else {
            Timber.d("Schedule = %s", mSchedule.getAdapterItems().toString());
            ((TextView) findViewById(R.id.toolbar_title)).setText(mSchedule.getTitle());
            RecyclerView recyclerView = findViewById(R.id.weekly_schedule_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(this);
            builder.color(ContextCompat.getColor(this, R.color.divider_color));
            builder.sizeResId(R.dimen.divider_default);
            recyclerView.addItemDecoration(builder.build());
            mAdapter = new WeeklyScheduleDaysRecyclerAdapter();
            mAdapter.setItemClickListener(this);
            recyclerView.setAdapter(mAdapter);
            mAdapter.setItems(mSchedule.getAdapterItems());
            // If the menu is not created yet, the icon is still null and this call does nothing;
            // onCreateOptionsMenu repeats it once the item exists.
            updateAddToShoppingListIcon();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        handlePageTracking("WOCHENPLAN");
    }


    /**
     * Changes the Icon of the AddToShoppingList toolbarIcon depending on if all Recipes are in the Shopping List
     */
    private void updateAddToShoppingListIcon() {
        if (mAdapter != null && mAddToShoppingListIcon != null) {
            if (inShoppingListList()) {
                mAddToShoppingListIcon.setIcon(R.drawable.ico_addedtolist);
            } else {
                mAddToShoppingListIcon.setIcon(R.drawable.ico_addtolist);
            }
        }
    }


    /**
     * Checks if all Recipes of the Schedule are in the ShoppingList
     *
     * @return boolean: true if all Recipes are in the Shopping List
     */
    private boolean inShoppingListList() {
        // Starts as true, so a schedule with no recipes counts as fully in the shopping list and
        // shows the "added" icon. A single recipe not in the list makes the result false.
        boolean returnValue = true;
        for (Recipe r : mSchedule.getRecipes()) {
            if (!r.getInShoppingList()) {
                returnValue = false;
            }
        }
        return returnValue;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_weekly_schedule, menu);
        // Keeps the menu item so that later calls to updateAddToShoppingListIcon can swap its
        // drawable.
        mAddToShoppingListIcon = menu.findItem(R.id.toolbar_icon_add_to_shopping_list);
        updateAddToShoppingListIcon();
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.toolbar_icon_add_to_shopping_list:
                // Adds each recipe of the schedule, passing 1 as the second argument.
                for (Recipe r : mSchedule.getRecipes()) {
                    RecipeProvider.addRecipeToShoppingList(r, 1);
                }
                // Runs after the loop so that the icon reflects the updated getInShoppingList
                // flags.
                updateAddToShoppingListIcon();
                // set shopping list status icon on adapter items
                mAdapter.notifyDataSetChanged();
                return true;
            case R.id.toolbar_icon_reload_recipe:
                try {
                    DialogFactory.createChoiceDialog(
                            this,
                            R.string.weekly_schedule_reload_title,
                            R.string.weekly_schedule_reload_message,
                            R.string.weekly_schedule_reload_button,
                            R.string.general_cancel,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Only the left button, labelled with the reload text, acts;
                                    // cancel just closes the dialog.
                                    if (view.getId() == R.id.left_button) {
                                        // show progressbar
                                        mProgressBar.setVisibility(View.VISIBLE);
                                        reloadRecipes();
                                        mProgressBar.setVisibility(View.GONE);
                                    }
                                }
                            }
                    ).show();
                } catch (IllegalStateException | WindowManager.BadTokenException e) {
                    // If the dialog cannot be shown, the error is only logged, and the menu item
                    // is still reported as handled.
                    Timber.e("onOptionsItemSelected: Could not show dialog, because an exception occurred: %s", e.getMessage());
                }
                return true;
            default:
                // Returning false leaves unknown items to the default menu handling.
                return false;
        }
    }


    @Override
    public void onItemClicked(AdapterItem item, int position) {
        // Only recipe rows open a detail screen; any other item type is only logged.
        if (item instanceof WeeklyScheduleRecipeItem) {
            Intent intent = new Intent(this, RecipeDetailActivity.class);
            // RecipeDetailActivity receives the backend id, not the local database id.
            intent.putExtra("key.recipe.id.backend", ((WeeklyScheduleRecipeItem)item).getBackendId());
            startActivity(intent);
        } else {
            Timber.d("Could not open %s", item.getClass().getSimpleName());
        }
    }


    /**
     * Method that reloads the recipes of the WeeklySchedule
     */
    private void reloadRecipes() {
        // For each recipe, update() writes the visible and owned flags back to the database.
        if (mSchedule != null) {
            for (Recipe recipe : mSchedule.getRecipes()) {
                recipe.setVisible(true);
                recipe.setOwned(true);
                recipe.update();
            }
        }
    }

}
