/*
 * Drives BooksToScanActivity and BookChooserActivity in Robolectric against the local content
 * server, covering what the book screens store, show, track and start. Most tests go through open
 * or openChooser, which build the screen through its lifecycle and wait until the progress bar is
 * gone, the sign that the book load has ended. Load errors are forced by pointing
 * PrigitalApplication.SERVER_SETTING at a port where nothing listens. Views inside the tabs are
 * reached through the pager's fragments, and lists get an explicit layout pass so that their cells
 * exist before they are clicked.
 */
package de.gu.prigital.ui.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.TestServer;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Book;
import de.gu.prigital.logic.model.BookItem;
import de.gu.prigital.ui.viewholder.BookViewHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * pointAtClosedPort is static and package-visible, so other tests in this package can also force a
 * failed load.
 */
@RunWith(RobolectricTestRunner.class)
public class BooksToScanActivityTest {

    @Before
    public void setUp() throws Exception {
        // Every test loads books, so the server must be up before any activity is built.
        TestServer.start();
        // the book preparation (scan issue) only starts here: its background part never runs
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
    }

    @Test
    public void bookListIsLoadedStoredAndShownOnTheAllTab() throws Exception {
        BooksToScanActivity activity = open();

        // open waited for the load, so both books are already stored.
        List<Book> books = PrigitalApplication.getDaoSession().getBookDao().loadAll();
        assertEquals(2, books.size());
        assertEquals("Frühlingsküche", books.get(0).getTitle());
        assertEquals("stub_book_2", books.get(1).getInAppPurchaseId());
        // no favourites yet: the list opens on "Alle", and "Favoriten" explains itself
        assertEquals(1, activity.mViewPager.getCurrentItem());
        assertEquals(2, list(activity, 1).getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.favorites_explanation), panelText(activity, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        // The page view is logged under the Webtrekk tag. tracked joins those messages so that a
        // whole tracking call can be matched.
        assertTrue(tracked().contains("track page=BUCHAUSWAHL cp6=Android, cp1=Mein Kochbuch"));
        // The scan entry of the main menu is underlined as the current screen. Tapping it with no
        // book chosen only toasts a hint.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_menu_button_scan_underline).getVisibility());
        activity.findViewById(R.id.main_menu_button_scan).performClick();
        assertEquals(activity.getString(R.string.scan_select_book), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coversFromFilesAreClosedAndNotReplacedByAnEarlierLoad() throws Exception {
        RecyclerView list = list(open(), 1);
        BookViewHolder holder = (BookViewHolder) list.getChildViewHolder(firstCell(list));
        ImageView cover = holder.itemView.findViewById(R.id.item_book_image);
        // A cover given as an absolute file path, so binding reads a local file instead of
        // downloading one.
        BookItem local = book(new File("stubs/data/files/covers/book-1.png").getAbsolutePath());
        // each bind closes the file it read (binds that leave one more open file are counted)
        int grew = 0;
        for (int i = 0; i < 10; i++) {
            // /proc/self/fd has one entry per open file descriptor of this process, so its length
            // before and after a bind shows whether the bind left a file open.
            int open = new File("/proc/self/fd").list().length;
            holder.bind(local, 0);
            grew += new File("/proc/self/fd").list().length > open ? 1 : 0;
        }
        // Up to 4 of the 10 binds may coincide with descriptors opened elsewhere in the process. A
        // bind that left its file open would make all 10 grow.
        assertTrue(grew < 5);

        // a server cover still loading when the holder is bound to a local one
        ImageLoader.getInstance().clearMemoryCache();
        // With the memory cache cleared, this server cover has to load asynchronously. The local
        // bind right after it must still be what the view shows when that load completes.
        holder.bind(book(TestServer.start().baseUrl() + "/files/covers/book-2.png"), 0);
        holder.bind(local, 0);
        Drawable shown = cover.getDrawable();
        // getLoadingUriForView returns null once no load is pending for the view. The drawable
        // must then still be the one the local bind set.
        TestServer.waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(cover) == null);
        assertSame(shown, cover.getDrawable());
    }

    /**
     * A BookItem whose Book has only an image URL, which is all that BookViewHolder.bind needs
     * here.
     */
    private static BookItem book(String imageUrl) {
        Book book = new Book();
        book.setImageUrl(imageUrl);
        return new BookItem(book);
    }

    @Test
    public void overlayShowsUntilClosed() throws Exception {
        BooksToScanActivity activity = open();
        ViewGroup overlay = activity.findViewById(R.id.overlay_first_appstart);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Child 1 of the overlay is the control that closes it. Closing also clears the
        // first-start flag, so the next screen built starts with the overlay hidden.
        overlay.getChildAt(1).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(PrigitalApplication.getFirstAppStart());
        assertEquals(View.GONE, open().findViewById(R.id.overlay_first_appstart).getVisibility());
    }

    @Test
    public void tabsAndSearchFollowTheFavourites() throws Exception {
        // The first open loads and stores the books so that book 1 can be marked as scanned. The
        // second open reads that timestamp and treats book 1 as a favourite.
        open();
        Book first = PrigitalApplication.getDaoSession().getBookDao().load(1L);
        first.setLastScannedTimestamp(System.currentTimeMillis());
        first.update();
        BooksToScanActivity activity = open();
        // with a favourite the list opens on "Favoriten", with the banner for 1-3 favourites
        assertEquals(0, activity.mViewPager.getCurrentItem());
        assertEquals(1, list(activity, 0).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page(activity, 0).findViewById(R.id.favorites_banner).getVisibility());

        // The only favourite does not match Suppen, so the favourites list empties and shows its
        // explanation rather than a no-results message.
        search(activity, 0, "Suppen");
        assertEquals(0, list(activity, 0).getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.favorites_explanation), panelText(activity, 0));

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        assertEquals(1, activity.mViewPager.getCurrentItem());
        // On Alle the same term matches the one soup book. Kuchen matches none and shows the
        // no-books text without a retry button, and an empty query brings both books back and
        // hides the panel.
        search(activity, 1, "Suppen");
        assertEquals(1, list(activity, 1).getAdapter().getItemCount());
        search(activity, 1, "Kuchen");
        assertEquals(0, list(activity, 1).getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.error_no_books_available), panelText(activity, 1));
        assertEquals(View.GONE, page(activity, 1).findViewById(R.id.empty_screen_info_button).getVisibility());
        search(activity, 1, "");
        assertEquals(2, list(activity, 1).getAdapter().getItemCount());
        assertEquals(View.GONE, page(activity, 1).findViewById(R.id.empty_screen_info).getVisibility());

        // a selected tab reloads from the database
        Book second = PrigitalApplication.getDaoSession().getBookDao().load(2L);
        second.setLastScannedTimestamp(System.currentTimeMillis());
        second.update();
        tabs.getTabAt(0).select();
        assertEquals(2, list(activity, 0).getAdapter().getItemCount());
    }

