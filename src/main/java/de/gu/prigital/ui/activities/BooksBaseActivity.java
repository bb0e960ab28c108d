/*
 * Shared base for the book list screens. After BaseActivity's setup it wires the bottom bar, the
 * top toolbar and the title, then starts loading books from the backend. A progress bar stays
 * visible until one of the IBooksCallback methods reports success or failure. handleLoadingError
 * chooses between a short toast when books are cached and a full error screen with a retry button
 * when none are. Subclasses must set a layout containing these ids before calling super.onCreate.
 */
package de.gu.prigital.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.webtrekk.webtrekksdk.TrackingParameter;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.logic.NetworkManager;
import de.gu.prigital.networking.callbacks.IBooksCallback;

public class BooksBaseActivity extends BaseActivity implements IBooksCallback {

    public static int sBookCoverHeight = 0;
    public static int sBookCoverWidth = 0;

    protected ProgressBar mProgressBar;
    protected LinearLayout mEmptyScreenInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, on the layout the subclass has already set.
        initBottomToolbar();

        Toolbar toolbarTop = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbarTop);

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.title_books);

        mProgressBar = findViewById(R.id.progress_bar);
        mEmptyScreenInfo = findViewById(R.id.empty_screen_info);

        // Loading starts as soon as the screen is created; results come back through the callbacks
        // below.
        loadAllBooksFromBackend();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Tracks on every start under one fixed page name, so both BookChooserActivity modes
        // report the same page.
        handlePageTracking("BUCHAUSWAHL");
    }

    /**
     * Load all available books from the Backend
     */
    protected void loadAllBooksFromBackend() {
        // Brought to front so it shows over the list and over an error screen during a retry; each
        // callback hides it again.
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();
        // Load all available books from the Backend
        NetworkManager.getBooks(this);
    }

    @Override
    public void onBooksLoaded(boolean wasUpdated) {
        // reset the ProgressBar
        mProgressBar.setVisibility(View.GONE);
        // a successful (re)load ends an earlier error screen
        if (null != mEmptyScreenInfo) {
            mEmptyScreenInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBooksLoadingFailure(int errorCode) {
        // reset the ProgressBar
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Handle Error cases on loading Books from the Backend
     * @param errorCode An Http-Response-Code or a negative error code
     * @param cachedBooks The number of books still available locally
     */
    protected void handleLoadingError(int errorCode, int cachedBooks) {
        // reset the ProgressBar
        mProgressBar.setVisibility(View.GONE);

        // For example, code 500 with three cached books shows only the toast and leaves the list
        // in place, while code 500 with zero cached books shows the error screen with the server
        // message.
        if (cachedBooks > 0) {
            Toast.makeText(PrigitalApplication.getContext(),
                    R.string.general_error_data_cached, Toast.LENGTH_SHORT).show();
        } else {
            if (null != mEmptyScreenInfo) {
                TextView message = mEmptyScreenInfo.findViewById(R.id.empty_screen_info_message);
                // -1 and -2 are the negative codes for connection and server problems; 401 fills
                // the app name into its message; any unlisted code gets the generic error.
                switch (errorCode) {
                    case -1:
                        message.setText(R.string.general_error_connection);
                        break;
                    case -2:
                        message.setText(R.string.general_error_server);
                        break;
                    case 401:
                        message.setText(String.format(getString(R.string.general_error_authentication), getString(R.string.app_name)));
                        break;
                    case 500:
                        message.setText(R.string.general_error_server);
                        break;
                    default:
                        message.setText(R.string.general_error);
                        break;
                }

                // Set on each error, replacing the previous listener. A retry shows the progress
                // bar over this screen; a successful load hides it (onBooksLoaded).
                mEmptyScreenInfo.findViewById(R.id.empty_screen_info_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry reloads from the backend; the error screen stays up until a
                        // successful load hides it.
                        loadAllBooksFromBackend();
                    }
                });

                mEmptyScreenInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    /************************ Tracking ****************************/

    protected void trackBookClick(int bookId, String bookName) {
        // Sends the same base parameters as page tracking, plus parameter 2 for the book's backend
        // id and parameter 3 for its title, under the book choice page name.
        if (null != mWebtrekk && PrigitalApplication.getTrackingEnabled()) {
            TrackingParameter param = new TrackingParameter();
            param.add(TrackingParameter.Parameter.PAGE, "6", "Android");
            param.add(TrackingParameter.Parameter.PAGE, "1", getString(R.string.app_name));
            param.add(TrackingParameter.Parameter.PAGE, "2", String.valueOf(bookId));
            param.add(TrackingParameter.Parameter.PAGE, "3", bookName);

            mWebtrekk.setCustomPageName("BUCHAUSWAHL");
            mWebtrekk.track(param);
        }
    }

}
