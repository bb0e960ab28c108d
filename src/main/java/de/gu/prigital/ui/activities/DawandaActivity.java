package de.gu.prigital.ui.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * Shows the 'Dawanda' webshop in a WebView.
 */
@Deprecated
public class DawandaActivity extends BaseActivity {


    /** Progress bar for the WebView. */
    private ProgressBar mProgressBar;

    /** Info overlay for a failed connection. */
    private LinearLayout mEmptyScreenInfo;

    /** WebView showing the dawanda shop. */
    private WebView mWebView;

    /** Client of the WebView; its timeout timer is cancelled at destroy. */
    private GUWebviewClient mWebViewClient;

    /**
     * Uses the shared WebView layout. The shop URL is loaded here and again by the retry button,
     * so both must be changed together.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // top toolbar
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.title_dawanda);

        // bottom toolbar
        initBottomToolbar();

        // initialize progress bar and web view
        mWebView = findViewById(R.id.webview);

        mProgressBar = findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);

        mEmptyScreenInfo = findViewById(R.id.empty_screen_info);

        // The shop page needs JavaScript and DOM storage, and may open windows from scripts.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The client starts the 90-second load timeout on each page start and hides the progress
        // bar when a page finishes.
        mWebViewClient = new GUWebviewClient();
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.loadUrl("https://de.dawanda.com/mkt/buecher");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ends the timer's thread and any pending timeout; later page starts schedule none
        mWebViewClient.timeoutTimer.cancel();
        mWebViewClient.timeoutTimer = null;
    }

    /**
     * Shows or hides the connection error overlay with its retry button.
     *
     * @param showEmptyScreen true: show empty screen overlay
     */
    private void handleEmptyScreenInfo(boolean showEmptyScreen) {
        // The retry button below shows the web view again and reloads the shop URL.
        if (showEmptyScreen) {

            // hide the web view behind the retry overlay
            mWebView.setVisibility(View.GONE);

            // init retry button on empty screen overlay
            TextView emptyScreenMessage = findViewById(R.id.empty_screen_info_message);
            emptyScreenMessage.setText(R.string.general_error_connection);

            View emptyScreenButton = findViewById(R.id.empty_screen_info_button);
            emptyScreenButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    handleEmptyScreenInfo(false);
                    mWebView.loadUrl("https://de.dawanda.com/mkt/buecher");
                }
            });

            // show empty screen overlay
            mEmptyScreenInfo.setVisibility(View.VISIBLE);
        } else {
            mEmptyScreenInfo.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE); // showEmptyScreen is false, so the web view is shown again
        }
    }


    /**
     * Custom WebViewClient that filters URL loading and shows an error overlay on a load timeout.
     */
    @SuppressWarnings("deprecation")
    private class GUWebviewClient extends WebViewClient {

        /** Timeout. */
        private Timer timeoutTimer = new Timer();

        /** Timeout. */
        private TimerTask timeoutTask;

        /**
         * Returning true stops the WebView from loading the URL itself. Any URL containing
         * "dawanda", in any case, is therefore not loaded through here; all others load normally.
         */
        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Timber.d("Loading %s", url);

            // URLs containing "dawanda" are not loaded by the WebView
            if (url.toLowerCase().contains("dawanda")) {
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Bound to the main looper because the timer task runs on the Timer's background
            // thread, and the overlay views may only be changed on the UI thread.
            Handler handler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message inputMessage) {
                    // cleared so that the retry's page start schedules a new timeout
                    timeoutTask = null;
                    handleEmptyScreenInfo(true);
                }
            };

            // Connection timeout
            if (timeoutTask == null) {
                timeoutTask = new TimerTask() {

                    public void run() {
                        handler.obtainMessage(0, null).sendToTarget();
                    }
                };

                if (timeoutTimer != null) {
                    // 90000 ms = 90 seconds. If no page finishes within this time, the error
                    // overlay replaces the WebView.
                    timeoutTimer.schedule(timeoutTask, 90000);
                }
            }

            shouldOverrideUrlLoading(view, url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mProgressBar.setVisibility(View.GONE);

            // stop timeout timer
            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
            super.onPageFinished(view, url);
        }
    }
}
