package de.gu.prigital.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Book;
import de.gu.prigital.greendaomodels.BookDao;
import de.gu.prigital.greendaomodels.ImageRecognitionButton;
import de.gu.prigital.greendaomodels.ImageRecognitionImage;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.greendaomodels.RecipeDao;
import de.gu.prigital.logic.NetworkManager;
import de.gu.prigital.networking.callbacks.IBookCallback;
import de.gu.prigital.util.DialogFactory;
import de.gu.prigital.util.purchasing.IabHelper;
import de.gu.prigital.util.purchasing.IabResult;
import de.gu.prigital.util.purchasing.Inventory;
import de.gu.prigital.util.purchasing.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

import timber.log.Timber;

/**
 * This Activity shows Information about a Book which can be bought via Google In-App-Purchase.
 * Additionally it enables the In-App-Purchase and loads the recipes (just) downloaded by the user.
 */

public class BuyBookDetailActivity extends IAPBaseActivity implements IBookCallback {

    private ProgressBar mProgressBar;
    private String mIAPId;

    //
    // Overridden methods
    //

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_recipes_detail);

        mProgressBar = findViewById(R.id.progress_bar);

        initBottomToolbar();

        // set title in toolbar
        Toolbar toolbarTop = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbarTop);
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.title_buy_recipes_detail);

        if (getIntent() != null) {
            mIAPId = getIntent().getStringExtra("key_book_iap_id");
        }

        // With no IAP id, purchasing is never initialised and the screen closes. onBackPressed
        // does not end onCreate, so nothing may follow this branch.
        if (TextUtils.isEmpty(mIAPId)) {
            Timber.e("%s: onCreate: In-App-Purchase Id is null!", "IAP: ");
            Toast.makeText(PrigitalApplication.getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else {
            initInAppPurchasing();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onIAPInitialized() {

        super.onIAPInitialized();

        // Details are requested only for this book's id.
        List<String> additionalSkuList = new ArrayList<>(0);
        additionalSkuList.add(mIAPId);

        try {
            mInAppPurchaseHelper.queryInventoryAsync(true, additionalSkuList, null, new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {

                    if (result.isFailure()) {
                        Timber.e("%s: onIabSetupFinished: Could not get details for %s: %s", "IAP: ", mIAPId, result);
                        handleEmptyScreen(R.string.error_in_app_purchase_request_details, true);
                    } else if (inv == null || inv.getSkuDetails(mIAPId) == null) {
                        Timber.e("%s: onIabSetupFinished: Inventory is null, or does not contain %s: %s", "IAP: ", mIAPId, result);
                        handleEmptyScreen(R.string.error_in_app_purchase_request_details_no_product, true);
                    } else {
                        String price = inv.getSkuDetails(mIAPId).getPrice();
                        String title = inv.getSkuDetails(mIAPId).getTitle();
                        String description = inv.getSkuDetails(mIAPId).getDescription();

                        ((TextView) findViewById(R.id.buy_recipes_detail_price)).setText(price);
                        ((TextView) findViewById(R.id.buy_recipes_detail_title)).setText(title);
                        ((TextView) findViewById(R.id.buy_recipes_detail_description)).setText(description);

                        // The buy container stays hidden until the price, title and description
                        // have been filled in.
                        findViewById(R.id.buy_recipes_detail_container).setVisibility(View.VISIBLE);
                        handleEmptyScreen(-1, false);
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Another store operation is still running. This is treated like a failed query, and a
            // retry is offered.
            Timber.e("%s: onIabSetupFinished: Could not get details for %s: %s", "IAP: ", mIAPId, e.getMessage());
            handleEmptyScreen(R.string.error_in_app_purchase_request_details, true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onIAPInitializationError(int error, boolean offerRetry) {

        super.onIAPInitializationError(error, offerRetry);

        // The error value is passed on as a string resource id, or -1 to hide the info screen.
        handleEmptyScreen(error, offerRetry);
    }

    //
    // Helping methods
    //

    /**
     * Handles empty screen (shows info message)
     * @param resId String resource id of message to be shown
     * @param showRetry Defines if button should be displayed at empty screen (because then the user is able to try again)
     */
    private void handleEmptyScreen(int resId, boolean showRetry) {

        View emptyScreen = findViewById(R.id.empty_screen_info);

        // Layouts without the info screen silently skip the message.
        if (emptyScreen == null) {
            return;
        }

        // -1 as resource id means, remove info message and button and show stage with content again
        if (resId == -1) {
            emptyScreen.setVisibility(View.GONE);
        } else {

            TextView message = findViewById(R.id.empty_screen_info_message);
            message.setText(resId);

            if (showRetry) {
                View retry = findViewById(R.id.empty_screen_info_button);
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A retry restarts in-app purchasing setup from the beginning.
                        initInAppPurchasing();
                    }
                });
            } else {
                findViewById(R.id.empty_screen_info_button).setVisibility(View.GONE);
            }

            emptyScreen.setVisibility(View.VISIBLE);
            // Brings the info screen to the front so it is drawn over the content.
            emptyScreen.bringToFront();
        }
    }

    /**
     * Onclick action for buy button: launches In-App-Purchase flow.
     * @param view The buy-button
     */
    public void onBuyRecipesClick(View view) {

        try {
            mInAppPurchaseHelper.launchPurchaseFlow(this, mIAPId, 458, new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase info) {

                    if (result.isFailure()) {
                        Timber.e("%s: Error purchasing: %s", "IAP: ", result);

                        Toast.makeText(PrigitalApplication.getContext(), R.string.error_in_app_purchase_purchase_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        showPurchaseSuccessfulMessage();
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            Timber.e("%s: onBuyRecipesClick: Failed to buy book with IAP id %s: %s", "IAP: ", mIAPId, e.getMessage());
            e.printStackTrace();
            Toast.makeText(PrigitalApplication.getContext(), R.string.error_in_app_purchase_purchase_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Onclick action for receive button: gets all already purchased items from the store and
     * checks if the needed book is there/was already purchased.
     * @param view The receive-button
     */
    public void onReloadRecipesClick(View view) {

        // Show loading indicator
        mProgressBar.setVisibility(View.VISIBLE);

        try {
            mInAppPurchaseHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                    Timber.d("%s: onQueryInventoryFinished: result = %s", "IAP: ", result);

                    if (result.isFailure()) {
                        mProgressBar.setVisibility(View.GONE);
                        showInAppPurchaseCommunicationErrorMessage(result.getMessage());
                    } else if (inventory.hasPurchase(mIAPId)) {
                        Timber.d("%s: onQueryInventoryFinished: Book is owned.", "IAP: ");
                        loadRecipes();
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                        Timber.d("%s: onQueryInventoryFinished: Book is not owned.", "IAP: ");
                        showNotOwnedMessage();
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            mProgressBar.setVisibility(View.GONE);
            Timber.e("%s: onReloadRecipesClick: Exception occurred while trying to refresh previously purchased items information.", "IAP: ");
            e.printStackTrace();
            showInAppPurchaseCommunicationErrorMessage(e.getMessage());
        }
    }

    /**
     * Loads from backend/database all recipes for the book with the given In-App-Purchase id
     */
    private void loadRecipes() {

        Timber.d("%s: loadRecipes called", "IAP: ");
        QueryBuilder<Book> bookQuery = PrigitalApplication.getDaoSession().getBookDao().queryBuilder();
        bookQuery.where(BookDao.Properties.InAppPurchaseId.eq(mIAPId));
        List<Book> books = bookQuery.list();
        // If several books share the IAP id, only the first is used.
        if (books != null && books.size() > 0) {
            mBook = books.get(0);

            //Check if book is up to date. If so, we can use the recipes.
            if (mBook.getLastEditedDetailsTimestamp() == mBook.getLastEditedOverviewTimestamp()) {
                makeAllRecipesOwnedAndVisible();
            } else {
                Timber.d("Book not up to date, loading recipes fro backend now...");
                // Load Recipes from Backend
                NetworkManager.getBookDetails(mBook.getBackendId(), this);
            }
        } else {
            mProgressBar.setVisibility(View.GONE);
            Timber.e("%s: loadRecipes: No book with IAP Id %s found!", "IAP: ", mIAPId);
            Toast.makeText(PrigitalApplication.getContext(), R.string.error_book_not_available, Toast.LENGTH_LONG).show();
        }
    }

    //
    // interface callback methods
    //

    @Override
    public void onBookDetailLoaded(boolean hasChanged) {

        Timber.d("%s: onBookDetailLoaded called.", "IAP: ");

        // hasChanged is ignored; every successful load grants ownership.
        makeAllRecipesOwnedAndVisible();
    }

    @Override
    public void onBookDetailLoadingFailure(int localProgressType) {

        mProgressBar.setVisibility(View.GONE);

        Timber.e("%s: onBookDetailLoadingFailure called.", "IAP: ");
        showLoadRecipesError();

        // mark the book details as outdated so they are loaded again next time
        if (mBook != null) {
            // A details timestamp of 0 differs from any non-zero overview timestamp, so the next
            // loadRecipes fetches from the backend. For example, overview 1500 against details 0
            // gives a backend load. If the overview timestamp is also 0, the book still counts as
            // current.
            mBook.setLastEditedDetailsTimestamp(0L);
            mBook.update();
        }
    }

    //
    // Helper methods for Iap SDK
    //

    /**
     * Called when the book is detected as owned by the user, or as soon as all recipes of the
     * book are loaded from backend. All recipes and week schedules related to that book are made
     * owned and visible for the user.
     */
    private void makeAllRecipesOwnedAndVisible() {

        Timber.d("%s: makeAllRecipesOwnedAndVisible called for book", "IAP: ");

        if (mBook == null) {
            return;
        }

        QueryBuilder<Recipe> recipeQuery = PrigitalApplication.getDaoSession().getRecipeDao().queryBuilder();
        recipeQuery.where(RecipeDao.Properties.BookId.eq(mBook.getId()));
        List<Recipe> listRecipes = recipeQuery.list();

        // No stored recipes counts as a failed load, and the details are marked outdated for the
        // next attempt.
        if (listRecipes == null || listRecipes.size() == 0) {
            showLoadRecipesError();

            // mark the book details as outdated so they are loaded again next time
            mBook.setLastEditedDetailsTimestamp(0L);
            mBook.update();

            mProgressBar.setVisibility(View.GONE);
        } else {

            for (Recipe r : listRecipes) {
                // Mark recipe as owned and visible
                r.setOwned(true);
                r.setVisible(true);
                r.update();

                Timber.d("%s: makeAllRecipesOwnedAndVisible: added %s to personal collection.", "IAP: ", r.getTitle());
            }

            // Mark week schedules as owned and visible
            mBook.resetImageRecognitionImages();
            for (ImageRecognitionImage image : mBook.getImageRecognitionImages()) {

                image.resetImageRecognitionButtons();
                image.refresh();

                for (ImageRecognitionButton button : image.getImageRecognitionButtons()) {
                    // Buttons without a week schedule are skipped.
                    if (button.getWeekSchedule() != null) {

                        button.getWeekSchedule().setOwned(true);
                        button.getWeekSchedule().setVisible(true);
                        button.getWeekSchedule().update();

                        Timber.d("%s: makeAllRecipesOwnedAndVisible: added %s to personal collection.", "IAP: ", button.getWeekSchedule().getTitle());
                    }
                }
            }
            mProgressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Die Rezepte wurden gespeichert.", Toast.LENGTH_LONG).show();

        }
    }

    //
    // Information messages
    //

    /**
     * Shows message after purchasing of a book via In-App-Purchasing has been done successfully.
     */
    private void showPurchaseSuccessfulMessage() {

        // loadRecipes runs on every path. With the dialog shown, it waits until the user taps OK.
        if (!isFinishing()) {
            try {
                DialogFactory.createInfoDialog(this, R.string.my_recipes_buy_loading_recipes_title, R.string.my_recipes_buy_loading_recipes, R.string.general_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadRecipes();
                    }
                }).show();
            } catch (IllegalStateException | WindowManager.BadTokenException e) {
                // the dialog could not be shown, fall back to a toast
                Toast.makeText(PrigitalApplication.getContext(), R.string.my_recipes_buy_loading_recipes, Toast.LENGTH_LONG).show();
                loadRecipes();
            }
        } else {
            Toast.makeText(PrigitalApplication.getContext(), R.string.my_recipes_buy_loading_recipes, Toast.LENGTH_LONG).show();
            loadRecipes();
        }
    }

    /**
     * Shows error message if loading of recipes failed.
     */
    private void showLoadRecipesError() {
        // Falls back to a toast when the activity is finishing or the dialog cannot be attached.
        if (!isFinishing()) {
            try {
                DialogFactory.createInfoDialog(this, R.string.general_error_title, R.string.my_recipes_buy_loading_recipes_fail, R.string.general_ok, null).show();
            } catch (IllegalStateException | WindowManager.BadTokenException e) {
                Toast.makeText(PrigitalApplication.getContext(), R.string.my_recipes_buy_loading_recipes_fail, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(PrigitalApplication.getContext(), R.string.my_recipes_buy_loading_recipes_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows error message if book is not owned (when the user tries to receive all his purchased
     * items but the book is not one of these.
     */
    private void showNotOwnedMessage() {
        // Same dialog-or-toast fallback as the other messages.
        if (!isFinishing()) {
            try {
                DialogFactory.createInfoDialog(this, R.string.general_error_title, R.string.my_recipes_buy_book_not_owned, R.string.general_ok, null).show();
            } catch (IllegalStateException | WindowManager.BadTokenException e) {
                Toast.makeText(PrigitalApplication.getContext(), R.string.my_recipes_buy_book_not_owned, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(PrigitalApplication.getContext(), R.string.my_recipes_buy_book_not_owned, Toast.LENGTH_LONG).show();
        }

    }
}
