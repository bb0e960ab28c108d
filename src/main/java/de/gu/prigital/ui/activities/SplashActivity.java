package de.gu.prigital.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.webtrekk.webtrekksdk.Webtrekk;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.networking.ClientProvider;
import de.gu.prigital.networking.models.AppConfig;
import de.gu.prigital.util.DialogFactory;
import de.gu.prigital.util.UpdateUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Activity which is shown when the application starts
 */
public class SplashActivity extends AppCompatActivity {

    /** Runs the delayed move to the book list; emptied at pause, posted again at resume. */
    private final Handler mHandler = new Handler();

    /** Set when the server requires a newer version; the book list is then never opened. */
    private boolean mUpdateRequired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A tracking setup failure is only logged, so startup goes on without it.
        Webtrekk webtrekk = Webtrekk.getInstance();
        try {
            webtrekk.initWebtrekk(this.getApplication());
        } catch (Exception e) {
            Timber.e(e.getCause(), "Could not initialize WebTrekk: %s", e.getMessage());
        }

        // Asynchronous check of the minimum version. The splash moves on after 500 ms unless an
        // update is required by then, and failures are only logged.
        ClientProvider.getServiceUsingGson().getConfig("MindAndSoulPlus").enqueue(new Callback<AppConfig>() {
            @Override
            public void onResponse(Call<AppConfig> call, Response<AppConfig> response) {
                if (response.code() == 200 && response.body() != null) {

                    // The dialog is shown only on a 200 with a body whose minimum is above
                    // "3.4.0". isFinishing avoids showing it on an activity that is already going
                    // away. The splash then stays under the dialog, and its button closes the app.
                    if (UpdateUtility.isUpdateRequired(response.body().getMinVersion(), "3.4.0") && !isFinishing()) {
                        mUpdateRequired = true;
                        mHandler.removeCallbacksAndMessages(null);
                        DialogFactory.createInfoDialog(SplashActivity.this,
                                R.string.force_update_title,
                                R.string.force_update_dialog,
                                R.string.general_ok,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                }).show();
                    }

                } else {
                    Timber.d("onResponse: Unexpected Response: Code = %d, Body = %s", response.code(),
                            (response.body() != null ? response.body().toString() : "null"));
                }
            }

            @Override
            public void onFailure(Call<AppConfig> call, Throwable t) {
                Timber.e("onFailure: Failed to load app config. %s", t.getMessage());
            }
        });

        // Resets the interstitial flag once per app start.
        PrigitalApplication.setInterstitialShownThisSession(false);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // go to the books to scan screen, unless an update is required
        if (mUpdateRequired) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, BooksToScanActivity.class));
                finish();
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Back or leaving the app within the 500 ms cancels the move; the next resume posts it again.
        mHandler.removeCallbacksAndMessages(null);
    }
}
