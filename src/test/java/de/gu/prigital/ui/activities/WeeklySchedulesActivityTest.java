/*
 * Robolectric tests for the week-plan list screen and a single plan's screen, run against
 * TestServer and the purchases recorded through TestPurchases. Most tests first load the catalogue
 * with NetworkManager.getBooks. They then open WeeklySchedulesActivity with the book's local DAO
 * id and wait until its adapter is set and mInitialized is true. After that they click rows,
 * dialog buttons or menu items and check dialogs, toasts, started intents and the greenDAO rows.
 * The Stubs rule resets the server and the recorded purchases around each test, so tests do not
 * depend on each other's order.
 */
package de.gu.prigital.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import billingstub.TestPurchases;
import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.TestServer;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Book;
import de.gu.prigital.greendaomodels.BookDao;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.greendaomodels.RecipeDao;
import de.gu.prigital.greendaomodels.WeeklySchedule;
import de.gu.prigital.greendaomodels.WeeklyScheduleDao;
import de.gu.prigital.logic.NetworkManager;
import de.gu.prigital.networking.callbacks.IBooksCallback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Week plans: the list with its purchase paths (J42-J44, J49) and a plan's screen (J45-J48). */
@RunWith(RobolectricTestRunner.class)
public class WeeklySchedulesActivityTest {

    /** Before each test the stand-in server (and the setting at it); after it, no purchase. */
    static final class Stubs extends ExternalResource {
        @Override
        protected void before() throws Throwable {
            // Run before every test, so a test that pointed the setting at a dead port with
            // serverGone does not leave the next test offline.
            TestServer.start();
        }

        @Override
        protected void after() {
            // Without this, a purchase recorded by one test, such as stub_book_1, would make plans
            // look owned in later tests.
            TestPurchases.clearPurchases();
        }
    }

    @Rule
    public final Stubs mStubs = new Stubs();

