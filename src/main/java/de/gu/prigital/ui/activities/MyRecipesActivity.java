/*
 * Shows the user's owned, visible recipes in a list, filters them by title as the search text
 * changes, and splices a banner ad in near the top when ad settings allow one. A toolbar icon
 * enters an edit mode that reveals checkboxes and delete buttons, and the back key leaves that
 * mode before it closes the screen. With a query typed, a button in the list's online divider asks
 * the server for matching recipes and appends those not already owned and visible locally. Tapping
 * an item opens the recipe detail, the ad link in the browser, or a book purchase screen,
 * depending on the item's type.
 */
package de.gu.prigital.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.greendaomodels.RecipeDao;
import de.gu.prigital.logic.NetworkManager;
import de.gu.prigital.logic.RecipeProvider;
import de.gu.prigital.logic.model.RecipeItem;
import de.gu.prigital.logic.model.ad.AdSettingsWrapper;
import de.gu.prigital.logic.model.ad.BannerItem;
import de.gu.prigital.logic.model.shopping.OnlineRecipeItem;
import de.gu.prigital.networking.callbacks.IRecipesCallback;
import de.gu.prigital.networking.models.advertisement.ApiAdImage;
import de.gu.prigital.networking.models.advertisement.ApiAdSettings;
import de.gu.prigital.networking.models.recipes.ApiRecipeOverviewItem;
import de.gu.prigital.ui.adapter.AdapterItem;
import de.gu.prigital.ui.adapter.BaseRecyclerAdapter;
import de.gu.prigital.ui.adapter.RecipesRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

import timber.log.Timber;

/**
 * The activity for showing saved recipes.
 */
