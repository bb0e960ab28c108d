/*
 * Abstract base for the app's screens. It sets up the shared tracker, highlights the current
 * screen's entry in a common bottom navigation bar, routes the bar's button clicks to other
 * screens, asks before closing the app from the task's root screen, and decides on each start
 * whether to show a full-screen interstitial ad. For ads, onStart takes one of three routes: after
 * a return from the background it reloads the ad config and bumps the interstitial counter; if no
 * config is held it loads one without bumping; otherwise it calls handleInterstitial directly.
 * loadAdSettings fetches the config asynchronously, stores it through AdSettingsWrapper.init and
 * then reaches the same handleInterstitial. Highlighting and navigation both branch on the
 * concrete subclass with instanceof, and initBottomToolbar may only run once the subclass's layout
 * is set.
 */
package de.gu.prigital.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.webtrekk.webtrekksdk.TrackingParameter;
import com.webtrekk.webtrekksdk.Webtrekk;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.logic.RegularInterstitialHandler;
import de.gu.prigital.logic.model.ad.AdSettingsWrapper;
import de.gu.prigital.networking.ClientProvider;
import de.gu.prigital.networking.models.AppConfig;
import de.gu.prigital.networking.models.advertisement.ApiAdSettings;
import de.gu.prigital.util.DialogFactory;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The Registered lint check is suppressed because this class is abstract and is only ever used
 * through its subclasses.
 */