    @Test
    public void failedLoadShowsThePanelAndRetryReloads() throws Exception {
        // Nothing listens on the chosen port, so the first load fails. With no books stored, the
        // full-screen panel shows the connection error.
        pointAtClosedPort();
        BooksToScanActivity activity = open();
        View panel = activity.mEmptyScreenInfo;
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(activity.getString(R.string.general_error_connection),
                ((TextView) panel.findViewById(R.id.empty_screen_info_message)).getText().toString());

        // With the server running again, the panel's button retries the load, and waiting on the
        // progress bar catches the end of that retry.
        TestServer.start();
        panel.findViewById(R.id.empty_screen_info_button).performClick();
        TestServer.waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(2, list(activity, 1).getAdapter().getItemCount());

        // books cached: a failed load only toasts and keeps the list
        pointAtClosedPort();
        // The chooser handles a failed load the same way: the books stored by the retry stay
        // listed, and only a toast reports the failure.
        BookChooserActivity cached = openChooser(new Intent(activity, BookChooserActivity.class));
        assertEquals(View.GONE, cached.mEmptyScreenInfo.getVisibility());
        assertEquals(2, ((RecyclerView) cached.findViewById(R.id.books_recycler_view)).getAdapter().getItemCount());
        assertEquals(cached.getString(R.string.general_error_data_cached), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookTapAsksForTheCameraAndThenPreparesTheBook() throws Exception {
        BooksToScanActivity activity = open();
        // Tapping a book tracks it with its id and title and asks for the camera with request code
        // 1. No dialog appears when the permission is simply requested.
        firstCell(list(activity, 1)).performClick();
        assertTrue(tracked().contains("track page=BUCHAUSWAHL cp6=Android, cp1=Mein Kochbuch, cp2=1, cp3=Frühlingsküche"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(ShadowDialog.getLatestDialog());

        // a rationale first: its OK asks for the permission; a denial does nothing
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Kept to show that the second tap requests nothing. With a rationale due, the tap shows
        // the explanation dialog first, and only its button makes a new request.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        firstCell(list(activity, 1)).performClick();
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_camera_explanation_title),
                ((TextView) rationale.findViewById(R.id.dialog_title)).getText().toString());
        rationale.findViewById(R.id.dialog_button).performClick();
        assertFalse(rationale.isShowing());
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        // A denial leaves no progress dialog, so the book is not prepared.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // The permission is granted on the application as well as in the result passed in. The
        // progress dialog that then shows marks the start of the book preparation, whose
        // background part setUp keeps from running.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void recreatedScreenKeepsTheShownListAndTheChosenBook() throws Exception {
        // setup runs the lifecycle up to resume. recreate then destroys and rebuilds the activity
        // through the same controller, carrying its saved state across.
        ActivityController<BooksToScanActivity> controller = Robolectric.buildActivity(BooksToScanActivity.class).setup();
        loaded(controller.get());
        // the restored page resumes with no books; the finished load shows them
        PrigitalApplication.getDaoSession().getBookDao().deleteAll();
        BooksToScanActivity activity = loaded(controller.recreate().get());
        assertEquals(2, list(activity, 1).getAdapter().getItemCount());

        // a failed load with books shown only toasts
        pointAtClosedPort();
        activity = loaded(controller.recreate().get());
        assertEquals(View.GONE, activity.mEmptyScreenInfo.getVisibility());
        assertEquals(activity.getString(R.string.general_error_data_cached), ShadowToast.getTextOfLatestToast());

        // the permission granted after recreation prepares the chosen book
        firstCell(list(activity, 1)).performClick();
        // The book tapped before recreation is remembered, so the permission result delivered to
        // the new instance still has a book to prepare.
        activity = loaded(controller.recreate().get());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void bookChooserOpensThePlansOrThePurchaseOfABook() throws Exception {
        BooksToScanActivity books = open();
        // The weekly plan button starts the book chooser with its weekly plan underline. Choosing
        // a book there passes that book's id to WeeklySchedulesActivity.
        books.findViewById(R.id.main_menu_button_weekly_plan).performClick();
        BookChooserActivity plans = openChooser(shadowOf(books).getNextStartedActivity());
        assertEquals(View.VISIBLE, plans.findViewById(R.id.main_menu_button_weekly_plan_underline).getVisibility());
        firstCell(plans.findViewById(R.id.books_recycler_view)).performClick();
        Intent intent = shadowOf(plans).getNextStartedActivity();
        assertEquals(WeeklySchedulesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("key.book.id", 0));

        // as MyRecipesActivity.onBuyRecipesClick sends it
        BookChooserActivity buy = openChooser(new Intent(books, BookChooserActivity.class)
                .putExtra("key.mode", BookChooserActivity.Mode.BUY_BOOK.name()));
        // In BUY_BOOK mode the my-recipes entry is underlined. Searching Suppen leaves only book
        // 2, and tapping it opens BuyBookDetailActivity with its purchase id.
        assertEquals(View.VISIBLE, buy.findViewById(R.id.main_menu_button_my_recipes_underline).getVisibility());
        ((SearchView) buy.findViewById(R.id.books_search_view)).setQuery("Suppen", false);
        RecyclerView list = buy.findViewById(R.id.books_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        firstCell(list).performClick();
        intent = shadowOf(buy).getNextStartedActivity();
        assertEquals(BuyBookDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("stub_book_2", intent.getStringExtra("key_book_iap_id"));

        // The id is cleared on the entity the DAO hands back, with no update call. The next tap
        // then finds no purchase id, starts nothing and toasts the error.
        PrigitalApplication.getDaoSession().getBookDao().load(2L).setInAppPurchaseId(null);
        firstCell(list).performClick();
        assertNull(shadowOf(buy).getNextStartedActivity());
        assertEquals(buy.getString(R.string.error_in_app_purchase_book_no_id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnTheTaskRootAsksBeforeClosing() throws Exception {
        BooksToScanActivity activity = open();
        // On the task root Back asks first. The left button only dismisses the dialog, and the
        // right one finishes the activity.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Möchtest du Mein Kochbuch wirklich beenden?",
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.left_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        assertTrue(activity.isFinishing());

        // above another screen Back just leaves this one
        BooksToScanActivity above = open();
        // Once the activity is no longer the task root, Back finishes it at once and the number of
        // shown dialogs stays the same.
        shadowOf(above).setIsTaskRoot(false);
        int dialogs = ShadowDialog.getShownDialogs().size();
        above.onBackPressed();
        assertTrue(above.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    private static BooksToScanActivity open() throws InterruptedException {
        // setup takes the activity through create, start and resume, which starts the book load.
        // The progress bar going away marks that the load has ended, whether it succeeded or not.
        BooksToScanActivity activity = Robolectric.buildActivity(BooksToScanActivity.class).setup().get();
        TestServer.waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return activity;
    }

    private static BooksToScanActivity loaded(BooksToScanActivity activity) throws InterruptedException {
        // The same wait for an activity built elsewhere, such as one returned by recreate.
        TestServer.waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return activity;
    }

    private static BookChooserActivity openChooser(Intent intent) throws InterruptedException {
        // As open, but for the chooser started with the given intent, whose extras pick its mode.
        BookChooserActivity activity = Robolectric.buildActivity(BookChooserActivity.class, intent).setup().get();
        TestServer.waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return activity;
    }

    static void pointAtClosedPort() throws Exception {
        int port;
        // Binds a socket to a free port and closes it again, so nothing listens there and the
        // app's later requests to that address fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(PrigitalApplication.SERVER_SETTING, "http://127.0.0.1:" + port);
    }

    private static View page(BooksToScanActivity activity, int tab) {
        // Reads the view of the fragment the pager adapter returns for a position: 0 is Favoriten
        // and 1 is Alle.
        return ((FragmentPagerAdapter) activity.mViewPager.getAdapter()).getItem(tab).getView();
    }

    private static RecyclerView list(BooksToScanActivity activity, int tab) {
        return page(activity, tab).findViewById(R.id.books_recycler_view);
    }

    private static String panelText(BooksToScanActivity activity, int tab) {
        View panel = page(activity, tab).findViewById(R.id.empty_screen_info);
        // Because of this check, every panelText call also asserts that the empty panel is shown.
        assertEquals(View.VISIBLE, panel.getVisibility());
        return ((TextView) panel.findViewById(R.id.empty_screen_info_message)).getText().toString();
    }

    private static void search(BooksToScanActivity activity, int tab, String query) {
        ((SearchView) page(activity, tab).findViewById(R.id.books_search_view)).setQuery(query, false);
    }

    private static View firstCell(RecyclerView list) {
        // RecyclerView creates its cells only during layout, which these tests do not otherwise
        // run, so the list is measured and laid out at a fixed 720 by 1280 first. Child 0 is then
        // the first visible cell.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(0);
    }

    private static String tracked() {
        // Joins every message logged under the Webtrekk tag, one per line, so callers can look for
        // one tracking call with contains.
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Webtrekk")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }
}
