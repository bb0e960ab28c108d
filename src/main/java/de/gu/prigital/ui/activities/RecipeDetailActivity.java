/*
 * Shows one recipe on three swipeable pages: cover, ingredients and instructions. The recipe is
 * looked up first by its local database key and then by its backend id; if both fail, an error
 * toast is shown and the screen goes back. The tab bar and the ViewPager each move the other, and
 * when a page is selected, updateable fragments receive the ingredient set chosen on the
 * ingredients page that the adapter keeps track of. The toolbar menu item shows whether the recipe
 * is on the shopping list and adds it with the chosen set. When tracking is enabled, a page view
 * is sent with the recipe's ids.
 */
package de.gu.prigital.ui.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.webtrekk.webtrekksdk.TrackingParameter;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.greendaomodels.RecipeDao;
import de.gu.prigital.logic.RecipeProvider;
import de.gu.prigital.logic.model.RecipeItem;
import de.gu.prigital.ui.fragments.IUpdateableFragment;
import de.gu.prigital.ui.fragments.recipe.RecipeDetailCoverFragment;
import de.gu.prigital.ui.fragments.recipe.RecipeDetailIngredientsFragment;
import de.gu.prigital.ui.fragments.recipe.RecipeDetailInstructionsFragment;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

import timber.log.Timber;

public class RecipeDetailActivity extends BaseActivity{
    /**
     * Set once in onCreate; the pager adapter and the fragments, through getRecipe, read it from
     * there.
     */
    private RecipeItem mRecipe;

    private ViewPager mViewPager;
    private RecipeDetailPagerAdapter mViewPagerAdapter;