@SuppressLint("Registered")
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Holds the tracker singleton, or null when its initialization failed, so every tracking call
     * here and in subclasses must check it for null first.
     */
    protected Webtrekk mWebtrekk;
    /**
     * Set only by initBottomToolbar; it stays null on screens that never call it, a case that
     * setAllButtonsInactive tolerates.
     */
    private RelativeLayout mToolbarBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the activity label so the action bar shows no default title; subclasses fill
        // their own title view, as BooksBaseActivity does.
        setTitle("");

        mWebtrekk = Webtrekk.getInstance();

        // Any exception from the initialization is caught, logged with its cause, and turns
        // tracking off by nulling the field, so the screen still opens.
        try {
            mWebtrekk.initWebtrekk(this.getApplication());
        } catch (Exception exc) {
            Timber.e(exc.getCause(), "Could not initialize WebTrekk: %s", exc.getMessage());
            mWebtrekk = null;
        }
    }

    /*********************** Bottom Navigation Bar **********************/

    protected void initBottomToolbar() {
        // Must run after setContentView, because findViewById only searches the layout that is
        // already set.
        mToolbarBottom = findViewById(R.id.toolbar_bottom);
        adjustBottomToolbarButtonsActiveMarks();
    }

    /**
     * Resets every entry first, then highlights only the first branch that matches this screen, so
     * the order of the checks matters. BookChooserActivity counts as the recipes screen in
     * BUY_BOOK mode and as the weekly-plan screen in WEEK_PLAN mode, so its mode must already be
     * set when this runs. A subclass that matches no branch, such as MoreFunctionsActivity, leaves
     * every entry inactive. The scan entry is a TextView, so its colour changes rather than an
     * icon.
     */
    private void adjustBottomToolbarButtonsActiveMarks() {
        setAllButtonsInactive();
        if (this instanceof MarketSearchActivity) {
            // mark as active button
            ((ImageButton) mToolbarBottom.findViewById(R.id.main_menu_button_market_search))
                    .setImageResource(R.drawable.ico_storefinder_active);
            // mark as active screen
            mToolbarBottom.findViewById(R.id.main_menu_button_market_search_underline).setVisibility(View.VISIBLE);
        } else if (this instanceof ShoppingListActivity) {
            ((ImageButton) mToolbarBottom.findViewById(R.id.main_menu_button_shopping_list))
                    .setImageResource(R.drawable.ico_shoppinglist_active);
            // mark as active screen
            mToolbarBottom.findViewById(R.id.main_menu_button_shopping_list_underline).setVisibility(View.VISIBLE);
        } else if (this instanceof MyRecipesActivity || this instanceof RecipeDetailActivity) {
            ((ImageButton) mToolbarBottom.findViewById(R.id.main_menu_button_my_recipes))
                    .setImageResource(R.drawable.ico_recipes_active);
            // mark as active screen
            mToolbarBottom.findViewById(R.id.main_menu_button_my_recipes_underline).setVisibility(View.VISIBLE);
        } else if (this instanceof BookChooserActivity &&
                ((BookChooserActivity) this).getMode().equals(BookChooserActivity.Mode.BUY_BOOK)) {
            ((ImageButton) mToolbarBottom.findViewById(R.id.main_menu_button_my_recipes))
                    .setImageResource(R.drawable.ico_recipes_active);
            // mark as active screen
            mToolbarBottom.findViewById(R.id.main_menu_button_my_recipes_underline).setVisibility(View.VISIBLE);
        } else if (this instanceof BooksToScanActivity) {
            ((TextView) mToolbarBottom.findViewById(R.id.main_menu_button_scan))
                    .setTextColor(ContextCompat.getColor(PrigitalApplication.getContext(),
                            R.color.scan_button_text_active));
            // mark as active screen
            mToolbarBottom.findViewById(R.id.main_menu_button_scan_underline).setVisibility(View.VISIBLE);
        } else if (this instanceof TutorialActivity) {
            ((ImageButton) mToolbarBottom.findViewById(R.id.main_menu_button_tutorial))
                    .setImageResource(R.drawable.ico_how_to_active_refactoring);
            // mark as active screen
            mToolbarBottom.findViewById(R.id.main_menu_button_tutorial_underline).setVisibility(View.VISIBLE);
        } else if (this instanceof ImprintActivity) {
            ((ImageButton) mToolbarBottom.findViewById(R.id.main_menu_button_imprint))
                    .setImageResource(R.drawable.ico_impressum_active_refactoring);
            // mark as active screen
            mToolbarBottom.findViewById(R.id.main_menu_button_imprint_underline).setVisibility(View.VISIBLE);
        } else if (this instanceof WeeklySchedulesActivity ||
                this instanceof BookChooserActivity &&
                        ((BookChooserActivity) this).getMode().equals(BookChooserActivity.Mode.WEEK_PLAN)) {
            ((ImageButton) mToolbarBottom.findViewById(R.id.main_menu_button_weekly_plan))
                    .setImageResource(R.drawable.ico_weekly_rota_active);
            // mark as active screen
            mToolbarBottom.findViewById(R.id.main_menu_button_weekly_plan_underline).setVisibility(View.VISIBLE);
        } else if (this instanceof DawandaActivity) {
            ((ImageButton) mToolbarBottom.findViewById(R.id.main_menu_button_dawanda))
                    .setImageResource(R.drawable.ico_dawanda_active);
            // mark as active screen
            mToolbarBottom.findViewById(R.id.main_menu_button_dawanda_underline).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts all nine entries into the inactive look: inactive icons, the scan text in its inactive
     * colour, and every underline hidden. The more button is reset here even though no branch
     * above ever activates it.
     */
    private void setAllButtonsInactive() {
        // if there is no bottom toolbar, there is nothing to reset
        if (mToolbarBottom != null) {
            ((ImageButton) mToolbarBottom.findViewById(R.id.main_menu_button_market_search))
                    .setImageResource(R.drawable.ico_storefinder_inactive);
            ((ImageButton) mToolbarBottom.findViewById(R.id.main_menu_button_shopping_list))
                    .setImageResource(R.drawable.ico_shoppinglist_inactive);
            ((ImageButton) mToolbarBottom.findViewById(R.id.main_menu_button_my_recipes))
                    .setImageResource(R.drawable.ico_recipes_inactive);
            ((TextView) mToolbarBottom.findViewById(R.id.main_menu_button_scan))
                    .setTextColor(ContextCompat.getColor(PrigitalApplication.getContext(),
                            R.color.scan_button_text_inactive));
            ((ImageButton) mToolbarBottom.findViewById(R.id.main_menu_button_tutorial))
                    .setImageResource(R.drawable.ico_how_to_inactive_refactoring);
            ((ImageButton) mToolbarBottom.findViewById(R.id.main_menu_button_more))
                    .setImageResource(R.drawable.ico_more_inactive);
            ((ImageButton) mToolbarBottom.findViewById(R.id.main_menu_button_weekly_plan))
                    .setImageResource(R.drawable.ico_weekly_rota_inactive);
            ((ImageButton) mToolbarBottom.findViewById(R.id.main_menu_button_imprint))
                    .setImageResource(R.drawable.ico_impressum_inactive_refactoring);
            ((ImageButton) mToolbarBottom.findViewById(R.id.main_menu_button_dawanda))
                    .setImageResource(R.drawable.ico_dawanda_inactive);

            // INVISIBLE rather than GONE keeps each underline's layout space, so the bar does not
            // shift when the active mark moves.
            mToolbarBottom.findViewById(R.id.main_menu_button_market_search_underline).setVisibility(View.INVISIBLE);
            mToolbarBottom.findViewById(R.id.main_menu_button_shopping_list_underline).setVisibility(View.INVISIBLE);
            mToolbarBottom.findViewById(R.id.main_menu_button_my_recipes_underline).setVisibility(View.INVISIBLE);
            mToolbarBottom.findViewById(R.id.main_menu_button_scan_underline).setVisibility(View.INVISIBLE);
            mToolbarBottom.findViewById(R.id.main_menu_button_tutorial_underline).setVisibility(View.INVISIBLE);
            mToolbarBottom.findViewById(R.id.main_menu_button_more_underline).setVisibility(View.INVISIBLE);
            mToolbarBottom.findViewById(R.id.main_menu_button_weekly_plan_underline).setVisibility(View.INVISIBLE);
            mToolbarBottom.findViewById(R.id.main_menu_button_imprint_underline).setVisibility(View.INVISIBLE);
            mToolbarBottom.findViewById(R.id.main_menu_button_dawanda_underline).setVisibility(View.INVISIBLE);
        }
    }

    /********************* Navigation Bar Button Clicks *******************/

    // Called by clicking on the Scan-Button
    public void goToScan(View view) {
        // On the scan screen itself, a second tap only shows a hint to pick a book instead of
        // restarting the screen.
        if (!(this instanceof BooksToScanActivity)) {
            // go to the Book to Scan selection screen
            Intent intent = new Intent(this, BooksToScanActivity.class);
            // NEW_TASK together with CLEAR_TASK replaces the whole task with the target screen, so
            // the target becomes the task root and Back there opens the close dialog. NO_ANIMATION
            // suppresses the transition so the switch looks like a tab change.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else {
            // if already on that screen --> remind you to select a book to scan
            Toast.makeText(this, getString(R.string.scan_select_book), Toast.LENGTH_SHORT).show();
        }
    }

    // Called by clicking on the Tutorial-Button
    public void goToTutorial(View view) {
        if (!(this instanceof TutorialActivity)) {
            // go to the tutorial
            Intent intent = new Intent(this, TutorialActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    // Called by clicking on the ShoppingList-Button
    public void goToShoppingList(View view) {
        if (!(this instanceof ShoppingListActivity)) {
            Intent intent = new Intent(this, ShoppingListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    // Called by clicking on the MyRecipes-Button
    public void goToMyRecipes(View view) {
        // RecipeDetailActivity counts as part of the recipes section. From the detail screen a tap
        // goes back to the recipe cover page, and on MyRecipesActivity it does nothing.
        if (!(this instanceof MyRecipesActivity || this instanceof RecipeDetailActivity)) {
            Intent intent = new Intent(this, MyRecipesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if (this instanceof RecipeDetailActivity) {
            // if we are already on this screen - and if we are on the RecipeDetailScreen
            // --> go to Recipe Cover Page
            ((RecipeDetailActivity) this).goToRecipeCoverPage();
        }
    }

    // Called by clicking on the SuperMarket-Finder-Button
    public void goToSupermarketFinder(View view) {
        if (!(this instanceof MarketSearchActivity)) {
            Intent intent = new Intent(this, MarketSearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    // Called by clicking on the More topics-Button
    public void goToMoreTopicsScreen(View view) {
        if (!(this instanceof MoreFunctionsActivity)) {
            Intent intent = new Intent(this, MoreFunctionsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    // Called by clicking on the Imprint-Button
    public void goToImprint(View view) {
        if (!(this instanceof ImprintActivity)) {
            Intent intent = new Intent(this, ImprintActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    // Called by clicking on the Week-Plan-Button
    public void goToWeekPlan(View view) {
        // Only WeeklySchedulesActivity is excluded, so a BookChooserActivity already in WEEK_PLAN
        // mode is relaunched by this tap.
        if (!(this instanceof WeeklySchedulesActivity)) {
            Intent intent = new Intent(this, BookChooserActivity.class);
            // The mode is passed as the enum constant's name under "key.mode"; BookChooserActivity
            // turns it back with Mode.valueOf before its bottom bar is marked.
            intent.putExtra("key.mode", BookChooserActivity.Mode.WEEK_PLAN.name());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    /**
     * Unlike the other bar actions, this sets no flags and has no check against the current
     * screen, so the target is pushed onto the current task and Back returns here.
     */
    public void goToDawanda(View view) {
        Intent intent = new Intent(this, DawandaActivity.class);
        startActivity(intent);
    }

    /************************* App close dialog *******************************/

    @Override
    public void onBackPressed() {
        // if this activity is the last one in the back stack
        // --> ask whether the app should be closed
        if (isTaskRoot()) {
            // Screens opened through the bar buttons are task roots because of CLEAR_TASK, so Back
            // on them lands here. The left button is "no" and the right one is "yes".
            DialogFactory.createChoiceDialog(this,
                    getString(R.string.close_title),
                    String.format(getString(R.string.close_dialog),
                            getString(R.string.app_name)),
                    getString(R.string.general_no),
                    getString(R.string.general_yes),
                    v -> {
                        // Only the right button finishes the activity; any other click leaves it
                        // open.
                        if (v.getId() == R.id.right_button) {
                            finish();
                        }
                    })
                    .show();
        } else {
            // A screen that is not the root, for example one pushed by goToDawanda or by a book
            // tap, simply goes back.
            super.onBackPressed();
        }
    }

    /************************** Interstitial Ad ******************************/

    @Override
    protected void onStart() {
        // The three cases are checked in this order. After a background phase the session flags
        // are reset and the config is reloaded with the counter bump. When no config is in memory,
        // for example on the first start, it is loaded without a bump. Otherwise the config held
        // in memory decides directly.
        super.onStart();

        if (PrigitalApplication.wasAppInBackground()) {
            PrigitalApplication.setAppWasInBackground(false);
            PrigitalApplication.setInterstitialShownThisSession(false);
            loadAdSettings(true);
        } else if (AdSettingsWrapper.getInstance() == null) {
            loadAdSettings(false);
        } else {
            handleInterstitial();
        }
    }

    /************************ Tracking ****************************/

    protected void handlePageTracking(String pageName) {
        // Sends a page impression only when the tracker exists and the app has tracking enabled.
        if (null != mWebtrekk && PrigitalApplication.getTrackingEnabled()) {
            TrackingParameter param = new TrackingParameter();
            // Page parameter 6 carries the platform and parameter 1 carries the app name; the same
            // two are sent by trackBookClick.
            param.add(TrackingParameter.Parameter.PAGE, "6", "Android");
            param.add(TrackingParameter.Parameter.PAGE, "1", getString(R.string.app_name));

            // The page name must be set before track so that this request carries it.
            mWebtrekk.setCustomPageName(pageName);
            mWebtrekk.track(param);
        }
    }

    /************************** prigital private methods ********************************/

    private void loadAdSettings(final boolean increaseCounter) {
        // The request runs asynchronously through Retrofit's enqueue. On Android, Retrofit
        // delivers the callbacks on the main thread, which is what lets handleInterstitial touch
        // the UI.
        ClientProvider.getServiceUsingGson()
                .getConfig("MindAndSoulPlus")
                .enqueue(new retrofit2.Callback<AppConfig>() {
                    @Override
                    public void onResponse(Call<AppConfig> call, Response<AppConfig> response) {
                        // Only a 200 with a body counts as success; any other code, including
                        // other 2xx codes, is only logged.
                        if (response.code() == 200 && response.body() != null) {
                            // save the new settings into the Memory
                            AdSettingsWrapper.init(response.body().getAdSettings());
                            // before we handle the Ad, increase counter (so the math of switches works)
                            if (increaseCounter && AdSettingsWrapper.getInstance() != null
                                    && AdSettingsWrapper.getInstance().
                                    getAdInterval(ApiAdSettings.Type.INTERSTITIAL) > 0) {

                                // The bump happens only after a background return and only when
                                // the interstitial interval is above zero; the interval value is
                                // passed to the counter.
                                PrigitalApplication.incrementInterstitialCounter
                                        (AdSettingsWrapper.getInstance().
                                                getAdInterval(ApiAdSettings.Type.INTERSTITIAL));
                            }
                            // if we have some Interstitial data loaded, then handle them
                            if (null != AdSettingsWrapper.getInstance() &&
                                    AdSettingsWrapper.getInstance()
                                            .getAdInterval(ApiAdSettings.Type.INTERSTITIAL) > 0) {
                                // An interval of zero or less means interstitials are off, so
                                // nothing is counted and nothing is shown.
                                handleInterstitial();
                            }
                        } else {
                            Timber.e("Ad: onResponse: Unexpected Response: Code = %d, Body = %s",
                                    response.code(), response.body() != null ? response.body().toString() : "null");
                        }
                    }

                    @Override
                    public void onFailure(Call<AppConfig> call, Throwable t) {
                        // A failed request is only logged and leaves the stored settings as they
                        // were; if none were stored, the next onStart tries again through the load
                        // branch.
                        Timber.e("Ad: onFailure: Failed to load ad config");
                    }
                });
    }

    /**
     * Checks if an interstitial should be shown and shows it
     */
    private void handleInterstitial() {
        // Needs three things: stored settings, settings for the interstitial type, and the
        // application's shouldShowInterstitial decision.
        Timber.d("handleInterstitial called.");
        if (null != AdSettingsWrapper.getInstance()
                && null != AdSettingsWrapper.getInstance().getAdSettings(ApiAdSettings.Type.INTERSTITIAL)
                && PrigitalApplication.shouldShowInterstitial()) {
            try {
                // Shows the ad over this activity using the currently stored settings.
                new RegularInterstitialHandler().showInterstitial
                        (BaseActivity.this, AdSettingsWrapper.getInstance());
                // The session flag is set only when the show call returns without an exception.
                PrigitalApplication.setInterstitialShownThisSession(true);
            } catch (IllegalStateException | WindowManager.BadTokenException exc) {
                // BadTokenException arises when this activity's window is already gone. Catching
                // it and IllegalStateException keeps a failed ad from crashing the screen, and the
                // session flag stays unset.
                Timber.e("Ad: handleInterstitial: Could not show Interstitial, " +
                        "because IllegalStateException occurred.");
            }
        }
    }

}
