/*
 * Drives the book purchase screen under Robolectric through these outcomes: a product shown with a
 * buy that ends without a purchase, restore with and without a recorded purchase, the empty panel
 * for an unknown product or an unreachable server, and restore failing when the book or its
 * details are missing. Each test opens the screen through open(), which waits until either the
 * detail container or the empty panel is visible. It then clicks the buy or restore button, found
 * by position, and waits for the resulting toast or dialog. Purchases are recorded through
 * TestPurchases and the server is switched off and on between steps, so the order of steps inside
 * a test matters.
 */
package de.gu.prigital.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import billingstub.TestPurchases;
import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.TestServer;
import de.gu.prigital.logic.NetworkManager;
import de.gu.prigital.networking.callbacks.IBookCallback;

import static de.gu.prigital.ui.activities.WeeklySchedulesActivityTest.*;
import static org.junit.Assert.*;

/** The book purchase screen (J50-J53) with the purchase setup it rests on (J49). */
@RunWith(RobolectricTestRunner.class)
public class BuyBookDetailActivityTest {

    /**
     * The field is public because JUnit only applies rules declared on public fields.
     */
    @Rule
    public final Stubs mStubs = new Stubs();

    /** The screen as the book chooser opens it, once purchasing has answered. */
    private static BuyBookDetailActivity open(String iapId) throws Exception {
        // The screen reads the product id from the key_book_iap_id extra, the same extra the
        // online search row sends in MyRecipesActivityTest.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyBookDetailActivity.class)
                .putExtra("key_book_iap_id", iapId);
        BuyBookDetailActivity activity = Robolectric.buildActivity(BuyBookDetailActivity.class, intent).setup().get();
        // setup() returns before the product details arrive, so the wait ends on whichever outcome
        // becomes visible first; without it the asserts could see neither the details nor the
        // panel.
        TestServer.waitFor(() -> shown(activity, R.id.buy_recipes_detail_container) || shown(activity, R.id.empty_screen_info));
        return activity;
    }

    private static boolean shown(BuyBookDetailActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Finds the buttons by position, not id: with buy true it is the fourth child of the detail
     * container, otherwise the second child of that container's parent, which the tests click to
     * restore. Any layout change that moves these children breaks every test that clicks them.
     */
    private static View button(BuyBookDetailActivity activity, boolean buy) {
        ViewGroup container = activity.findViewById(R.id.buy_recipes_detail_container);
        return buy ? container.getChildAt(3) : ((ViewGroup) container.getParent()).getChildAt(1);
    }

    @Test
    public void showsBookProductAndBuyEndsWithoutPurchase() throws Exception {
        BuyBookDetailActivity activity = open("stub_book_1");
        View screen = activity.getWindow().getDecorView();
        assertEquals("Frühlingsküche", text(screen, R.id.buy_recipes_detail_title));
        assertEquals("4,99 €", text(screen, R.id.buy_recipes_detail_price));
        assertTrue(text(screen, R.id.buy_recipes_detail_description).startsWith("Alle Rezepte des Buchs „Frühlingsküche“"));
        assertFalse(shown(activity, R.id.empty_screen_info));

        // With no purchase completed, a click on buy ends in the purchase-failed toast and opens
        // no dialog.
        button(activity, true).performClick();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_in_app_purchase_purchase_failed), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void restoreUnlocksTheBookOnlyWhenBought() throws Exception {
        // Book 2's details are loaded too, so the final checks can show that its recipe B-R1 and
        // plan stub_plan_2 stay locked while book 1 is unlocked. The failure callback also sets
        // done, so a failed load does not keep the wait running.
        loadOverview(1);
        final boolean[] done = new boolean[1];
        NetworkManager.getBookDetails(2, new IBookCallback() {
            public void onBookDetailLoaded(boolean wasUpdated) { done[0] = true; }
            public void onBookDetailLoadingFailure(int errorCode) { done[0] = true; }
        });
        TestServer.waitFor(() -> done[0]);
        BuyBookDetailActivity activity = open("stub_book_1");

        // Without a recorded purchase, restore shows only the not-owned dialog and stores no
        // recipe.
        button(activity, false).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.my_recipes_buy_book_not_owned), text(dialog.getWindow().getDecorView(), R.id.dialog_message));
        assertNull(recipe("A-R1"));

        // Once the purchase is recorded, the same button unlocks book 1. Its recipes A-R1 and A-R2
        // and its plan stub_plan_1 become owned and visible, and the spinner is hidden again.
        TestPurchases.recordPurchase("stub_book_1");
        button(activity, false).performClick();
        TestServer.waitFor(() -> "Die Rezepte wurden gespeichert.".equals(ShadowToast.getTextOfLatestToast()));
        for (String id : new String[] {"A-R1", "A-R2"}) {
            assertTrue(recipe(id).getOwned() && recipe(id).getVisible());
        }
        assertTrue(plan("stub_plan_1").getOwned() && plan("stub_plan_1").getVisible());
        assertFalse(recipe("B-R1").getOwned() || plan("stub_plan_2").getOwned());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void emptyPanelWithRetryWhenSetupFailsOrProductUnknown() throws Exception {
        // An id the purchase setup does not know leads to the no-product message in the empty
        // panel.
        BuyBookDetailActivity activity = open("stub_book_9");
        assertEquals(activity.getString(R.string.error_in_app_purchase_request_details_no_product),
                text(activity.getWindow().getDecorView(), R.id.empty_screen_info_message));

        // With the server gone, a known id gives the connection error. After the restart, the
        // retry button reloads and replaces the panel with the details of book 2.
        serverGone();
        BuyBookDetailActivity failed = open("stub_book_2");
        assertEquals(activity.getString(R.string.general_error_connection),
                text(failed.getWindow().getDecorView(), R.id.empty_screen_info_message));
        TestServer.start();
        failed.findViewById(R.id.empty_screen_info_button).performClick();
        TestServer.waitFor(() -> shown(failed, R.id.buy_recipes_detail_container));
        assertEquals("Suppen & Eintöpfe", text(failed.getWindow().getDecorView(), R.id.buy_recipes_detail_title));
        assertFalse(shown(failed, R.id.empty_screen_info));

        // An intent without the book id extra yields only the general error toast.
        Robolectric.buildActivity(BuyBookDetailActivity.class, new Intent(activity, BuyBookDetailActivity.class)).setup();
        assertEquals(activity.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreOfBoughtBookFailsWithoutItsBookOrDetails() throws Exception {
        // A recorded purchase alone is not enough: before any book overview is loaded, restore
        // fails with the book-not-available toast.
        TestPurchases.recordPurchase("stub_book_1");
        BuyBookDetailActivity activity = open("stub_book_1");
        button(activity, false).performClick();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_book_not_available), ShadowToast.getTextOfLatestToast());

        // With book 1's overview loaded but the server gone, loading its recipes fails with a
        // dialog, the spinner is hidden again and no recipe is stored.
        loadOverview(1);
        serverGone();
        button(activity, false).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.my_recipes_buy_loading_recipes_fail),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertNull(recipe("A-R1"));
    }
}