public class MyRecipesActivity extends BaseActivity
        implements BaseRecyclerAdapter.OnItemClickListener<AdapterItem> {

    private RecyclerView mRecyclerView;

    /**
     * Created lazily by the first updateRecipes call and reused afterwards; every later list
     * change goes through its setItems or addItems.
     */
    private RecipesRecyclerAdapter mRecipesAdapter;

    /**
     * Holds the delete buttons; it is visible only while the mode is EDIT.
     */
    private LinearLayout mDeleteButtonsContainer;

    /** Banner ad, which can be shown, when ad settings are loaded. */
    private BannerItem mBannerItem;

    /** Current mode, MyRecipes is used in. */
    private Mode mCurrentMode = Mode.DEFAULT;

    /** The edit button to delete items. */
    private MenuItem mEditButton;

    /** The current search query. */
    private String mCurrentQuery = "";

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the page view under this tracking key on every start of the activity.
        handlePageTracking("MEINE_REZEPTE");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_recipes);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.title_my_recipes);

        initBottomToolbar();

        mDeleteButtonsContainer = findViewById(R.id.my_recipes_delete_button_container);
        mRecyclerView = findViewById(R.id.my_recipes_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Fills the list once before the banner is known; if a banner is built further down, the
        // list is loaded again so that the ad is included.
        updateRecipes(RecipeProvider.getInstance().loadAllOwnedVisibleRecipes());

        final SearchView searchView = findViewById(R.id.my_recipes_search_view);
        // Each text change is routed through the submit handler, so the list filters live while
        // the user types.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mCurrentQuery = query;

                // An empty query restores the full list and removes the online search section; any
                // other query filters local recipes by title and adds the divider that offers an
                // online search.
                if (TextUtils.isEmpty(mCurrentQuery)) {
                    updateRecipes(RecipeProvider.getInstance().loadAllOwnedVisibleRecipes());
                    mRecipesAdapter.removeOnlineSearchPart();
                } else {
                    updateRecipes(RecipeProvider.getInstance().loadAllOwnedVisibleRecipesWithTitle(mCurrentQuery));
                    mRecipesAdapter.addOnlineSearchDivider();
                }

                // Returning false leaves the SearchView to run its default handling after this
                // listener.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return onQueryTextSubmit(newText);
            }
        });

        // A tap anywhere on the search view expands it, not only a tap on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        // A banner is built only when ad settings exist, a banner image for this device size has a
        // non-empty URL, and the banner interval is greater than zero.
        if (AdSettingsWrapper.getInstance() != null) {
            final ApiAdImage bannerImage = AdSettingsWrapper.getInstance().getAdImage(ApiAdSettings.Type.BANNER, ApiAdImage.getImageSizeForDevice());
            if (bannerImage != null && !TextUtils.isEmpty(bannerImage.getImageUrl()) && AdSettingsWrapper.getInstance().getAdInterval(ApiAdSettings.Type.BANNER) > 0) {
                mBannerItem = new BannerItem(bannerImage.getImageUrl(), AdSettingsWrapper.getInstance().getUrl(ApiAdSettings.Type.BANNER));
                updateRecipes(RecipeProvider.getInstance().loadAllOwnedVisibleRecipes());
            }
        }

    }

    /**
     * Updates the displayed recipes with given recipes.
     * @param recipeItems The recipes to display.
     */
    private void updateRecipes(List<AdapterItem> recipeItems) {
        Timber.d("updateRecipes called");

        // A null list becomes an empty one so the banner can still be shown alone; in edit mode
        // each recipe item gets its checkbox shown, so a list that is filtered or reloaded during
        // editing keeps its checkboxes.
        if (recipeItems == null) {
            recipeItems = new ArrayList<>();
        } else if (mCurrentMode == Mode.EDIT) { // in edit mode the checkboxes of the recipes have to be visible
            for (AdapterItem item : recipeItems) {
                if (item instanceof RecipeItem) {
                    ((RecipeItem) item).setCheckboxVisible(true);
                }
            }
        }

        // if the adapter is not initialized yet, create new one
        if (null == mRecipesAdapter) {
            // The adapter is made once here and this activity registers itself as the click
            // listener for every item.
            mRecipesAdapter = new RecipesRecyclerAdapter();
            mRecipesAdapter.setItemClickListener(this);
            mRecyclerView.setAdapter(mRecipesAdapter);
        }
        // The passed list itself is changed. With two or more items the banner goes in at index 1,
        // so three recipes become recipe, banner, recipe, recipe. With zero or one item it is
        // appended at the end.
        if(mBannerItem != null) {
            // add banner ad, if first position exist, add at second position (between first and second)
            if(recipeItems.size() == 0) {
                recipeItems.add(mBannerItem);
            } else if(recipeItems.size() < 2) {
                recipeItems.add(mBannerItem);
            } else {
                recipeItems.add(1, mBannerItem);
            }
        }
        mRecipesAdapter.setItems(recipeItems);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_recipes, menu);
        // Kept so that edit mode can hide this icon and onBackPressed can show it again.
        mEditButton = menu.findItem(R.id.toolbar_icon_remove);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.toolbar_icon_remove) {
            Timber.d("onOptionsItemSelected: remove recipes clicked.");
            // Entering edit mode shows the checkboxes, hides the edit icon and the buy button with
            // its shadow, and reveals the delete buttons; onBackPressed undoes each of these
            // steps.
            mCurrentMode = Mode.EDIT;
            mRecipesAdapter.switchEditMode(true);
            mEditButton.setVisible(false);
            mDeleteButtonsContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.my_recipes_buy_button).setVisibility(View.GONE);
            findViewById(R.id.my_recipes_buy_button_shadow).setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onItemClicked(AdapterItem item, int position) {
        // navigate to recipe detail
        if (item instanceof RecipeItem) {
            Intent recipeDetailIntent = new Intent(MyRecipesActivity.this, RecipeDetailActivity.class);
            // Passes the recipe's local database id, under the key the detail screen reads.
            recipeDetailIntent.putExtra("key.recipe.id.local.db", ((RecipeItem) item).getId());
            startActivity(recipeDetailIntent);
        }
        // open the link of the banner ad
        else if (item instanceof BannerItem) {
            String bookAdUrl = ((BannerItem) item).getLinkUrl();
            if(!TextUtils.isEmpty(bookAdUrl)) {

                // check if the given url has no protocol, if not, add it
                if (!bookAdUrl.startsWith("http") && !bookAdUrl.startsWith("HTTP")) {
                    bookAdUrl = "http://" + bookAdUrl;
                }

                // starts system default browser
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse(bookAdUrl));
                startActivity(in);
            }
        }
        // click on a remote recipe, navigate to book detail
        else if(item instanceof OnlineRecipeItem) {
            Timber.d("Online Recipe Clicked. IAP-Id = %s", ((OnlineRecipeItem) item).getIAPId());
            // Only results with a non-empty in-app purchase id open the book detail; the rest
            // ignore the tap.
            if(!TextUtils.isEmpty(((OnlineRecipeItem) item).getIAPId())) {
                Intent bookIntent = new Intent(this, BuyBookDetailActivity.class);
                bookIntent.putExtra("key_book_iap_id", ((OnlineRecipeItem) item).getIAPId());
                startActivity(bookIntent);
            }
        }

    }

    /**
     * Click method for the Buy recipes button, opens book chooser.
     */
    public void onBuyRecipesClick(View v) {
        Intent marketIntent = new Intent(MyRecipesActivity.this, BookChooserActivity.class);
        // The mode is passed as the enum constant's name string.
        marketIntent.putExtra("key.mode", BookChooserActivity.Mode.BUY_BOOK.name());
        startActivity(marketIntent);
    }

    /**
     * Click listener for Delete button, which initiates the deletion of the selected recipes.
     */
    public void deleteSelectedItems(View v) {
        // The list is reloaded from the provider after the adapter deletes the checked items, and
        // the mode is still EDIT at that point, so onBackPressed only leaves edit mode instead of
        // closing the activity.
        mRecipesAdapter.deleteSelectedItems();
        updateRecipes(RecipeProvider.getInstance().loadAllOwnedVisibleRecipes());
        onBackPressed();
    }

    /**
     * Click listener for Delete All button, which initiates the deletion of the all recipes.
     */
    public void deleteAllItems(View v) {
        mRecipesAdapter.deleteAllItems();
        // Instead of a reload, the list is replaced by an empty one, which shows only the banner
        // if one exists.
        updateRecipes(new ArrayList<AdapterItem>());
        onBackPressed();
    }

    public void onSearchInAllRecipesButtonClicked(View v) {
        // Swaps the divider's button for a progress bar before the request; the query is trimmed
        // so that text made only of spaces counts as empty.
        mRecipesAdapter.showOnlineSearchDividerButton(false);
        mRecipesAdapter.showProgressBar(true);

        mCurrentQuery = mCurrentQuery.trim();

        if (!TextUtils.isEmpty(mCurrentQuery)) {
            NetworkManager.getRecipeSearchResults(mCurrentQuery, new IRecipesCallback() {
                @Override
                public void onRecipesLoaded(List<ApiRecipeOverviewItem> recipes) {
                    if (recipes != null && recipes.size() > 0) {
                        List<AdapterItem> onlineItems = new ArrayList<>(recipes.size());

                        for (ApiRecipeOverviewItem item : recipes) {
                            // Each online result is looked up in the local database by its backend
                            // id. It is listed only when no local recipe matches, or when the
                            // first match is not owned or not visible, so recipes already shown
                            // above are not repeated.
                            QueryBuilder<Recipe> qb = PrigitalApplication.getDaoSession().getRecipeDao().queryBuilder();
                            qb.where(RecipeDao.Properties.BackendId.eq(item.getRecipeId()));
                            List<Recipe> existingRecipes = qb.list();

                            if(existingRecipes == null || existingRecipes.size() == 0
                                    || !existingRecipes.get(0).getOwned() || !existingRecipes.get(0).getVisible()) {
                                onlineItems.add(new OnlineRecipeItem(item));
                            }
                        }

                        // Online items are appended after the local recipes and the banner.
                        mRecipesAdapter.addItems(onlineItems);
                    }
                    // The progress bar is hidden on every successful response, even when the
                    // server returns no recipes.
                    mRecipesAdapter.showProgressBar(false);
                }

                @Override
                public void onRecipesLoadingFailure(int errorCode) {
                    mRecipesAdapter.showProgressBar(false);
                    // Any failure removes the whole online section, and the user gets a toast
                    // chosen by the error code.
                    mRecipesAdapter.removeOnlineSearchPart();

                    switch (errorCode) {
                        case -1: // no connection
                            Toast.makeText(getApplicationContext(), R.string.general_error_connection, Toast.LENGTH_LONG).show();
                            break;
                        case 401: // authentication failed
                            Toast.makeText(getApplicationContext(),
                                    String.format(getString(R.string.general_error_authentication), getString(R.string.app_name)),
                                    Toast.LENGTH_LONG).show();
                            break;
                        case 500: // internal server error
                        // Codes 500 and -2 share the server error message; any code not listed
                        // gets the generic error message.
                        case -2:
                            Toast.makeText(getApplicationContext(), R.string.general_error_server, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            // nothing to search for: the divider shows its button again
            mRecipesAdapter.showProgressBar(false);
            mRecipesAdapter.showOnlineSearchDividerButton(true);
        }

    }

    @Override
    public void onBackPressed() {
        // In edit mode the back key only returns to the default mode and restores the toolbar icon
        // and the buy button; otherwise it closes the activity as usual.
        if (mCurrentMode == Mode.EDIT) {
            mCurrentMode = Mode.DEFAULT;
            mRecipesAdapter.switchEditMode(false);
            mEditButton.setVisible(true);
            mDeleteButtonsContainer.setVisibility(View.GONE);
            findViewById(R.id.my_recipes_buy_button).setVisibility(View.VISIBLE);
            findViewById(R.id.my_recipes_buy_button_shadow).setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Mode, in which MyRecipes activity can be used.
     */
    enum Mode {
        /**
         * DEFAULT shows the plain list; EDIT shows the checkboxes and the delete buttons.
         */
        DEFAULT, EDIT
    }
}