    /**
     * Null until onCreateOptionsMenu has run.
     */
    private MenuItem mAddToShoppingListIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recipe_detail);

        setSupportActionBar((Toolbar)findViewById(R.id.toolbar_top));
        ((TextView) this.findViewById(R.id.toolbar_title)).setText(R.string.title_my_recipes);

        initBottomToolbar();

        // Load the recipe by its local db id.
        final long recipeKey = getIntent().getLongExtra("key.recipe.id.local.db", -1);
        // The default -1 means the extra is missing; any key of 0 or more is tried.
        if(recipeKey > -1)   {
            mRecipe = RecipeProvider.getInstance().loadRecipeForId(recipeKey);
        }

        // Otherwise look the recipe up in the local db by its backend id.
        if (mRecipe == null) {
            QueryBuilder<Recipe> queryBuilder = PrigitalApplication.getDaoSession().getRecipeDao().queryBuilder();
            // If several local rows share the backend id, the first one in the list is used.
            queryBuilder.where(RecipeDao.Properties.BackendId.eq(getIntent().getStringExtra("key.recipe.id.backend")));
            List<Recipe> recipes = queryBuilder.list();

            if (recipes != null && recipes.size() > 0) {
                mRecipe = new RecipeItem(recipes.get(0));
            }
        }

        if(mRecipe == null)   {
            Toast.makeText(PrigitalApplication.getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

        // Update the add to shopping list icon such that it is correct at the beginning.
        updateAddToShoppingListIcon();

        // init the tabs
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // The tabs are added in the same order as adapter pages 0 to 2, so a tab's position equals
        // its page index.
        TabLayout.Tab tabItem_recipe = tabLayout.newTab();
        tabItem_recipe.setText(R.string.title_recipe);
        tabLayout.addTab(tabItem_recipe);
        TabLayout.Tab tabItem_ingredients = tabLayout.newTab();
        tabItem_ingredients.setText(R.string.title_ingredients);
        tabLayout.addTab(tabItem_ingredients);
        TabLayout.Tab tabItem_howTo = tabLayout.newTab();
        tabItem_howTo.setText(R.string.title_instructions);
        tabLayout.addTab(tabItem_howTo);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mViewPagerAdapter = new RecipeDetailPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mViewPagerAdapter);
        // This listener moves the tabs with the pager, and the tab listener below moves the pager
        // with the tabs, which keeps the two in step.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Update the page if it is necessary
                if(mViewPagerAdapter.instantiateItem(mViewPager, position) instanceof IUpdateableFragment)   {
                    ((IUpdateableFragment)mViewPagerAdapter.instantiateItem(mViewPager, position)).initUpdate(mViewPagerAdapter.getCurrentIngredientSet());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Webtrekk page tracking
        if(mWebtrekk != null && PrigitalApplication.getTrackingEnabled())    {
            TrackingParameter trackingParameter = new TrackingParameter();
            trackingParameter.add(TrackingParameter.Parameter.PAGE, "6", "Android"); //  Plattform
            trackingParameter.add(TrackingParameter.Parameter.PAGE, "1", this.getString(R.string.app_name)); // App Name

            if(mRecipe != null) {
                trackingParameter.add(TrackingParameter.Parameter.PAGE, "5", mRecipe.getRecipe().getBackendId()); // Backend ID
                trackingParameter.add(TrackingParameter.Parameter.PAGE, "4", mRecipe.getTitle()); // Titel
            }

            // The page name is the same for every recipe; the parameters above tell recipes apart.
            mWebtrekk.setCustomPageName("REZEPT");
            mWebtrekk.track(trackingParameter);
        }
    }

    /**
     * Picks the added or the not-added icon from isInShoppingList. It does nothing until both the
     * recipe and the menu item exist, so it is called from onCreate, after the menu is inflated
     * and after an add.
     */
    private void updateAddToShoppingListIcon()   {
        if(mRecipe != null && mAddToShoppingListIcon != null) {
            if (mRecipe.isInShoppingList()) {
                mAddToShoppingListIcon.setIcon(R.drawable.ico_addedtolist);
            } else {
                mAddToShoppingListIcon.setIcon(R.drawable.ico_addtolist);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recipe_detail, menu);

        // Kept so the icon can be switched after a later click.
        mAddToShoppingListIcon = menu.findItem(R.id.toolbar_icon_add_to_shopping_list);
        updateAddToShoppingListIcon();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.toolbar_icon_add_to_shopping_list:

                // When the recipe is already on the list, the click is still consumed but nothing
                // changes.
                if(!mRecipe.isInShoppingList())  {
                    Timber.d("onOptionsItemSelected: add to shopping list clicked.");
                    // getItem(1) returns the ingredients fragment the pager shows, so the set added
                    // is the one the user has selected.
                    RecipeProvider.addRecipeToShoppingList(mRecipe.getRecipe(),
                            ((RecipeDetailIngredientsFragment)mViewPagerAdapter.getItem(1)).getCurrentIngredientSet());

                    Toast.makeText(PrigitalApplication.getContext(), R.string.recipe_added_to_shopping_list, Toast.LENGTH_LONG).show();

                    updateAddToShoppingListIcon();
                }

                return true;
        }

        // Items not handled here return false, so other handlers get the event.
        return false;
    }

    /**
     * The recipe of this screen, which fragments restored after a recreation take over.
     */
    public RecipeItem getRecipe() {
        return mRecipe;
    }

    /**
     * Page 1 always returns the ingredients fragment the pager shows, so its current set can be
     * read from elsewhere. Pages 0 and 2 are created anew on each getItem call.
     */
    private class RecipeDetailPagerAdapter extends FragmentPagerAdapter {
        // There are three Fragments in this Activity.
        // Keep one RecipeDetailIngredientsFragment instance to get the current ingredient set
        private RecipeDetailIngredientsFragment mIngredientsFragment = RecipeDetailIngredientsFragment.newInstance(mRecipe);

        public RecipeDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return RecipeDetailCoverFragment.newInstance(mRecipe);
                case 1:
                    return mIngredientsFragment;
                case 2:
                    // The instructions take the set the ingredients fragment holds when this page
                    // is created; later changes arrive through onPageSelected if the fragment is
                    // an IUpdateableFragment.
                    return RecipeDetailInstructionsFragment.newInstance(mRecipe, mIngredientsFragment.getCurrentIngredientSet());
                default:
                    // getCount limits positions to 0 to 2, so this fallback only repeats the
                    // cover.
                    return RecipeDetailCoverFragment.newInstance(mRecipe);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // After recreation the FragmentManager hands back its restored fragment instead.
            if (position == 1) {
                // Without this, getCurrentIngredientSet would read the instance from the field
                // initializer rather than the one on screen after a recreation.
                mIngredientsFragment = (RecipeDetailIngredientsFragment) fragment;
            }
            return fragment;
        }

        /**
         * Read by onPageSelected to pass the chosen set to the page being shown.
         */
        public int getCurrentIngredientSet()    {
            return mIngredientsFragment.getCurrentIngredientSet();
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    public void goToRecipeCoverPage()   {
        // Scrolls smoothly to the cover, and the page listener moves the tab along with it.
        mViewPager.setCurrentItem(0, true);
    }
}
