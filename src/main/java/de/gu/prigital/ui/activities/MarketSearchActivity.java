package de.gu.prigital.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.util.DialogFactory;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * Activity, which shows the loaded market search site
 */
public class MarketSearchActivity extends BaseActivity {

    /**
     * The {@link WebView} to show the information.
     */
    private WebView mWebView;

    /**
     * The progress bar to show loading.
     */
    private ProgressBar mProgressBar;

    /**
     * The layout with some error information for the users
     */
    private LinearLayout mEmptyScreenInfo;

    /**
     * The client of the WebView; its timeout timer is cancelled at destroy.
     */
    private GUWebviewClient mWebViewClient;

    /**
     * The {@link LocationManager} used for getting the location.
     */
    LocationManager mLocationManager;

    /**
     * The current location for searching nearby supermarkets.
     */
    private Location mLocation;

    /**
     * The location listener for GPS fixes.
     */
    private LocationListener mGpsListener;

    /**
     * The location listener for Network fixes.
     */
    private LocationListener mNetListener;

    /**
     * Used to prevent multiple location permission requests, when current location is already requested.
     */
    private boolean permissionAlreadyRequested = false;

    /**
     * Sets up the market search screen. A location, if one can be had, is passed to the search
     * page as URL parameters. Without a network, an error view with a retry button is shown
     * instead of the page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_search);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.title_market_search);

        initBottomToolbar();

        mGpsListener = createLocationListener();
        mNetListener = createLocationListener();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Must run here, before onResume, because it also looks up the progress bar and
        // empty-screen views that initContentLoading and handleEmptyScreenInfo use.
        initWebView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        handlePageTracking("SUPERMARKTFINDER");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the page reloads each time. This includes the resume after the
        // system permission dialog closes.
        initContentLoading();
    }

    /**
     * Checks the network connection and if it's ok, starts the search via the current location.
     */
    private void initContentLoading() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            handleEmptyScreenInfo(false);
            initSearchViaCurrentLocation();
        } else {
            handleEmptyScreenInfo(true);
        }
    }

    /**
     * Swaps the WebView for the error layout or back. The retry button runs the whole loading
     * check again.
     */
    private void handleEmptyScreenInfo(boolean error) {
        if(error) {
            mWebView.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.empty_screen_info_message)).setText(R.string.general_error_connection);
            findViewById(R.id.empty_screen_info_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initContentLoading();
                }
            });
            mEmptyScreenInfo.setVisibility(View.VISIBLE);
        } else {
            mEmptyScreenInfo.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a search with current location. This method should start even if location_settings are disabled or GPS fix not successful.
     * The search page is loaded without location if no location provider is enabled.
     */
    private void initSearchViaCurrentLocation() {
        // Hidden only by onPageFinished, so every branch below must end in a page load for the bar
        // to go away.
        mProgressBar.setVisibility(View.VISIBLE);
        // at least one location provider is activated, go to initialization of current location search
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Reached when at least one provider is enabled; the permission check decides whether
            // a location is used.
            checkLocationPermission();
        } else {
            // neither network nor gps activated, load the search page without location
            mWebView.loadUrl(getString(R.string.gu_url_supermarkets));
        }
    }

    /**
     * Checks the location permission for Android > 6 devices. If permission is not available, it is requested from user.
     */
    private void checkLocationPermission() {
        // check if permission for location is granted
        if (ContextCompat.checkSelfPermission(MarketSearchActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted

            // this prevents the creation of multiple permission requests
            if (!permissionAlreadyRequested) {
                // ask user for location
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Show an expanation to the user asynchronously -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    try {
                        DialogFactory.createInfoDialog(MarketSearchActivity.this,
                                R.string.permission_location_explanation_title,
                                R.string.permission_location_explanation_text,
                                R.string.general_ok,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ActivityCompat.requestPermissions(MarketSearchActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                                        // Set only once the request is actually made, so the next
                                        // check skips the dialog.
                                        permissionAlreadyRequested = true;
                                    }
                                }).show();
                    } catch (IllegalStateException | WindowManager.BadTokenException e) { // Dialog could not be shown, inform user with Toast and continue with permission request
                        // The Toast uses the application context because the activity window is
                        // not usable here.
                        Toast.makeText(PrigitalApplication.getContext(), R.string.permission_location_explanation_text, Toast.LENGTH_LONG).show();
                        ActivityCompat.requestPermissions(MarketSearchActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                        permissionAlreadyRequested = true;
                    }

                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(MarketSearchActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                    // Without this flag, the onResume after the permission dialog closes would
                    // call this method again and request once more.
                    permissionAlreadyRequested = true;
                }
            } else {
                // Already asked in this activity instance; the search page is loaded without
                // location.
                Timber.d("checkLocationPermission: Location Permission not granted, but not asking user again");
                mWebView.loadUrl(getString(R.string.gu_url_supermarkets));
            }
        } else {
            // Permission has already been granted
            getLastKnownGPSPosition();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Request code 0 matches the code used in every requestPermissions call above.
            case 0: {
                // An empty result array means the request was interrupted; it is handled like a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // location permission granted, ask for last known position
                    getLastKnownGPSPosition();
                } else {
                    // load the search page without location
                    mWebView.loadUrl(getString(R.string.gu_url_supermarkets));
                }
                return;
            }
        }
    }

    /**
     * Gets the last known position of location manager, starts listening for Network and GPS fix,
     * when no last known position is present
     */
    private void getLastKnownGPSPosition() {
        // Picks the newer of the two last known fixes, using only the one present if the other is
        // null. On equal timestamps the GPS fix wins.
        Location location = null;
        // Getting the last location found from the Network Manager
        try {
            Location net_loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Getting the last location found from the GPS
            Location gps_loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (net_loc != null && gps_loc != null) {
                //if there are both values use the latest one
                if (net_loc.getTime() > gps_loc.getTime()) {
                    location = net_loc;
                } else {
                    location = gps_loc;
                }
            } else if (net_loc != null) {
                location = net_loc;
            } else if (gps_loc != null) {
                location = gps_loc;
            }
            if (location != null) {
                mLocation = location;
                loadSuperMarkets();
            } else {
                // No cached fix on either provider, so live updates are started. The page is not
                // loaded until one arrives.
                tryToFindLocation();
            }
        } catch (SecurityException e) {
            // should never be reached, because permission is checked, before calling this method
            Timber.e("getLastKnownGPSPosition: Security Exception occurred, because of missing permission. This statement should never be reached, because permission is checked, before calling this method.");
        }
    }

    /**
     * Starts listening for network and gps position
     */
    private void tryToFindLocation() {
        try {
            // Only providers that exist on the device are registered. Both use minTime and
            // minDistance 0, so the first fix is delivered as soon as available.
            if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mNetListener);
            }
            if (mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mGpsListener);
            }
        } catch (SecurityException e) {
            // should never be reached, because permission is checked, before calling this method
            Timber.e("getLastKnownGPSPosition: Security Exception occurred, because of missing permission. This statement should never be reached, because permission is checked, before calling this method.");
        }
    }

    /**
     * Creates a location listener instance for receiving gps and network location.
     *
     * @return A Location listener, which constantly receives the current position as a location instance.
     */
    private LocationListener createLocationListener() {
        // Only onLocationChanged acts. Status and enable or disable events are ignored, so a
        // provider turned off while waiting gives no fallback load.
        return new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                Timber.d("onLocationChanged called");
                gotFix(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
    }


    /**
     * Sets the given {@link Location} to the member, starts loading supermarkets and removes the {@link LocationListener}s.
     *
     * @param loc The {@link Location} to set.
     */
    private void gotFix(Location loc) {
        // Whichever provider reports first wins. Both listeners are then removed, so the page
        // loads once per search.
        mLocation = loc;
        loadSuperMarkets();
        try {
            mLocationManager.removeUpdates(mGpsListener);
            mLocationManager.removeUpdates(mNetListener);
        } catch (SecurityException e) {
            Timber.e("getLastKnownGPSPosition: Security Exception occurred, because of missing permission. This statement should never be reached, because permission is checked, before calling this method.");
        }
    }

    /**
     * Adds the current location as get-parameter to the supermarket url and starts the loading in {@link WebView} mWebView.
     */
    private void loadSuperMarkets() {
        // add location to basic url
        mWebView.loadUrl(addLocationToUrl(getString(R.string.gu_url_supermarkets)));
    }

    /**
     * Adds the current location at member {@link Location} mLocation to the given {@link String} url and returns the complete url with get-parameters.
     *
     * @param url The url as {@link String} to add the given location to.
     * @return The url as {@link String} with the given location added to it.
     */
    private String addLocationToUrl(String url) {
        if (!url.endsWith("?")) {
            url = url + "?";
        }
        // Both parameters are left out if either coordinate is exactly 0. The URL then ends in a
        // bare "?". Example: "…/markets" with 48.1 and 11.5 gives
        // "…/markets?latitude=48.1&longitude=11.5".
        if (mLocation.getLatitude() != 0 && mLocation.getLongitude() != 0) {
            url += "latitude=" + mLocation.getLatitude() + "&longitude=" + mLocation.getLongitude();
        }

        Timber.d("addLocationToUrl: url = %s", url);

        return url;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ends the timer's thread and any pending timeout; later page starts schedule none
        mWebViewClient.timeoutTimer.cancel();
        mWebViewClient.timeoutTimer = null;
        try {
            // Listeners may still be registered if no fix came before the activity is closed. They
            // are removed here so the activity is no longer referenced.
            if (mLocationManager != null && mGpsListener != null && mNetListener != null) {
                mLocationManager.removeUpdates(mGpsListener);
                mLocationManager.removeUpdates(mNetListener);
            }
        } catch (SecurityException e) {
            Timber.e("getLastKnownGPSPosition: Security Exception occurred, because of missing permission. This statement should never be reached, because permission is checked, before calling this method.");
        }
    }

    /**
     * Initializes the {@link WebView} widget, shown in the activity.
     */
    private void initWebView() {
        mWebView = findViewById(R.id.market_search_webview);
        mProgressBar = findViewById(R.id.progress_bar);
        mEmptyScreenInfo = findViewById(R.id.empty_screen_info);

        // The market search page needs JavaScript. Zoom and overview mode let the whole page fit
        // the screen.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebViewClient = new GUWebviewClient();
        mWebView.setWebViewClient(mWebViewClient);
    }


    /**
     * Shows the error view if a page has not finished loading within the timeout, and hides the
     * progress bar once it has.
     */
    private class GUWebviewClient extends WebViewClient {


        /** Time in millis, after which the error info is shown, if the page has not finished loading. */
        private final long PAGE_LOAD_TIMEOUT_MILLIS = 90000L;

        private Timer timeoutTimer = new Timer();
        private TimerTask timeoutTask;

        @Override
        public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
            // TimerTask runs on the Timer's own thread. Posting through a main-looper Handler lets
            // the error view be changed on the UI thread.
            final Handler guResponseHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // cleared so that the retry's page start schedules a new timeout
                    timeoutTask = null;
                    handleEmptyScreenInfo(true);
                }
            };

            // Only one timeout is pending at a time. Redirects that start further pages before the
            // first finishes do not add more timers.
            if (timeoutTask == null) {
                timeoutTask = new TimerTask() {

                    @Override
                    public void run() {
                        guResponseHandler.obtainMessage(0, null).sendToTarget();
                    }
                };

                if (timeoutTimer != null) {
                    timeoutTimer.schedule(timeoutTask, PAGE_LOAD_TIMEOUT_MILLIS);
                }
            }

            shouldOverrideUrlLoading(view, url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mProgressBar.setVisibility(View.GONE);
            // Clearing the task lets the next onPageStarted schedule a fresh timeout.
            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
            super.onPageFinished(view, url);
        }
    }

}
