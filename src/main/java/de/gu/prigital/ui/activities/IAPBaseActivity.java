package de.gu.prigital.ui.activities;

import android.content.Intent;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Book;
import de.gu.prigital.networking.ClientProvider;
import de.gu.prigital.networking.models.GoogleApiKey;
import de.gu.prigital.util.DialogFactory;
import de.gu.prigital.util.purchasing.IabHelper;
import de.gu.prigital.util.purchasing.IabResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The base activity class for activities needing in-app-purchase functionality.
 */
public class IAPBaseActivity extends BaseActivity {

    /** The book that can be bought via in-app-purchase. */
    protected Book mBook;

    /** Helper for the communication with the Google Play API for in-app-purchasing. */
    protected IabHelper mInAppPurchaseHelper;

    /** True: successfully initialized IABUtil, false otherwise. */
    protected boolean mInitialized;

    /**
     * Fetches the Google API Key from the server and initializes the IABUtil
     * for the communication with the Google Play API necessary for purchasing the IAP.
     *
     * The functions onIAPInitialized (when IAP has been successfully initialized)
     * or onIAPInitializationError (otherwise) of the inheriting class will be called.
     */
    protected void initInAppPurchasing() {
        // Each step below ends in exactly one call to onIAPInitialized or
        // onIAPInitializationError, except when the activity is already finishing.
        Timber.d("%s: initInAppPurchasing called.", "IAP: ");
        // The whole URL, including the query, is lowercased.
        String url = (PrigitalApplication.getBaseUrl() + "/api/AppConfig/googleApiKey?app=MindAndSoulPlus").toLowerCase();
        ClientProvider.getServiceUsingGson(url).getGoogleApiKey("MindAndSoulPlus")
                .enqueue(new Callback<GoogleApiKey>() {

                    @Override
                    public void onResponse(Call<GoogleApiKey> call, Response<GoogleApiKey> response) {

                        // A non-200 code or a missing body counts as an initialization error, not
                        // a server error.
                        if (response.code() == 200 && response.body() != null) {

                            // An empty key is reported as a server error. The user may retry.
                            if (TextUtils.isEmpty(response.body().getKey())) {
                                Timber.d("%s: onResponse: Google api key is empty!", "IAP: ");
                                onIAPInitializationError(R.string.general_error_server, true);
                            } else {
                                // No billing helper is created for an activity that is already
                                // finishing. No callback is made in that case.
                                if (!isFinishing()) {
                                    Timber.d("%s: onResponse: Retrieved Google API Key. Proceeding with IAP initialization.", "IAP: ");
                                    mInAppPurchaseHelper = new IabHelper(IAPBaseActivity.this, response.body().getKey());

                                    // initializes a connection with the Google Play API
                                    mInAppPurchaseHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

                                        @Override
                                        public void onIabSetupFinished(IabResult result) {

                                            if (!result.isSuccess()) {
                                                Timber.e("%s: In-app Purchase could not be loaded: %s", "IAP: ", result);
                                                onIAPInitializationError(R.string.error_in_app_purchase_init, true);
                                            } else {
                                                Timber.d("%s: In-app Purchase has been initialized.", "IAP: ");
                                                // Set only after setup succeeded. It stays false
                                                // after every error path.
                                                mInitialized = true;
                                                onIAPInitialized();
                                            }
                                        }
                                    });
                                } else {
                                    Timber.d("%s: onResponse: Not proceeding with IAP, because Activity is already finishing", "IAP: ");
                                }
                            }
                        } else {
                            Timber.e("%s: onResponse: getGoogleApiKey: Unexpected Response: Code = %d, Body = %s",
                                    "IAP: ", response.code(), String.valueOf(response.body()));
                            onIAPInitializationError(R.string.error_in_app_purchase_init, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<GoogleApiKey> call, Throwable throwable) {
                        Timber.e("%s: onFailure: getGoogleApiKey: Failed to retrieve Google API Key", "IAP: ");
                        onIAPInitializationError(R.string.general_error_connection, true);
                    }
                });
    }

    /**
     * Called when the IAPUtil has been initialized.
     * (Which command is executed after successfully initializing the IAPUtil.)
     */
    protected void onIAPInitialized() {
        // Empty, may be overridden by inheriting classes.
    }

    /**
     * Called if the initialization of the IABUtil failed.
     * (In that case, the activity might want to finish().)
     *
     * @param errorMessageId ResourceId of the message the user should be presented with.
     * @param recoverable true: user may try again.
     */
    protected void onIAPInitializationError(@StringRes int errorMessageId, boolean recoverable) {
        // Empty, may be overridden by inheriting classes.
    }


    /**
     * Shows a dialog with an error message saying the purchase failed
     * and why the purchase failed.
     *
     * @param cause The cause for the error.
     */
    protected void showInAppPurchaseCommunicationErrorMessage(String cause) {

        // A finishing activity cannot show a dialog, so the toast with the application context is
        // used instead.
        if (!isFinishing()) {
            try {
                // The dialog separates the cause with a blank line. The toast below puts only a
                // space before it.
                DialogFactory.createInfoDialog(this,
                        getString(R.string.general_error_title),
                        getString(R.string.my_recipes_buy_iap_failure) + "\n\n" + cause,
                        getString(R.string.general_ok),
                        null).show();
            } catch (IllegalStateException | WindowManager.BadTokenException e) {
                // Showing the dialog can still fail if the window is gone. The toast then carries
                // the same message.
                Toast.makeText(PrigitalApplication.getContext(), getString(R.string.my_recipes_buy_iap_failure) + " " + cause, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(PrigitalApplication.getContext(), getString(R.string.my_recipes_buy_iap_failure) + " " + cause,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("%s: onActivityResult(%d, %d, %s", "IAP: ", requestCode, resultCode, String.valueOf(data));

        // Pass on the activity result to the helper for handling
        if (mInAppPurchaseHelper == null || !mInAppPurchaseHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Timber.d("%s: onActivityResult handled by IABUtil.", "IAP: ");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mInAppPurchaseHelper != null) {

            try {
                // Dispose releases the Play billing connection. It throws if an asynchronous
                // operation is still running; the helper is cleared in either case.
                mInAppPurchaseHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        // Clearing the helper makes later activity results fall through to the superclass.
        mInAppPurchaseHelper = null;
    }
}
