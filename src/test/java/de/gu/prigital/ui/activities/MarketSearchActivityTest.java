/*
 * Checks that the supermarket finder loads its configured page with the device location appended
 * as latitude and longitude query parameters when permission and a provider allow it, and the
 * plain URL otherwise. setUp starts the test server, enables both location providers through
 * Robolectric's location shadow and reads the base URL from resources. Each test then changes
 * permission, providers or connectivity before opening the screen through the more screen's
 * button. loaded() and checkTimeout() are also used by MoreFunctionsActivityTest, which runs the
 * same timeout check against another web view.
 */
package de.gu.prigital.ui.activities;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.TimerTask;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarketSearchActivityTest {
    private static final String PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    private Application mApp;
    /**
     * Shadow of the system location manager, used to switch providers, set last known fixes and
     * deliver live updates.
     */
    private ShadowLocationManager mLocations;
    private String mUrl;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        mApp = RuntimeEnvironment.getApplication();
        mLocations = shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE));
        mLocations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        mLocations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        mUrl = mApp.getString(R.string.gu_url_supermarkets);
    }

    /**
     * Opens the screen with the intent its button on the more screen sends, so the intent matches
     * the one the app really uses.
     */
    private static MarketSearchActivity open() {
        return MoreFunctionsActivityTest.open(MarketSearchActivity.class).get();
    }

    /**
     * Returns the last URL handed to the web view, or null when nothing has been loaded yet.
     */
    static String loaded(BaseActivity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    private static Location location(String provider, double latitude, double longitude, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }

    @Test
    public void loadsTheNewestLastKnownLocationElseTheFirstLiveFix() {
        shadowOf(mApp).grantPermissions(PERMISSION);
        // Of the two last known fixes, the one with the later time wins: the network fix at time
        // 2000 beats the GPS fix at 1000, so the page gets 52.5 and 13.4.
        mLocations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location("gps", 48.1, 11.5, 1000));
        mLocations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location("network", 52.5, 13.4, 2000));
        MarketSearchActivity activity = open();
        assertEquals(mUrl + "?latitude=52.5&longitude=13.4", loaded(activity, R.id.market_search_webview));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_menu_button_market_search_underline).getVisibility());

        // With no last known fix, nothing is loaded until a live update arrives. Idling the main
        // looper delivers the fix at 48.1, 11.5, and the listener is removed after this first fix.
        mLocations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        mLocations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        activity = open();
        assertNull(loaded(activity, R.id.market_search_webview));
        mLocations.simulateLocation(location("gps", 48.1, 11.5, 3000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mUrl + "?latitude=48.1&longitude=11.5", loaded(activity, R.id.market_search_webview));
        assertTrue(mLocations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutPermissionOrProviderLoadsWithoutLocation() {
        // With a rationale due, the screen first shows its explanation dialog and requests the
        // permission only when the dialog button is clicked, using request code 0.
        shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        ActivityController<MarketSearchActivity> screen = MoreFunctionsActivityTest.open(MarketSearchActivity.class);
        MarketSearchActivity activity = screen.get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        TextView explanation = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals(mApp.getString(R.string.permission_location_explanation_text), explanation.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denied request still loads the page, just without location parameters.
        activity.onRequestPermissionsResult(0, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(mUrl, loaded(activity, R.id.market_search_webview));
        // asked once already: a later resume loads the page again without asking
        ((WebView) activity.findViewById(R.id.market_search_webview)).loadUrl("about:blank");
        // The about:blank load just before resets the last loaded URL, so the following assert
        // proves that the resume loaded the page anew.
        screen.pause().resume();
        assertEquals(mUrl, loaded(activity, R.id.market_search_webview));

        // With both providers disabled, a new screen also loads the plain URL.
        mLocations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        mLocations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity = open();
        assertEquals(mUrl, loaded(activity, R.id.market_search_webview));
    }

    @Test
    public void noNetworkShowsTheErrorPanelAndRetryLoads() {
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network info is kept so it can be restored later; setting it to null makes
        // the screen see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Providers are switched off so that the retry below loads the plain URL without location
        // parameters.
        mLocations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        mLocations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MarketSearchActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_screen_info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.market_search_webview).getVisibility());
        assertEquals(mApp.getString(R.string.general_error_connection),
                ((TextView) activity.findViewById(R.id.empty_screen_info_message)).getText().toString());
        // Nothing is loaded while offline. Once the network is back, the retry button hides the
        // panel and loads the page.
        assertNull(loaded(activity, R.id.market_search_webview));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.empty_screen_info_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.empty_screen_info).getVisibility());
        assertEquals(mUrl, loaded(activity, R.id.market_search_webview));
    }

    /** The page's client: a page not finished when its 90 s timeout task runs shows the error panel. */
    static void checkTimeout(BaseActivity activity, int webViewId) throws Exception {
        // Reads the client's private timeoutTask field by reflection. A finished page must clear
        // it and hide the spinner.
        WebView webView = activity.findViewById(webViewId);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
        Field task = client.getClass().getDeclaredField("timeoutTask");
        task.setAccessible(true);
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertNull(task.get(client));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());

        // A new start schedules a fresh task about 90 s ahead. The accepted range of 89 to 90 s
        // allows for the time spent between scheduling and the check.
        client.onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
        TimerTask timeout = (TimerTask) task.get(client);
        long delay = timeout.scheduledExecutionTime() - System.currentTimeMillis();
        assertTrue(delay > 89000 && delay <= 90000);
        // The task is cancelled so the timer never fires it on its own, then run directly. Idling
        // the main looper before the asserts lets any work it posted to the main thread run.
        timeout.cancel();
        timeout.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_screen_info).getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
    }

    @Test
    public void aPageNotFinishedInTimeShowsTheErrorPanel() throws Exception {
        // With both providers off, the page loads without location.
        mLocations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        mLocations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        checkTimeout(open(), R.id.market_search_webview);
    }
}
