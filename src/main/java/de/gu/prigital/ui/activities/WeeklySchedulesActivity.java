/*
 * Lists the weekly schedules that are reachable through one book's image-recognition buttons, and
 * gates access to them by ownership. The book comes from the "key.book.id" extra. If the local
 * copy looks complete, the list is built straight from the database; otherwise the book details
 * are fetched through NetworkManager, which reports back via the IBookCallback methods
 * onBookDetailLoaded and onBookDetailLoadingFailure. Tapping an owned schedule opens
 * WeeklyScheduleDetailActivity. For an unowned schedule, the in-app purchase inventory is queried,
 * and the screen either grants access or offers to scan or buy. A successful purchase writes
 * ownership for the schedule and its recipes to the database. In-app purchasing is initialized
 * only when the book exists.
 */
package de.gu.prigital.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Book;
import de.gu.prigital.greendaomodels.ImageRecognitionButton;
import de.gu.prigital.greendaomodels.ImageRecognitionImage;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.greendaomodels.WeeklySchedule;
import de.gu.prigital.logic.NetworkManager;
import de.gu.prigital.logic.model.WeeklyScheduleItem;
import de.gu.prigital.networking.callbacks.IBookCallback;
import de.gu.prigital.ui.adapter.AdapterItem;
import de.gu.prigital.ui.adapter.BaseRecyclerAdapter;
import de.gu.prigital.ui.adapter.WeeklySchedulesRecyclerAdapter;
import de.gu.prigital.util.DialogFactory;
import de.gu.prigital.util.purchasing.IabHelper;
import de.gu.prigital.util.purchasing.IabResult;
import de.gu.prigital.util.purchasing.Inventory;
import de.gu.prigital.util.purchasing.Purchase;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class WeeklySchedulesActivity extends IAPBaseActivity implements BaseRecyclerAdapter.OnItemClickListener<AdapterItem>, IBookCallback {

    /**
     * Local database id of the book; -1 when the extra is missing. onBookDetailLoaded and the
     * inventory callback load the book again by this id instead of keeping the Book instance.
     */
    private long mBookId;

    private ProgressBar mProgressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_schedules);
        initBottomToolbar();

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.title_weekly_schedule);

        mProgressBar = findViewById(R.id.progress_bar);

        Book book = null;
        if (getIntent() != null) {
            // The -1 default makes a missing extra take the same error path as an unknown id.
            mBookId = getIntent().getLongExtra("key.book.id", -1);
            if (mBookId != -1) {
                book = PrigitalApplication.getDaoSession().getBookDao().load(mBookId);
            } else {
                Timber.e("Book Id may not be null");
            }
        }

        // Reached both when there is no id and when no row matches it; the screen shows a toast
        // and closes.
        if (book == null) {
            Timber.e("Book may not be null");
            Toast.makeText(this, R.string.general_error, Toast.LENGTH_LONG).show();
            onBackPressed();
        } else {
            // Cached data is used only when both timestamps are non-zero and equal. For example,
            // 1000 and 1000 uses the database directly. Any of 0 and 0, 900 and 1000, or 1000 and
            // 0 triggers a network load.
            if (book.getLastEditedDetailsTimestamp() == book.getLastEditedOverviewTimestamp() && book.getLastEditedDetailsTimestamp() != 0 && book.getLastEditedOverviewTimestamp() != 0) {
                // Calls the callback directly with reloaded=false; the method does not read that
                // flag.
                onBookDetailLoaded(false);
            } else {
                loadBookDetails(book.getBackendId());
            }
            // Runs whichever branch was taken above, so purchasing is set up while the details may
            // still be loading.
            initInAppPurchasing();
        }
    }


    /**
     * Load the book details in order to be able to display the weekly schedules in this book.
     */
    private void loadBookDetails(int backendId) {
        Timber.d("loadBookDetails: Loading Book Details...");
        mProgressBar.setVisibility(View.VISIBLE);
        // bringToFront keeps the spinner drawn above the list while the request runs.
        mProgressBar.bringToFront();
        // This activity is passed as the callback, so the result arrives in onBookDetailLoaded or
        // onBookDetailLoadingFailure.
        NetworkManager.getBookDetails(backendId, this);
    }


    @Override
    public void onBookDetailLoaded(boolean reloaded) {
        Timber.d("onBookDetailLoaded called.");
        ArrayList<AdapterItem> schedules = new ArrayList<>();
        // Reads the book fresh from the database rather than reusing the instance from onCreate,
        // so data stored after onCreate is picked up.
        Book book = PrigitalApplication.getDaoSession().getBookDao().load(mBookId);
        if (book != null) {
            // Resetting the greenDAO relation drops its cached list, so the next getter queries
            // the database again; each image's buttons are reset the same way below.
            book.resetImageRecognitionImages();
            List<ImageRecognitionImage> imageRecognitionImages = book.getImageRecognitionImages();
            for (ImageRecognitionImage image : imageRecognitionImages) {
                image.resetImageRecognitionButtons();
                List<ImageRecognitionButton> imageRecognitionButtons = image.getImageRecognitionButtons();
                for (ImageRecognitionButton button : imageRecognitionButtons) {
                    // Only buttons linked to a schedule add an item, in image order and then
                    // button order. A schedule linked from two buttons appears twice, because
                    // nothing removes duplicates.
                    if (button.getWeekSchedule() != null) {
                        schedules.add(new WeeklyScheduleItem(button.getWeekSchedule()));
                    }
                }
            }
        }
        Timber.d("Schedules = %s", schedules.toString());

        // With no schedules, the empty-screen view shows a message and hides its action button,
        // and the recycler view is never set up.
        if (schedules.size() == 0) {
            ((TextView)findViewById(R.id.empty_screen_info_message)).setText(R.string.error_no_diet_schedules_available);
            findViewById(R.id.empty_screen_info_button).setVisibility(View.GONE);
            findViewById(R.id.empty_screen_info).setVisibility(View.VISIBLE);
        } else {
            RecyclerView recyclerView = findViewById(R.id.weekly_schedule_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(PrigitalApplication.getContext()));
            HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(this);
            builder.color(ContextCompat.getColor(this, R.color.divider_color));
            builder.sizeResId(R.dimen.divider_default);
            recyclerView.addItemDecoration(builder.build());
            // The adapter receives the list built above.
            WeeklySchedulesRecyclerAdapter adapter = new WeeklySchedulesRecyclerAdapter(schedules);
            adapter.setItemClickListener(this);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // Runs on both branches, including the cached path where the spinner was never shown.
        mProgressBar.setVisibility(View.GONE);
    }


    @Override
    public void onBookDetailLoadingFailure(final int errorCode) {
        Timber.d("onBookDetailLoadingFailure: Failed to load the book details. Error Code = %d", errorCode);
        // Maps the code to a toast. -1 shows the connection message. -2 and 500 share the server
        // message. 401 inserts the app name into the authentication message. 404 uses a long
        // toast. Any other code shows the general error.
        switch (errorCode) {
            case -1:
                Toast.makeText(PrigitalApplication.getContext(), R.string.general_error_connection, Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(PrigitalApplication.getContext(), R.string.general_error_server, Toast.LENGTH_SHORT).show();
                break;
            case 401:
                Toast.makeText(PrigitalApplication.getContext(), String.format(getString(R.string.general_error_authentication), getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
                break;
            case 404:
                Toast.makeText(PrigitalApplication.getContext(), R.string.error_book_not_available, Toast.LENGTH_LONG).show();
                break;
            case 500:
                Toast.makeText(PrigitalApplication.getContext(), R.string.general_error_server, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(PrigitalApplication.getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                break;
        }
        mProgressBar.setVisibility(View.GONE);
        // Every failure closes the screen after the toast.
        onBackPressed();
    }


    /**
     * Overridden method that is called when the in app purchasing is not initialized successfully.
     * @param error The reason for the error as a string resource id.
     * @param showDialog States if a dialog offering to retry should be shown.
     */
    @Override
    protected void onIAPInitializationError(int error, boolean showDialog) {
        // Lets the base class handle the error before this screen decides how to notify the user.
        super.onIAPInitializationError(error, showDialog);
        // show dialog if desired to offer to check in app items again
        if (showDialog) {
            try {
                DialogFactory.createChoiceDialog(
                        this,
                        R.string.general_error,
                        error,
                        R.string.try_again,
                        R.string.general_cancel,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The left button carries the "try again" label and restarts the
                                // purchasing setup; cancel does nothing.
                                if (view.getId() == R.id.left_button) {
                                    // try to initialize in app purchasing helper again
                                    initInAppPurchasing();
                                }
                            }
                        }
                ).show();
            } catch (WindowManager.BadTokenException | IllegalStateException e) {
                Timber.e("Could not show dialog because exception occurred.");
                Toast.makeText(PrigitalApplication.getContext(), error, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(PrigitalApplication.getContext(), error, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onItemClicked(final AdapterItem item, int position) {
        // The list holds only WeeklyScheduleItem objects, so the cast matches what
        // onBookDetailLoaded builds.
        final WeeklyScheduleItem scheduleItem = (WeeklyScheduleItem) item;
        // Owned schedules open at once, without contacting the store.
        if (scheduleItem.isOwned()) {
            openWeekPlan(scheduleItem.getDBId());
        } else {
            // either buy week plan or scan book
            try {
                // The inventory query is asynchronous; the result is handled in the listener
                // below.
                mInAppPurchaseHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        Timber.d("%s: onQueryInventoryFinished: result = %s", "IAP: ", result);
                        // A failed query or a missing inventory stops here with an error message,
                        // and nothing is opened.
                        if (result.isFailure() || inventory == null) {
                            showInAppPurchaseCommunicationErrorMessage(result.getMessage());
                        } else {
                            // check if schedule or corresponding book were purchased and refresh ownership status
                            if (inventory.hasPurchase(((WeeklyScheduleItem) item).getInAppPurchaseId())
                                    || inventory.hasPurchase(PrigitalApplication.getDaoSession().getBookDao().load(mBookId).getInAppPurchaseId())) {
                                ((WeeklyScheduleItem) item).setVisible(true);
                                ((WeeklyScheduleItem) item).setOwned(true);
                                // A purchase of either the schedule's own id or the whole book's
                                // id grants access. The item's flags are set before the detail
                                // screen opens.
                                openWeekPlan(((WeeklyScheduleItem) item).getDBId());
                            } else {
                                // With neither purchase in the inventory, the user chooses between
                                // scanning and buying.
                                offerIAPOrScan((WeeklyScheduleItem) item);
                            }
                        }
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                // Thrown when another purchase operation is still running; the user sees an error
                // and nothing is opened.
                Timber.e("%s: onReloadRecipesClick: Exception occurred while trying to refresh previously purchased items information.", "IAP: ");
                e.printStackTrace();
                showInAppPurchaseCommunicationErrorMessage(e.getMessage());
            }
        }
    }


    /**
     * Expects the local database id, which WeeklyScheduleDetailActivity reads from the same extra
     * key.
     */
    private void openWeekPlan(long id) {
        Intent intent = new Intent(this, WeeklyScheduleDetailActivity.class);
        intent.putExtra("key.weekly.schedule.id", id);
        startActivity(intent);
    }


    /**
     * Offer to use In App Purchasing or rather Scan QR Codes to gain ownership of a week plan.
     * @param schedule The week plan to try to own.
     */
    private void offerIAPOrScan(final WeeklyScheduleItem schedule) {
        try {
            // The left button, labelled scan, goes to scanning; the right button, labelled buy,
            // starts a purchase.
            DialogFactory.createChoiceDialog(
                    this,
                    schedule.getTitle(),
                    getString(R.string.weekly_schedule_not_owned),
                    getString(R.string.general_scan),
                    getString(R.string.general_buy),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view.getId() == R.id.left_button) {
                                goToScan(view);
                            }
                            if (view.getId() == R.id.right_button) {
                                // A null or empty purchase id cannot start a purchase flow, so
                                // only a toast is shown.
                                if (TextUtils.isEmpty(schedule.getInAppPurchaseId())) {
                                    Toast.makeText(PrigitalApplication.getContext(), R.string.error_in_app_purchase_weekplan_no_id, Toast.LENGTH_LONG).show();
                                } else {
                                    try {
                                        // Starts the store purchase for the schedule's id; the
                                        // listener receives the outcome later.
                                        mInAppPurchaseHelper.launchPurchaseFlow(WeeklySchedulesActivity.this,
                                                schedule.getInAppPurchaseId(),
                                                872,
                                                new IabHelper.OnIabPurchaseFinishedListener() {
                                                    @Override
                                                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                                        // On failure, the error is logged and a toast is
                                                        // shown; on success, ownership is written by
                                                        // onPurchaseSuccessful.
                                                        if (result.isFailure()) {
                                                            Timber.e("%s: Error purchasing: %s", "IAP: ", result);
                                                            Toast.makeText(PrigitalApplication.getContext(), getString(R.string.error_in_app_purchase_purchase_failed), Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            onPurchaseSuccessful(schedule);
                                                        }
                                                    }
                                                }
                                        );
                                    } catch (IabHelper.IabAsyncInProgressException e) {
                                        // Another purchase operation is in progress; the toast
                                        // appends the exception message.
                                        Timber.e("%s: onBuyRecipesClick: Failed to buy week plan with IAP id %s: %s", "IAP: ", schedule.getInAppPurchaseId(), e.getMessage());
                                        e.printStackTrace();
                                        Toast.makeText(PrigitalApplication.getContext(), getString(R.string.error_in_app_purchase_purchase_failed) + " " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }
            ).show();
        } catch (WindowManager.BadTokenException | IllegalStateException e) {
            // If the dialog cannot be shown, this is only logged, so the tap then has no visible
            // effect.
            Timber.e("Could not show dialog, because exception occured.");
        }
    }

    /**
     * Method that gets called when a purchase was made for a WeeklySchedule.
     * Makes the Recipes and WeeklySchedules available, which were previously purchased.
     *
     * @param item The WeeklyScheduleItem that was purchased
     */
    private void onPurchaseSuccessful(WeeklyScheduleItem item){
        // Loads the schedule row by the item's database id and saves the owned and visible flags
        // with update(). The loop below does the same for each recipe of the item.
        WeeklySchedule currentSchedule = PrigitalApplication.getDaoSession().getWeeklyScheduleDao().load(item.getDBId());
        currentSchedule.setOwned(true);
        currentSchedule.setVisible(true);
        currentSchedule.update();
        List<Recipe> itemRecipes = item.getRecipes();
        for(Recipe r : itemRecipes){
            r.setOwned(true);
            r.setVisible(true);
            r.update();
        }
        // Confirms the purchase to the user after all rows are updated.
        Toast.makeText(getApplicationContext(), "Der Kauf wurde erfolgreich abgeschlossen.", Toast.LENGTH_LONG).show();
    }

}
