/*
 * Shows the shopping list in two swipeable tabs, one grouped by recipe and one by goods, with tabs
 * and pager linked in both directions. onCreate makes sure an amount row (0.0, empty unit) and a
 * goods category named "Sonstige" exist, and keeps their ids for items the user adds by hand.
 * Every resume clears the DAO session, reloads the recipes on the list, and pushes them into the
 * visible page and the sort fragment. The edit icon switches the menu to sort and add icons and
 * shows the delete buttons. Back first closes the sort view, then leaves edit mode, and only then
 * leaves the activity.
 */
package de.gu.prigital.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.AdditionalInformation;
import de.gu.prigital.greendaomodels.Amount;
import de.gu.prigital.greendaomodels.AmountDao;
import de.gu.prigital.greendaomodels.GoodsCategory;
import de.gu.prigital.greendaomodels.GoodsCategoryDao;
import de.gu.prigital.greendaomodels.Ingredient;
import de.gu.prigital.greendaomodels.MetaData;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.greendaomodels.RecipeDao;
import de.gu.prigital.logic.RecipeProvider;
import de.gu.prigital.logic.model.RecipeItem;
import de.gu.prigital.logic.model.shopping.ShoppingListItem;
import de.gu.prigital.ui.fragments.IUpdateableFragment;
import de.gu.prigital.ui.fragments.shopping.ShoppingListByProductsFragment;
import de.gu.prigital.ui.fragments.shopping.ShoppingListByRecipesFragment;
import de.gu.prigital.ui.fragments.shopping.SortGroupsFragment;
import de.gu.prigital.util.ShareUtility;

import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

import timber.log.Timber;

/**
 * Activity to display all shopping list items for all recipes
 */
public class ShoppingListActivity extends BaseActivity {

    /**
     * Id of the Amount row with amount 0.0 and an empty unit, found or inserted in onCreate; every
     * item added through the dialog points to it.
     */
    private long mEmptyAmountId;
    /**
     * Id of the goods category named "Sonstige", found or inserted in onCreate; items added by
     * hand are filed under it.
     */
    private long mCustomTradeGroupId;
    /**
     * Starts as an empty list so pages built before the first reload never receive null; replaced
     * by updateDataAndCurrentFragment and set to null by deleteAllItems.
     */
    private List<RecipeItem> mRecipes = Collections.emptyList();
    private ViewPager mViewPager;

