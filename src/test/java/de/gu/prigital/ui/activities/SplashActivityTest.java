/*
 * Robolectric tests of the splash screen's start-up decisions and of the application's background
 * flag. One test serves a copied config with a raised forced-update version from a local
 * ContentServer, with the app pointed at it through a system property, and checks that the update
 * dialog blocks any navigation. Another lets the config request fail and expects the book list
 * after half a second. A third drives the background flag through onTrimMemory levels and a
 * started screen.
 */
package de.gu.prigital.ui.activities;

import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import contentstub.ContentServer;
import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.TestServer;
import de.gu.prigital.app.PrigitalApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void newerMinimumVersionShowsTheUpdateDialogAndNeverTheBookList() throws Exception {
        File data = mFolder.newFolder();
        // The stub config is copied into a temporary folder with only the forced-update version
        // raised from 3.4.0 to 3.5.0. replace matches the exact text, so different spacing in the
        // stub would leave the version unchanged.
        String config = new String(Files.readAllBytes(Paths.get("stubs/data/config.json")), StandardCharsets.UTF_8);
        Files.write(new File(data, "config.json").toPath(),
                config.replace("\"forcedUpdateVersionAndroid\":\"3.4.0\"", "\"forcedUpdateVersionAndroid\":\"3.5.0\"")
                        .getBytes(StandardCharsets.UTF_8));
        ContentServer newer = ContentServer.start(0, data);
        try {
            // The property is set before the activity is built, so the app's requests go to this
            // server.
            System.setProperty(PrigitalApplication.SERVER_SETTING, newer.baseUrl());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The dialog appears only after the config response arrives, so the test waits for it
            // instead of idling once.
            TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(splash.getString(R.string.force_update_title),
                    ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
            // Half a second is the delay after which a failed config opens the book list. The
            // dialog still showing and no activity started show that the update dialog holds
            // navigation back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.dialog_button).performClick();
            assertFalse(dialog.isShowing());
            assertTrue(splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            newer.stop();
        }
    }

    @Test
    public void failedConfigRequestStillOpensTheBookList() throws Exception {
        TestServer.start();
        BooksToScanActivityTest.pointAtClosedPort();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Real time passes here, so the config request can fail before the main looper's clock is
        // advanced.
        Thread.sleep(300);
        assertOpensBookListAfterHalfASecond(splash);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void hiddenUiCountsAsBackgroundUntilTheNextScreenStarts() throws Exception {
        TestServer.start();
        PrigitalApplication.setAppWasInBackground(false);
        // A running-low trim leaves the flag unset, while a UI-hidden trim sets it.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertFalse(PrigitalApplication.wasAppInBackground());
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(PrigitalApplication.wasAppInBackground());

        // Starting the next screen clears the flag again.
        Robolectric.buildActivity(BookChooserActivity.class).setup();
        assertFalse(PrigitalApplication.wasAppInBackground());
    }

    private static void assertOpensBookListAfterHalfASecond(SplashActivity splash) {
        // Advances the main looper's clock by 500 ms, then expects BooksToScanActivity to have
        // been started and the splash to be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BooksToScanActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