    /** Points the setting at a port where nothing listens. */
    static void serverGone() throws Exception {
        // Port 0 lets the OS pick a free port. The socket is closed when the try block ends,
        // before the app connects, so requests to that port are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(PrigitalApplication.SERVER_SETTING, "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    /** The book as the catalogue overview stores it (details not yet loaded). */
    static Book loadOverview(int backendId) throws Exception {
        // A one-element array because the anonymous callback can only capture effectively final
        // locals. Both callbacks set it, so the wait also ends when loading fails.
        final boolean[] done = new boolean[1];
        NetworkManager.getBooks(new IBooksCallback() {
            public void onBooksLoaded(boolean wasUpdated) { done[0] = true; }
            public void onBooksLoadingFailure(int errorCode) { done[0] = true; }
        });
        TestServer.waitFor(() -> done[0]);
        // unique() gives null when no book has this backend id, so callers that call getId() on
        // the result fail with a NullPointerException.
        return PrigitalApplication.getDaoSession().getBookDao().queryBuilder()
                .where(BookDao.Properties.BackendId.eq(backendId)).unique();
    }

    static WeeklySchedule plan(String iapId) {
        return PrigitalApplication.getDaoSession().getWeeklyScheduleDao().queryBuilder()
                .where(WeeklyScheduleDao.Properties.InAppPurchaseId.eq(iapId)).unique();
    }

    static Recipe recipe(String backendId) {
        return PrigitalApplication.getDaoSession().getRecipeDao().queryBuilder()
                .where(RecipeDao.Properties.BackendId.eq(backendId)).unique();
    }

    static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.weekly_schedule_recycler_view);
        // Robolectric does not lay out views by itself, so without measure and layout the
        // RecyclerView has no children and getChildAt returns null. The 5000-pixel height leaves
        // room for the plan screen's rows up to index 3. A child index matches an adapter position
        // only because the list is never scrolled.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.getChildAt(position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private WeeklySchedulesActivity openList(int backendId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeeklySchedulesActivity.class)
                .putExtra("key.book.id", loadOverview(backendId).getId());
        WeeklySchedulesActivity activity = Robolectric.buildActivity(WeeklySchedulesActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.weekly_schedule_recycler_view);
        // Setup finishes asynchronously, so both the adapter and mInitialized must be present
        // before rows can be read.
        TestServer.waitFor(() -> list.getAdapter() != null && activity.mInitialized);
        return activity;
    }

    @Test
    public void listsPlansOfBookAndOffersScanOrBuyForUnownedPlan() throws Exception {
        WeeklySchedulesActivity activity = openList(1);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.weekly_schedule_recycler_view)).getAdapter().getItemCount());
        View row = row(activity, 0);
        assertEquals("Frühlings-Wochenplan", text(row, R.id.item_weekly_schedule_title));
        // The lock shows because no purchase is recorded and the plan has not been scanned.
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_weekly_schedule_lock).getVisibility());

        row.performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Frühlings-Wochenplan", text(dialog.getWindow().getDecorView(), R.id.dialog_title));
        assertEquals(activity.getString(R.string.weekly_schedule_not_owned), text(dialog.getWindow().getDecorView(), R.id.dialog_message));
        // The right button starts the store purchase. The billing flow answers without a purchase,
        // so the test expects the failure toast, nothing owned and no screen started.
        dialog.findViewById(R.id.right_button).performClick();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_in_app_purchase_purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(plan("stub_plan_1").getOwned());
        assertFalse(recipe("A-R1").getOwned());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The left button offers scanning instead and opens BooksToScanActivity.
        dialog.findViewById(R.id.left_button).performClick();
        assertEquals(BooksToScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensPlanOwnedByScanOrByBookPurchase() throws Exception {
        // Unlocked as scanning its page does: opens at once, no store asked.
        Intent opened = openScannedPlan(2, "stub_plan_2");
        assertEquals(WeeklyScheduleDetailActivity.class.getName(), opened.getComponent().getClassName());
        // getId() returns a Long, so it is cast to compare with the long extra. The detail screen
        // is addressed by the plan's local id.
        assertEquals((long) plan("stub_plan_2").getId(), opened.getLongExtra("key.weekly.schedule.id", -1));

        // Book 1 bought in the store: its plan is restored from the inventory and opens.
        TestPurchases.recordPurchase("stub_book_1");
        WeeklySchedulesActivity activity = openList(1);
        row(activity, 0).performClick();
        TestServer.waitFor(() -> plan("stub_plan_1").getOwned());
        assertTrue(plan("stub_plan_1").getVisible());
        assertEquals(WeeklyScheduleDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // An owned plan opens directly, without the not-owned dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noConnectionOffersRetryAndUnknownOrUnloadedBookShowsError() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeeklySchedulesActivity.class)
                .putExtra("key.book.id", openList(1).getIntent().getLongExtra("key.book.id", -1));
        // Book 2's overview is stored, but its details are never loaded because no list is opened
        // for it.
        long unloaded = loadOverview(2).getId();
        // Book 1 is current, so only the key fails: the retry dialog; with the server back, retry sets up.
        serverGone();
        WeeklySchedulesActivity failed = Robolectric.buildActivity(WeeklySchedulesActivity.class, intent).setup().get();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(failed.getString(R.string.general_error_connection), text(dialog.getWindow().getDecorView(), R.id.dialog_message));
        assertFalse(failed.mInitialized);
        // Book 2's details can't be loaded either.
        Robolectric.buildActivity(WeeklySchedulesActivity.class, new Intent(intent).putExtra("key.book.id", unloaded)).setup();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(failed.getString(R.string.general_error_connection), ShadowToast.getTextOfLatestToast());
        // The server is restarted before retry is pressed, so the retry can complete setup.
        TestServer.start();
        dialog.findViewById(R.id.left_button).performClick();
        TestServer.waitFor(() -> failed.mInitialized);
        assertTrue(failed.mInitialized);

        // No book has local id 999. The error toast is checked right after setup, without waiting.
        intent.putExtra("key.book.id", 999L);
        Robolectric.buildActivity(WeeklySchedulesActivity.class, intent).setup();
        assertEquals(failed.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the book's plan in the list, unlocked as scanning does (its recipes not): what starts. */
    private Intent openScannedPlan(int backendId, String iapId) throws Exception {
        WeeklySchedulesActivity list = openList(backendId);
        WeeklySchedule scanned = plan(iapId);
        scanned.setOwned(true);
        scanned.setVisible(true);
        // update() writes the flags back to the database so the list's click handler sees the plan
        // as owned. Its recipes stay unowned.
        scanned.update();
        row(list, 0).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    private WeeklyScheduleDetailActivity openPlan() throws Exception {
        // The intent that the list click produced for plan 1 is used directly to build the detail
        // screen.
        return Robolectric.buildActivity(WeeklyScheduleDetailActivity.class, openScannedPlan(1, "stub_plan_1")).setup().get();
    }

    @Test
    public void planShowsDaysAndMealsAndOpensMealRecipe() throws Exception {
        WeeklyScheduleDetailActivity activity = openPlan();
        assertEquals("Frühlings-Wochenplan", text(activity.getWindow().getDecorView(), R.id.toolbar_title));
        RecyclerView list = activity.findViewById(R.id.weekly_schedule_recycler_view);
        // Day headers and meal rows share the one list: row 0 is Monday's header and row 3 is a
        // dinner.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Montag", text(row(activity, 0), R.id.item_weekly_schedule_day_title));
        View meal = row(activity, 3);
        assertEquals("Bärlauch-Pasta mit Zitrone", text(meal, R.id.item_recipes_overview_recipe_title));
        assertEquals("Abendessen", text(meal, R.id.item_recipes_overview_book_name));

        row(activity, 2).performClick();
        // Clicking row 2 starts nothing, unlike the meal row below.
        assertNull(shadowOf(activity).getNextStartedActivity());
        meal.performClick();
        Intent recipe = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipeDetailActivity.class.getName(), recipe.getComponent().getClassName());
        // The recipe screen receives the recipe's backend id as a string, not its local id.
        assertEquals("A-R2", recipe.getStringExtra("key.recipe.id.backend"));

        Robolectric.buildActivity(WeeklyScheduleDetailActivity.class, new Intent(activity, WeeklyScheduleDetailActivity.class)
                .putExtra("key.weekly.schedule.id", 999L)).setup();
        assertEquals(activity.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addsPlanToShoppingListAndReloadsItsRecipes() throws Exception {
        WeeklyScheduleDetailActivity activity = openPlan();
        MenuItem add = ((Toolbar) activity.findViewById(R.id.toolbar_top)).getMenu().findItem(R.id.toolbar_icon_add_to_shopping_list);
        // getCreatedFromResId shows which drawable the icon came from. After the click, the icon
        // switches to the added-to-list drawable and both of the plan's recipes are flagged in the
        // shopping list.
        assertEquals(R.drawable.ico_addtolist, shadowOf(add.getIcon()).getCreatedFromResId());
        shadowOf(activity).clickMenuItem(R.id.toolbar_icon_add_to_shopping_list);
        assertEquals(R.drawable.ico_addedtolist, shadowOf(add.getIcon()).getCreatedFromResId());
        assertTrue(recipe("A-R1").getInShoppingList());
        assertTrue(recipe("A-R2").getInShoppingList());

        // Owning the plan through a scan does not make its recipes owned until they are reloaded.
        assertFalse(recipe("A-R1").getOwned());
        shadowOf(activity).clickMenuItem(R.id.toolbar_icon_reload_recipe);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.weekly_schedule_reload_title), text(dialog.getWindow().getDecorView(), R.id.dialog_title));
        // Confirming the reload dialog marks each recipe of the plan as owned and visible. B-R1,
        // from another book, may not exist at all, hence the null check. The progress bar is
        // hidden again.
        dialog.findViewById(R.id.left_button).performClick();
        for (String id : new String[] {"A-R1", "A-R2"}) {
            assertTrue(recipe(id).getOwned() && recipe(id).getVisible());
        }
        assertFalse(recipe("B-R1") != null && recipe("B-R1").getOwned());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }
}
