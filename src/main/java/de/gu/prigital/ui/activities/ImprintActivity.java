/*
 * Shows the imprint HTML in a WebView and lets the user switch tracking on or off. onCreate starts
 * an asynchronous request for the imprint. A non-empty reply has some special characters turned
 * into HTML entities and is written to the private file imprint.html. Every outcome (success,
 * empty body or failure) ends in initWebView. initWebView first has initCacheFile write the
 * bundled imprint string into that file when it is missing or empty, then loads the file. Because
 * the server reply is written before initWebView runs, the bundled text is used only when no
 * usable reply was ever cached.
 */
package de.gu.prigital.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.networking.ClientProvider;

import java.io.File;
import java.io.FileOutputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Shows the imprint in a WebView
 */
public class ImprintActivity extends BaseActivity {

    private ProgressBar mProgressBar;

    private WebView mWebView;

    private ToggleButton mTrackingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imprint);

        // top toolbar
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.title_imprint);

        // bottom toolbar
        initBottomToolbar();

        mProgressBar = findViewById(R.id.progress_bar);
        mWebView = findViewById(R.id.imprint_webview);

        // Brought to the front so the spinner stays visible above the WebView while the request is
        // pending.
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();

        ClientProvider.getServiceUsingStringConverter().getImprint(PrigitalApplication.getImprintUrl(), "MindAndSoulPlus").enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                Timber.d("onResponse called. response.body() = %s", response.body());

                // An empty or null body does not overwrite the cache, so a previously cached
                // imprint or the bundled fallback is shown.
                if (!TextUtils.isEmpty(response.body())) {

                    String data = response.body();

                    // Insert HTML entities for umlauts and special characters
                    String Uuml = "&Uuml;";
                    String uuml = "&uuml;";
                    String Auml = "&Auml;";
                    String auml = "&auml;";
                    String Ouml = "&Ouml;";
                    String ouml = "&ouml;";
                    String sz = "&szlig;";
                    String copy = "&copy;";

                    // Each single-character pattern is replaced at every occurrence, e.g. "Straße"
                    // becomes "Stra&szlig;e", so these characters reach the file as plain-ASCII
                    // entities whatever charset getBytes uses.
                    data = data.replaceAll("\u00df", sz);
                    data = data.replaceAll("\u00a9", copy);
                    data = data.replaceAll("\u00c4", Auml);
                    data = data.replaceAll("\u00e4", auml);
                    data = data.replaceAll("\u00d6", Ouml);
                    data = data.replaceAll("\u00f6", ouml);
                    data = data.replaceAll("\u00dc", Uuml);
                    data = data.replaceAll("\u00fc", uuml);

                    // cache imprint
                    FileOutputStream out;
                    try {

                        // MODE_PRIVATE replaces any earlier contents, so the newest reply always
                        // wins over the old cache.
                        out = openFileOutput("imprint.html", Context.MODE_PRIVATE);
                        try {
                            out.write(data.getBytes());
                        } finally {
                            out.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Timber.e("onResponse: Could not cache imprint!");
                    }

                    initWebView();
                } else {
                    initWebView(); // use stored imprint
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Timber.d("imprint loading failure");
                if (t != null) {
                    Timber.d("exception = %s", t.getMessage());
                }
                // On a network failure the last cached imprint, or the bundled one, is shown
                // instead.
                initWebView();
            }
        });

        // tracking
        mTrackingButton = findViewById(R.id.tracking_toggle);
        // The initial state is set before the listener is attached, so restoring the saved value
        // does not write it back.
        mTrackingButton.setChecked(PrigitalApplication.getTrackingEnabled());
        mTrackingButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrigitalApplication.setTrackingEnabled(isChecked);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen records the page again.
        handlePageTracking("IMPRESSUM");
    }

    /**
     * Loads the cached imprint file, after writing the stored fallback imprint
     * into it if it is missing or empty.
     * If an error occurs, the imprint is loaded directly from the server.
     */
    private void initWebView() {

        // Hidden on every path, since each response branch calls this method once.
        mProgressBar.setVisibility(View.GONE);
        // Must run before the existence check below, so a first launch without a server reply
        // still finds a file.
        initCacheFile();

        try {

            // get imprint file
            File imprintFile = new File(PrigitalApplication.getContext().getFilesDir()
                    + "/imprint.html");

            // If even the fallback write failed, no URL is loaded and the WebView stays empty.
            if (imprintFile.exists()) {
                // imprint available
                mWebView.loadUrl("file:///" + imprintFile.getPath());
                Timber.d("initWebView: loaded file successfully");
            }
        } catch (Exception e) {

            e.printStackTrace();
            Timber.d("initWebView: Cache File could not be fount / opened / read. Trying to load imprint directly now.");
            // Loads the imprint straight from the remote URL only when the file path threw.
            mWebView.loadUrl("https://imprint-service.example/imprint?app=MindAndSoulPlus");
        }
    }

    /**
     * Inits the cache file with the hard coded stored
     * imprint if the cache file does not exist
     * or is empty.
     */
    private void initCacheFile() {

        // get imprint file
        File imprintFile = new File(PrigitalApplication.getContext().getFilesDir()
                + "/imprint.html");

        // Writes the fallback when the path is absent, is not a regular file, or has zero length;
        // a non-empty cached reply is left untouched.
        if (!imprintFile.exists() || !imprintFile.isFile() || imprintFile.length() == 0) {

            // write the stored imprint as fallback
            FileOutputStream out;
            try {

                out = openFileOutput("imprint.html", Context.MODE_PRIVATE);
                try {
                    out.write(getString(R.string.imprint).getBytes());
                    // Flushed before the close in finally, so the bytes are written even though
                    // close is reached through finally.
                    out.flush();
                } finally {
                    out.close();
                }

            } catch (Exception e) {
                // A failed fallback write is logged only; the caller then finds no file and loads
                // nothing.
                e.printStackTrace();
                Timber.e("onResponse: Could not write imprint!");
            }
        }
    }
}
