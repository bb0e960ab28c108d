/*
 * Robolectric tests of preparing a book for scanning, running the scanner on a stored camera frame
 * and using the result buttons. prepare follows the user's path: it grants the camera permission,
 * picks a book in BooksToScanActivity, waits for the progress dialog to close and returns the
 * intent that opens ScanActivity. scan hands an image file to the CraftAR SDK as the camera frame
 * and starts that intent. click and buttonTitles press or read the result buttons.
 * ScanContentScreensTest reuses prepare, scan, click and text.
 */
package de.gu.prigital.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.craftar.CraftARSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.TestServer;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Book;
import de.gu.prigital.greendaomodels.BookDao;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.greendaomodels.RecipeDao;
import de.gu.prigital.greendaomodels.WeeklySchedule;
import de.gu.prigital.logic.RecipeProvider;
import de.gu.prigital.logic.model.BookItem;
import de.gu.prigital.ui.adapter.BaseRecyclerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Preparing a book, scanning its pages and the result buttons (B05, J07-J17). */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Before
    public void setUp() throws Exception {
        // TestServer is started before each test, and later checks compare URLs against its base
        // URL.
        TestServer.start();
    }

    static Intent prepare(int backendId) throws Exception {
        // This is a plain preparation, using the book's stored collection address and no cancel.
        return prepare(backendId, null, false);
    }

    /**
     * Picks the book in the list of all books, as the user does, its collection's address changed
     * unless null, and cancels the progress dialog after a second if asked; returns the intent that
     * opens the scanner once the preparation has ended.
     */
    private static Intent prepare(int backendId, String arDataSource, boolean cancel) throws Exception {
        // Granting CAMERA up front means no permission request stands between the click and the
        // preparation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BooksToScanActivity books = Robolectric.buildActivity(BooksToScanActivity.class).setup().get();
        // Page 1 of the books pager holds the list of all books, reached through that fragment's
        // view.
        RecyclerView list = ((FragmentPagerAdapter) books.mViewPagerAdapter).getItem(1).getView()
                .findViewById(R.id.books_recycler_view);
        // The list fills in the background, and waiting for two items lets the loop below see both
        // books.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);
        List<BookItem> items = ((BaseRecyclerAdapter<BookItem>) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            Book book = items.get(i).getBook();
            // Every book with this backend id is clicked; if none matches, nothing starts and the
            // method returns null.
            if (book.getBackendId() == backendId) {
                if (arDataSource != null) {
                    // The changed address is saved before the click, so the preparation started by
                    // the click reads it.
                    book.setArDataSource(arDataSource);
                    book.update();
                }
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        if (cancel) {
            // The one-second sleep lets the preparation get under way before its dialog is
            // cancelled.
            Thread.sleep(1000);
            ShadowDialog.getLatestDialog().cancel();
        }
        // The test waits until the latest dialog has closed, whether the preparation ended, failed
        // or was cancelled; in the last two cases no activity starts and the result is null.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return shadowOf(books).getNextStartedActivity();
    }

    /** Opens the scanner with the given image (under stubs/data/files) in front of the camera. */
    static ScanActivity scan(Intent intent, String image) {
        // A null image gives the SDK no frame at all, which the camera failure test relies on.
        CraftARSDK.setCameraFrame(image == null ? null : new File("stubs/data/files/" + image + ".png"));
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        // Idling the main looper runs the work posted during setup, so the result buttons are in
        // place when the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks the result button with this title; returns the intent it started, if any. */
    static Intent click(ScanActivity activity, String title) {
        ViewGroup container = activity.findViewById(R.id.scan_result_buttons_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            // Every button with a matching title is clicked; with no match nothing starts and the
            // method returns null.
            if (title.equals(text(container.getChildAt(i).findViewById(R.id.item_scan_activity_button_title)))) {
                container.getChildAt(i).performClick();
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of all visible text views under the view, one per line. */
    static String text(View view) {
        // A hidden view contributes an empty string, even if its children are visible.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        // The loop condition gives a view that is neither visible text nor a group an empty
        // string. A newline goes only before a non-empty text that follows earlier text, so
        // children "A", "" and "B" give "A\nB".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            texts.append(texts.length() > 0 && !text.isEmpty() ? "\n" : "").append(text);
        }
        return texts.toString();
    }

    static String buttonTitles(ScanActivity activity) {
        LinearLayout container = activity.findViewById(R.id.scan_result_buttons_container);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Each title is followed by '|', so the string ends in '|' and an empty container
            // gives "".
            titles.append(((TextView) container.getChildAt(i).findViewById(R.id.item_scan_activity_button_title)).getText()).append('|');
        }
        return titles.toString();
    }

    private static Recipe recipe(String backendId) {
        // greenDAO's unique() returns the single recipe with this backend id, or null if there is
        // none.
        return PrigitalApplication.getDaoSession().getRecipeDao().queryBuilder()
                .where(RecipeDao.Properties.BackendId.eq(backendId)).unique();
    }

    @Test
    public void preparedBookShowsButtonsOfScannedPage() throws Exception {
        Intent intent = prepare(1);
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        // The scanner intent carries the book's backend id under key.book.backend.id, and the
        // default of -1 would show it was absent.
        assertEquals(1, intent.getIntExtra("key.book.backend.id", -1));
        ScanActivity activity = scan(intent, "pages/book1-page12");
        // All titles appear in layout order, each followed by '|'.
        assertEquals("Rezept speichern|Im Kalender eintragen|Rezept teilen|Video ansehen|Mehr erfahren|",
                buttonTitles(activity));
        // The scan hint is hidden once a page has been recognized.
        assertEquals(View.GONE, activity.findViewById(R.id.scan_info).getVisibility());
        Book book = PrigitalApplication.getDaoSession().getBookDao().queryBuilder()
                .where(BookDao.Properties.BackendId.eq(1)).unique();
        // After preparing and scanning, both the scan time and the details edit time are set.
        assertTrue(book.getLastScannedTimestamp() > 0);
        assertTrue(book.getLastEditedDetailsTimestamp() > 0);
    }

    @Test
    public void saveRecipeButtonStoresRecipeInMyRecipes() throws Exception {
        Intent intent = prepare(2);
        ScanActivity activity = scan(intent, "pages/book2-page08");
        // Before saving, the recipe exists but is not owned.
        assertFalse(recipe("B-R1").getOwned());
        click(activity, "Rezeptidee speichern");
        // Saving sets both owned and visible.
        assertTrue(recipe("B-R1").getOwned() && recipe("B-R1").getVisible());
        assertEquals("„Kürbissuppe mit Ingwer“ wurde in „Meine Rezepte“ gespeichert.", ShadowToast.getTextOfLatestToast());
        // The first button's title changes to Gespeichert after the save.
        assertTrue(buttonTitles(activity).startsWith("Gespeichert|"));
        // This single recipe is the only one that is now owned and visible.
        assertEquals(1, RecipeProvider.getInstance().loadAllOwnedVisibleRecipes().size());
        // Scanning the page again says the recipe is already saved.
        assertTrue(buttonTitles(scan(intent, "pages/book2-page08")).startsWith("Bereits gespeichert|"));
    }

    @Test
    public void calendarButtonOpensEventEditor() throws Exception {
        // The calendar button builds an edit intent for a calendar event, with the recipe title
        // and a description made of the book name, the title, the ingredients and the steps.
        Intent event = click(scan(prepare(1), "pages/book1-page12"), "Im Kalender eintragen");
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("Spargelsalat mit Erdbeeren", event.getStringExtra("title"));
        String description = event.getStringExtra("description");
        assertTrue(description, description.startsWith("Frühlingsküche\nSpargelsalat mit Erdbeeren\n\nZutaten:\n"));
        assertTrue(description, description.contains("Erdbeeren waschen"));
    }

    @Test
    public void shareButtonsShareTextOrRecipe() throws Exception {
        // Book 1's page carries share data, so the shared text is its prepared sentence and not
        // the recipe.
        Intent chooser = click(scan(prepare(1), "pages/book1-page12"), "Rezept teilen");
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Spargelsalat mit Erdbeeren", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Probier mal den Spargelsalat mit Erdbeeren aus der Frühlingsküche!", share.getStringExtra(Intent.EXTRA_TEXT));
        // Without share data the button shares the recipe.
        share = click(scan(prepare(2), "pages/book2-page08"), "Rezept teilen").getParcelableExtra(Intent.EXTRA_INTENT);
        // Book 2's page has no share data, so the subject and the text come from the recipe
        // itself.
        assertEquals("Kürbissuppe mit Ingwer", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Zutaten:"));
    }

    @Test
    public void urlButtonOpensLink() throws Exception {
        Intent view = click(scan(prepare(1), "pages/book1-page12"), "Mehr erfahren");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link is resolved against the test server's base URL.
        assertEquals(TestServer.start().baseUrl() + "/files/link.html", view.getDataString());
    }

    @Test
    public void weekPlanButtonStoresPlanAndItsRecipes() throws Exception {
        // Page 20 of book 1 carries a week plan, and saving it also stores its two recipes as
        // owned and visible.
        click(scan(prepare(1), "pages/book1-page20"), "Wochenplan");
        WeeklySchedule plan = PrigitalApplication.getDaoSession().getWeeklyScheduleDao().loadAll().get(0);
        assertTrue(plan.getOwned() && plan.getVisible());
        assertTrue(recipe("A-R1").getOwned() && recipe("A-R1").getVisible());
        assertTrue(recipe("A-R2").getOwned() && recipe("A-R2").getVisible());
        assertEquals("Der Wochenplan „Frühlings-Wochenplan“ wurde gespeichert.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownPageMissingBookAndCameraFailure() throws Exception {
        Intent intent = prepare(1);
        // A cover image is no recognized page, so no buttons appear and the hint stays visible.
        ScanActivity activity = scan(intent, "covers/book-2");
        assertEquals("", buttonTitles(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scan_info).getVisibility());

        // With no camera frame, the scanner reports that the camera could not be opened.
        scan(intent, null);
        assertEquals("Die Kamera konnte nicht geöffnet werden.", ShadowToast.getTextOfLatestToast());

        // An intent with book id 99, which no book has, makes the scanner finish with the general
        // error.
        activity = scan(new Intent().putExtra("key.book.backend.id", 99), "pages/book1-page12");
        assertTrue(activity.isFinishing());
        assertEquals("Es ist ein Fehler aufgetreten.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preparationWithoutCollectionEndsInToast() throws Exception {
        // An empty collection address ends the preparation without an intent, and both edit
        // timestamps stay at -1.
        assertEquals(null, prepare(2, "", false));
        assertEquals("Für dieses Buch gibt es keine Daten für die Bilderkennung.", ShadowToast.getTextOfLatestToast());
        Book book = PrigitalApplication.getDaoSession().getBookDao().queryBuilder()
                .where(BookDao.Properties.BackendId.eq(2)).unique();
        assertEquals(-1, book.getLastEditedOverviewTimestamp());
        assertEquals(-1, book.getLastEditedDetailsTimestamp());

        // A zip that the test server does not have ends in the download error.
        assertEquals(null, prepare(2, TestServer.start().baseUrl() + "/collections/none.zip", false));
        assertEquals("Die Daten für die Bilderkennung konnten nicht heruntergeladen werden.", ShadowToast.getTextOfLatestToast());
        // The progress dialog is closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A download that breaks off leaves no part of the file to be taken as the collection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // A one-shot server on a free loopback port reads the request headers, then announces 9000
        // bytes but sends only the two bytes "PK" and closes the connection.
        new Thread(() -> {
            try (Socket client = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // An empty line marks the end of the HTTP headers.
                while (!request.readLine().isEmpty()) {
                    // the request's headers
                }
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 9000\r\n\r\nPK".getBytes());
            } catch (IOException ignored) {
            }
        }).start();
        assertEquals(null, prepare(2, "http://127.0.0.1:" + server.getLocalPort() + "/book2.zip", false));
        // The listening socket is closed once the preparation has given up.
        server.close();
        assertEquals("Die Daten für die Bilderkennung konnten nicht heruntergeladen werden.", ShadowToast.getTextOfLatestToast());
        // No file whose name starts with collection_ remains in the files directory, so nothing
        // from the broken download is kept.
        assertEquals(0, RuntimeEnvironment.getApplication().getFilesDir().list((dir, name) -> name.startsWith("collection_")).length);
    }

    @Test
    public void cancelledPreparationStopsAndReleasesWakeLock() throws Exception {
        // The cancel reaches the wait loop; left running, it would still store the book's details
        // and sleep a second more before the wake lock could go.
        assertEquals(null, prepare(1, null, true));
        // Half a second lets the cancelled work stop, and idling then runs its posted tasks, after
        // which the wake lock must no longer be held.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