    private ShoppingListPagerAdapter mViewPagerAdapter;
    /**
     * Kept from onCreateOptionsMenu so edit mode and onBackPressed can switch icon visibility
     * later.
     */
    private Menu mMenu;
    /**
     * Created on the first showSortFragment call and afterwards only shown or hidden; it stays
     * null until then, which is why page changes and reloads check it.
     */
    private SortGroupsFragment mSortFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shopping_list);

        initBottomToolbar();

        Toolbar topToolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(topToolbar);

        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_shopping_list);

        TabLayout tabLayout = findViewById(R.id.tab_layout);

        // Tab order must match the adapter: position 0 is the recipe view and position 1 the
        // ingredient view, and the same mapping picks the sort mode.
        TabLayout.Tab recipeTab = tabLayout.newTab();
        recipeTab.setText(R.string.sort_by_recipes);
        tabLayout.addTab(recipeTab);

        TabLayout.Tab itemTab = tabLayout.newTab();
        itemTab.setText(R.string.sort_by_ingredients);
        tabLayout.addTab(itemTab);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Create an adapter that knows which fragment should be shown on each page
        mViewPagerAdapter = new ShoppingListPagerAdapter(getSupportFragmentManager());

        // Set the adapter onto the view pager
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mViewPagerAdapter);

        // Makes the tab indicator follow swipes; the tab listener below moves the pager the other
        // way when a tab is tapped.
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
                Timber.d("onPageSelected called");

                // instantiateItem hands back the fragment the adapter already holds for this
                // position, creating it through getItem only if none exists. The newly selected
                // page therefore gets the current mRecipes.
                if (mViewPagerAdapter.instantiateItem(mViewPager, position) instanceof IUpdateableFragment) {
                    ((IUpdateableFragment) mViewPagerAdapter.instantiateItem(mViewPager, position)).initUpdate(mRecipes);
                }

                if (mSortFragment != null) {
                    // Position 0 maps to Recipe mode and any other position to Goods mode, so the
                    // sort view follows the visible tab.
                    mSortFragment.setMode(position == 0 ? ShoppingListItem.Mode.Recipe : ShoppingListItem.Mode.Goods);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Looks for an amount of exactly 0.0 with an empty unit. The first match is reused;
        // otherwise one is inserted, and insert returns the new row id.
        QueryBuilder<Amount> amountQueryBuilder = PrigitalApplication.getDaoSession()
                .getAmountDao()
                .queryBuilder();
        amountQueryBuilder.where(AmountDao.Properties.Amount.eq(0.0d));
        amountQueryBuilder.where(AmountDao.Properties.Unit.eq(""));
        List<Amount> amounts = amountQueryBuilder.list();
        if (amounts == null || amounts.size() == 0) {
            mEmptyAmountId = PrigitalApplication.getDaoSession()
                    .getAmountDao()
                    .insert(new Amount(null, "", 0.0d));
        } else {
            mEmptyAmountId = amounts.get(0).getId();
        }

        // The same name is used as the title of the container recipe in showAddItemDialog.
        String customTradeGroupName = "Sonstige";

        QueryBuilder<GoodsCategory> goodsCategoryQueryBuilder = PrigitalApplication.getDaoSession()
                .getGoodsCategoryDao()
                .queryBuilder();
        goodsCategoryQueryBuilder.where(GoodsCategoryDao.Properties.Name.eq(customTradeGroupName));
        List<GoodsCategory> tradeGroups = goodsCategoryQueryBuilder.list();
        if (tradeGroups == null || tradeGroups.size() == 0) {
            mCustomTradeGroupId = PrigitalApplication.getDaoSession()
                    .getGoodsCategoryDao()
                    .insert(new GoodsCategory(null, customTradeGroupName, 100000));
        } else {
            mCustomTradeGroupId = tradeGroups.get(0).getId();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        handlePageTracking("EINKAUFSLISTE");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shopping_list, menu);
        // Stored because item clicks and onBackPressed toggle icons on this menu outside the
        // creation callback.
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.toolbar_icon_share:

                ShareUtility.shareShoppingList(this);

                return true;
            case R.id.toolbar_icon_edit:

                // Enters edit mode: share and edit are hidden, sort and add are shown, and the
                // delete buttons appear. onBackPressed reverses exactly these five changes.
                mMenu.findItem(R.id.toolbar_icon_share).setVisible(false);
                mMenu.findItem(R.id.toolbar_icon_edit).setVisible(false);
                mMenu.findItem(R.id.toolbar_icon_sort).setVisible(true);
                mMenu.findItem(R.id.toolbar_icon_add).setVisible(true);

                findViewById(R.id.shopping_list_delete_button_container).setVisibility(View.VISIBLE);

                return true;
            case R.id.toolbar_icon_add:

                showAddItemDialog();

                return true;
            case R.id.toolbar_icon_sort:

                showSortFragment(true);

                return true;
        }

        // Ids not handled here return false, so other handlers and the default handling still get
        // the item.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, so changes made while the activity was in the background appear
        // when it returns.
        updateDataAndCurrentFragment();
    }

    /**
     * Asks for one line of text. On OK it stores the text as an ingredient of the recipe titled
     * "Sonstige" and then reloads the list; cancel just closes the dialog.
     */
    private void showAddItemDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.add_ingredient_dialog_title);

        final EditText input = new EditText(this);
        input.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        input.setMaxLines(1);

        builder.setView(input);

        builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String ingredientName = input.getText().toString();

                Timber.d("Add item: " + ingredientName);

                QueryBuilder<Recipe> queryBuilder = PrigitalApplication.getDaoSession()
                        .getRecipeDao()
                        .queryBuilder();
                // The container recipe is found by title alone, and the first match is used.
                queryBuilder.where(RecipeDao.Properties.Title.eq("Sonstige"));
                List<Recipe> list = queryBuilder.list();

                Recipe container;
                // The AdditionalInformation and MetaData rows are inserted first because the
                // recipe constructor takes their ids.
                if (list == null || list.size() == 0 || list.get(0) == null) {
                    AdditionalInformation additionalInformation = new AdditionalInformation(null, 0d, 0d, 0d, 0d);
                    long additionalInfoId = PrigitalApplication.getDaoSession().insert(additionalInformation);

                    MetaData metaData = new MetaData(null, "", "", 0, 0);
                    long metaId = PrigitalApplication.getDaoSession().insert(metaData);

                    // place the new container recipe behind all existing ones
                    final List<Recipe> recipes = PrigitalApplication.getDaoSession().getRecipeDao().loadAll();
                    // The new rank is one above the highest existing rank. For example, ranks 0, 3
                    // and 1 give 4; with no recipes it stays 0.
                    int rank = 0;
                    if (recipes != null) {
                        for (Recipe recipe : recipes) {
                            if (recipe.getShoppingListRank() >= rank) {
                                rank = recipe.getShoppingListRank() + 1;
                            }
                        }
                    }

                    container = new Recipe(null, -1L, "", "Sonstige",
                            "", "","",
                            1, "", "", "",
                            "", 0, 0, -1, additionalInfoId, metaId, true,
                            rank, 1, true, true);
                    // greenDAO writes the generated key back into the entity on insert, which is
                    // what container.getId() reads below.
                    PrigitalApplication.getDaoSession().insert(container);
                } else {
                    container = list.get(0);
                }

                int weight = 1000;
                // Links the new ingredient to the custom category, the empty amount and the
                // container recipe, using the entered text for all three name arguments.
                Ingredient customIngredient = new Ingredient(null,
                        -1,
                        ingredientName,
                        ingredientName,
                        mCustomTradeGroupId,
                        "",
                        mEmptyAmountId,
                        ingredientName,
                        container.getId(),
                        null,
                        false,
                        true,
                        weight);
                PrigitalApplication.getDaoSession().insert(customIngredient);

                // The container is flagged as on the shopping list whether it was just created or
                // already existed.
                container.setInShoppingList(true);
                container.update();

                updateDataAndCurrentFragment();
            }
        });
        builder.setNegativeButton(R.string.general_cancel, null);

        builder.show();
    }

    /**
     * Clearing the DAO session drops cached entities, so the reload reads the rows as they are now
     * rather than objects changed earlier. Only the visible page and the sort fragment get the new
     * list; the other page gets it when it is selected.
     */
    private void updateDataAndCurrentFragment() {

        PrigitalApplication.getDaoSession().clear();
        mRecipes = RecipeProvider.getInstance().loadRecipesOnShoppingList();

        if (mViewPagerAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem())
                instanceof IUpdateableFragment) {
            ((IUpdateableFragment) mViewPagerAdapter.instantiateItem(mViewPager,
                    mViewPager.getCurrentItem())).initUpdate(mRecipes);
        }

        if (mSortFragment != null)
            mSortFragment.update(mRecipes);
    }

    /**
     * Its public (View) signature is the one a layout onClick attribute needs. It unflags checked
     * ingredients, and it also unflags a recipe whose shown set is fully checked.
     */
    public void deleteSelectedItems(View view) {

        if (mRecipes == null) {
            return;
        }

        for (RecipeItem recipeItem : mRecipes) {

            Recipe recipe = recipeItem.getRecipe();

            List<Ingredient> ingredients;
            // A shopping-list set value of 2 means the second ingredient set; any other value
            // means the first.
            if (recipe.getShoppingListIngredientSet() == 2) {
                ingredients = recipe.getSecondIngredientsSet();
            } else {
                ingredients = recipe.getFirstIngredientsSet();
            }

            // Counts the checked ingredients; it is compared with the set size below.
            int checkedIngredients = 0;

            for (Ingredient ingredient : ingredients) {
                if (ingredient.getIsCheckedInShoppingList()) {
                    ingredient.setIsInShoppingList(false);
                    ingredient.update();

                    checkedIngredients++;
                }
            }

            // For example, 3 checked out of 3 removes the recipe, while 2 out of 3 keeps it with
            // one item left. An empty set gives 0 == 0, so that recipe is removed too.
            if (checkedIngredients == ingredients.size()) {
                recipe.setInShoppingList(false);
                recipe.update();
            }
        }

        // mRecipes is not reloaded here. The page gets the same objects whose flags were just
        // changed.
        if (mViewPagerAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem())
                instanceof IUpdateableFragment) {
            ((IUpdateableFragment) mViewPagerAdapter.instantiateItem(mViewPager,
                    mViewPager.getCurrentItem())).initUpdate(mRecipes);
        }

        // Reuses the back handling to leave edit mode, or to close the sort view if it is showing,
        // without leaving the activity.
        onBackPressed();
    }

    /**
     * Unlike deleteSelectedItems, this unflags every recipe and every ingredient of its chosen
     * set, whether or not it is checked.
     */
    public void deleteAllItems(View view) {

        if (mRecipes != null) {
            for (RecipeItem recipeItem : mRecipes) {

                Recipe recipe = recipeItem.getRecipe();
                recipe.setInShoppingList(false);

                List<Ingredient> list;
                if (recipe.getShoppingListIngredientSet() == 2) {
                    list = recipe.getSecondIngredientsSet();
                } else {
                    list = recipe.getFirstIngredientsSet();
                }

                for (Ingredient ingredient : list) {
                    ingredient.setIsInShoppingList(false);
                    ingredient.update();
                }

                recipe.update();
            }
        }

        onBackPressed();

        // Null tells the current page there is nothing to show; deleteSelectedItems returns early
        // on null, and the next resume loads a fresh list.
        mRecipes = null;

        if (mViewPagerAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem())
                instanceof IUpdateableFragment) {
            ((IUpdateableFragment) mViewPagerAdapter.instantiateItem(mViewPager,
                    mViewPager.getCurrentItem())).initUpdate(mRecipes);
        }
    }

    @Override
    public void onBackPressed() {

        // Without any fragments in the manager, back does nothing at all, not even finishing the
        // activity.
        if (getSupportFragmentManager() == null
                || getSupportFragmentManager().getFragments() == null
                || getSupportFragmentManager().getFragments().size() <= 0) {
            return;
        }

        // Order matters: an open sort view closes first, then edit mode is left, and only
        // otherwise does back reach the default behaviour.
        if (mSortFragment != null && mSortFragment.isVisible()) {
            showSortFragment(false);
        } else if (findViewById(R.id.shopping_list_delete_button_container).getVisibility() == View.VISIBLE) {
            mMenu.findItem(R.id.toolbar_icon_share).setVisible(true);
            mMenu.findItem(R.id.toolbar_icon_edit).setVisible(true);
            mMenu.findItem(R.id.toolbar_icon_sort).setVisible(false);
            mMenu.findItem(R.id.toolbar_icon_add).setVisible(false);

            findViewById(R.id.shopping_list_delete_button_container).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The fragment is added in the first transaction only, and later calls show or hide the same
     * instance. The reload runs before the commit, so the sort fragment, once it exists, is
     * updated with the current recipes.
     */
    private void showSortFragment(boolean show) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (mSortFragment == null) {
            mSortFragment = new SortGroupsFragment();
            mSortFragment.setMode(mViewPager.getCurrentItem() == 0 ? ShoppingListItem.Mode.Recipe : ShoppingListItem.Mode.Goods);
            fragmentTransaction.add(R.id.sort_trading_groups_container, mSortFragment, SortGroupsFragment.class.getSimpleName());
        }

        updateDataAndCurrentFragment();

        if (show) {
            // Brings the container to the front so the sort view draws above the pager instead of
            // behind it.
            findViewById(R.id.sort_trading_groups_container).bringToFront();
            fragmentTransaction.show(mSortFragment);
        } else {
            fragmentTransaction.hide(mSortFragment);
        }

        fragmentTransaction.commit();
    }

    /**
     * A FragmentPagerAdapter keeps each fragment once it is made, so getItem runs only the first
     * time a position is needed. It passes the mRecipes of that moment; later data arrives through
     * initUpdate.
     */
    private class ShoppingListPagerAdapter extends FragmentPagerAdapter {

        public ShoppingListPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return ShoppingListByRecipesFragment.newInstance(mRecipes);
                case 1:
                    return ShoppingListByProductsFragment.newInstance(mRecipes);
                // Unreachable while getCount returns 2, but an unexpected position is logged and
                // falls back to the ingredient view.
                default:
                    Timber.e("getItem: unexpected position %d", position);
                    return ShoppingListByProductsFragment.newInstance(mRecipes);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
