/*
 * Tests the more screen and the screens behind its buttons: which activities the buttons start,
 * the tutorial, the shop web page with its timeout and retry, the imprint with download, cache and
 * bundled fallback, page tracking with its switch, and the interstitial ad driven by a stored
 * session counter. moreIntents() builds the more screen, clicks each button and collects the
 * started intents. open() picks the intent for a target class and builds that activity from it;
 * MarketSearchActivityTest opens its screen the same way. The imprint fallback test points the
 * server setting at a closed port and calls TestServer.start() in a finally block afterwards.
 */
package de.gu.prigital.ui.activities;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.TestServer;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.logic.model.ad.AdSettingsWrapper;

import static de.gu.prigital.ui.activities.MarketSearchActivityTest.checkTimeout;
import static de.gu.prigital.ui.activities.MarketSearchActivityTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreFunctionsActivityTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** Clicks every button of the "more" screen and returns the intents they send. */
    static List<Intent> moreIntents() {
        // Each click queues one started intent and getNextStartedActivity() takes it off the
        // queue, so the list holds one entry per button in child order.
        MoreFunctionsActivity more = Robolectric.buildActivity(MoreFunctionsActivity.class).setup().get();
        ViewGroup buttons = more.findViewById(R.id.more_buttons);
        List<Intent> intents = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).performClick();
            intents.add(shadowOf(more).getNextStartedActivity());
        }
        return intents;
    }

    /** Opens the screen with the intent its button on the "more" screen sends. */
    static <T extends BaseActivity> ActivityController<T> open(Class<T> target) {
        // The first intent whose component names the target class is used; with no match, the
        // AssertionError names the class.
        for (Intent intent : moreIntents()) {
            if (intent.getComponent().getClassName().equals(target.getName())) {
                return Robolectric.buildActivity(target, intent).setup();
            }
        }
        throw new AssertionError("no button for " + target);
    }

    @Test
    public void buttonsReachEveryFunction() {
        List<String> targets = new ArrayList<>();
        for (Intent intent : moreIntents()) {
            targets.add(intent.getComponent().getClassName());
        }
        // The expected list's order is the order of the buttons inside more_buttons.
        assertEquals(Stream.of(BooksToScanActivity.class, MyRecipesActivity.class, ShoppingListActivity.class,
                MarketSearchActivity.class, BookChooserActivity.class, TutorialActivity.class, ImprintActivity.class,
                DawandaActivity.class).map(Class::getName).collect(Collectors.toList()), targets);
    }

    @Test
    public void tutorialShowsTheHowToWithItsMark() {
        TutorialActivity tutorial = open(TutorialActivity.class).get();
        assertEquals(mApp.getString(R.string.tutorial_title),
                ((TextView) tutorial.findViewById(R.id.toolbar_title)).getText().toString());
        // The tutorial underlines its own menu button and leaves the more button's underline
        // invisible.
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.main_menu_button_tutorial_underline).getVisibility());
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.main_menu_button_more_underline).getVisibility());
    }

    @Test
    public void dawandaLoadsTheShopWithTimeoutAndRetry() throws Exception {
        DawandaActivity dawanda = open(DawandaActivity.class).get();
        assertEquals("https://de.dawanda.com/mkt/buecher", loaded(dawanda, R.id.webview));
        assertEquals(View.VISIBLE, dawanda.findViewById(R.id.main_menu_button_dawanda_underline).getVisibility());
        checkTimeout(dawanda, R.id.webview);
        ((WebView) dawanda.findViewById(R.id.webview)).loadUrl("about:blank");
        // After checkTimeout has shown the error panel, the about:blank load resets the last
        // loaded URL. The final assert therefore proves that retry loaded the shop page again and
        // swapped the panel back for the web view.
        dawanda.findViewById(R.id.empty_screen_info_button).performClick();
        assertEquals(View.GONE, dawanda.findViewById(R.id.empty_screen_info).getVisibility());
        assertEquals(View.VISIBLE, dawanda.findViewById(R.id.webview).getVisibility());
        assertEquals("https://de.dawanda.com/mkt/buecher", loaded(dawanda, R.id.webview));
    }

    private File imprintFile() {
        // The imprint screen saves the page under this name in the app's files directory and shows
        // it from there.
        return new File(mApp.getFilesDir(), "imprint.html");
    }

    /** Opens the imprint and returns the text of the file it shows. */
    private String showImprint() throws Exception {
        ImprintActivity imprint = open(ImprintActivity.class).get();
        // Loading is asynchronous, so the wait ends only once the web view has a URL. That URL
        // must be a file URL of the saved copy, with the spinner hidden.
        TestServer.waitFor(() -> loaded(imprint, R.id.imprint_webview) != null);
        assertEquals("file:///" + imprintFile().getPath(), loaded(imprint, R.id.imprint_webview));
        assertEquals(View.GONE, imprint.findViewById(R.id.progress_bar).getVisibility());
        return new String(Files.readAllBytes(imprintFile().toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void imprintFromTheServerIsCachedWithEntities() throws Exception {
        // In the saved copy, non-ASCII characters are written as HTML entities, and the last check
        // rejects any character above 0x7f.
        String imprint = showImprint();
        assertTrue(imprint, imprint.contains("Musterstra&szlig;e 1"));
        assertTrue(imprint, imprint.contains("&copy; Beispiel-Verlag. &Auml;nderungen"));
        assertTrue(imprint, imprint.contains("f&uuml;r den Inhalt"));
        assertFalse(imprint, imprint.matches("(?s).*[^\\x00-\\x7f].*"));
    }

    @Test
    public void imprintServerDownShowsTheCachedElseTheBundledImprint() throws Exception {
        // Binding port 0 and closing the socket yields a local port where nothing listens, so
        // every request to the server fails to connect.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(PrigitalApplication.SERVER_SETTING, "http://127.0.0.1:" + port);
        try {
            // A file saved by an earlier visit is shown unchanged when the download fails. Once it
            // is deleted, the bundled imprint string is written to the file and shown instead.
            try (FileOutputStream out = mApp.openFileOutput("imprint.html", Context.MODE_PRIVATE)) {
                out.write("cached".getBytes());
            }
            assertEquals("cached", showImprint());
            assertTrue(imprintFile().delete());
            assertEquals(mApp.getString(R.string.imprint), showImprint());
        } finally {
            // Running in finally, the restart happens even when an assert fails, so the remaining
            // tests get a running server again.
            TestServer.start();
        }
    }

    /**
     * Counts log lines under the tracking tag that exactly match one tracked page with the
     * platform and app name parameters; any other parameters or order do not count.
     */
    private static int tracked(String page) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Webtrekk")) {
            if (item.msg.equals("track page=" + page + " cp6=Android, cp1=" + RuntimeEnvironment.getApplication()
                    .getString(R.string.app_name))) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void everyPageIsTrackedUntilTrackingIsSwitchedOff() {
        open(MarketSearchActivity.class);
        assertEquals(1, tracked("SUPERMARKTFINDER"));
        ActivityController<ImprintActivity> imprint = open(ImprintActivity.class);
        assertEquals(1, tracked("IMPRESSUM"));
        // Bringing the imprint back to the foreground tracks the page a second time.
        imprint.pause().stop().restart().resume();
        assertEquals(2, tracked("IMPRESSUM"));

        TextView toggle = imprint.get().findViewById(R.id.tracking_toggle);
        assertEquals(mApp.getString(R.string.tracking_on), toggle.getText().toString());
        // The toggle switches tracking off for the whole app. Afterwards neither the resumed
        // imprint nor a newly opened finder adds a log line, and a newly opened imprint shows the
        // off label.
        toggle.performClick();
        assertFalse(PrigitalApplication.getTrackingEnabled());
        imprint.pause().stop().restart().resume();
        open(MarketSearchActivity.class);
        assertEquals(2, tracked("IMPRESSUM"));
        assertEquals(1, tracked("SUPERMARKTFINDER"));
        assertEquals(mApp.getString(R.string.tracking_off),
                ((TextView) open(ImprintActivity.class).get().findViewById(R.id.tracking_toggle)).getText().toString());
    }

    private static DialogFragment interstitial(BaseActivity activity) {
        // Looks the ad dialog up by its fragment tag; null means it is not shown.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("InterstitialDialogFragment");
    }

    /** The app goes to the background and comes back to the screen; returns the counter then. */
    private int backgroundAndBack(ActivityController<?> screen, int counter) throws Exception {
        // Trimming with TRIM_MEMORY_UI_HIDDEN reports that the app's UI went to the background
        // before the screen is resumed.
        mApp.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        screen.pause().stop().restart().resume();
        // The stored counter can change after the resume returns, so the helper waits for the
        // expected value before reading it.
        TestServer.waitFor(() -> counter() == counter);
        return counter();
    }

    private int counter() {
        // Reads the counter from the preferences named after the package, or -1 when it was never
        // written.
        return mApp.getSharedPreferences(mApp.getPackageName(), Context.MODE_PRIVATE)
                .getInt("pref.interstitial.counter", -1);
    }

    @Test
    public void interstitialShowsOncePerSessionWhenTheCounterSaysSo() throws Exception {
        ActivityController<MoreFunctionsActivity> screen = Robolectric.buildActivity(MoreFunctionsActivity.class).setup();
        BaseActivity activity = screen.get();
        TestServer.waitFor(() -> AdSettingsWrapper.getInstance() != null);
        assertNull(interstitial(activity));
        // the stand-in's interstitial interval is 3
        assertEquals(1, backgroundAndBack(screen, 1));
        assertEquals(2, backgroundAndBack(screen, 2));
        assertNull(interstitial(activity));
        // The third return wraps the counter from 2 to 0, and only then is the dialog shown; the
        // first two returns show none.
        assertEquals(0, backgroundAndBack(screen, 0));
        TestServer.waitFor(() -> interstitial(activity) != null);
        DialogFragment dialog = interstitial(activity);
        assertTrue(dialog.getDialog().isShowing());

        ImageView image = dialog.getView().findViewById(R.id.adImage);
        // The ad image loads in the background. Clicking it opens the test server's link page
        // through an ACTION_VIEW intent.
        TestServer.waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        image.performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(System.getProperty(PrigitalApplication.SERVER_SETTING) + "/files/link.html",
                link.getData().toString());
        // Closing removes the fragment, and a plain resume afterwards, without a background trim,
        // does not show the ad again.
        dialog.getView().findViewById(R.id.closeButton).performClick();
        TestServer.waitFor(() -> interstitial(activity) == null);
        assertNull(interstitial(activity));

        screen.pause().stop().restart().resume();
        assertNull(interstitial(activity));
    }
}
