package de.gu.prigital.util.purchasing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import billingstub.BillingService;

/**
 * Helper for in-app billing: setup with the app's public key, inventory queries and the purchase
 * flow. It talks to the billing service stand-in {@link BillingService}. All listeners are called
 * on the main thread.
 */
public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_USER_CANCELLED = -1005;

    /** Thrown when an operation is started while another asynchronous one is running. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mSignatureBase64;
    private boolean mSetupDone;
    private boolean mDisposed;
    private String mAsyncOperation;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mSignatureBase64 = base64PublicKey;
    }

    /** Checks the public key and connects to the billing service; the listener gets the result. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (mDisposed || mSetupDone) throw new IllegalStateException("IAB helper is disposed of or already set up.");
        final IabResult result;
        if (mSignatureBase64 == null || mSignatureBase64.trim().isEmpty()) {
            result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Missing public key.");
        } else if (!isValidPublicKey(mSignatureBase64)) {
            result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Invalid public key.");
        } else {
            mSetupDone = true;
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !mDisposed) listener.onIabSetupFinished(result);
            }
        });
    }

    private static boolean isValidPublicKey(String base64Key) {
        try {
            byte[] encoded = Base64.decode(base64Key, Base64.DEFAULT);
            KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Queries the owned products (no product details). */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * Queries the owned products and, if querySkuDetails, the details of those and of moreItemSkus.
     * The catalogue has no subscriptions, so moreSubsSkus finds nothing.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        Inventory inv = new Inventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        try {
            for (String sku : BillingService.getPurchases()) {
                inv.addPurchase(new Purchase(sku));
                if (querySkuDetails) addDetails(inv, sku);
            }
            if (querySkuDetails && moreItemSkus != null) {
                for (String sku : moreItemSkus) addDetails(inv, sku);
            }
        } catch (IOException e) {
            inv = null;
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Error refreshing inventory: " + e.getMessage());
        }
        final Inventory finalInv = inv;
        final IabResult finalResult = result;
        post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (listener != null && !mDisposed) listener.onQueryInventoryFinished(finalResult, finalInv);
            }
        });
    }

    private static void addDetails(Inventory inv, String sku) throws IOException {
        BillingService.Product p = BillingService.getProduct(sku);
        if (p != null) inv.addSkuDetails(new SkuDetails(p.id, p.title, p.description, p.price));
    }

    /**
     * Starts the purchase flow for a product. It ends in {@link #handleActivityResult} with this
     * request code; the stand-in answers without a purchase, so the listener gets a failure.
     */
    public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
                                   OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        int response;
        try {
            response = BillingService.purchase(sku);
        } catch (IOException e) {
            response = BILLING_RESPONSE_RESULT_ERROR;
        }
        final Intent data = new Intent().putExtra("RESPONSE_CODE", response);
        post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, Activity.RESULT_CANCELED, data);
            }
        });
    }

    /**
     * Ends a running purchase flow with this request code. Returns true if the result was the
     * flow's (and so consumed), false if the caller should handle it. The billing service gives no
     * purchase data, so the flow always ends without a purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();
        int response = data == null ? IABHELPER_USER_CANCELLED : data.getIntExtra("RESPONSE_CODE", IABHELPER_USER_CANCELLED);
        if (response == BILLING_RESPONSE_RESULT_OK) {
            response = IABHELPER_BAD_RESPONSE; // OK without purchase data is no purchase
        }
        IabResult result = new IabResult(response, resultCode == Activity.RESULT_OK
                ? "Purchase failed: no purchase data." : "User canceled.");
        if (!mDisposed) listener.onIabPurchaseFinished(result, null);
        return true;
    }

    /** Releases the helper. Throws if an asynchronous operation is still running. */
    public void dispose() throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't dispose because an async operation (" + mAsyncOperation
                    + ") is in progress.");
        }
        mSetupDone = false;
        mDisposed = true;
        mPurchaseListener = null;
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up (or disposed of). Can't perform " + operation);
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    private void flagEndAsync() {
        mAsyncOperation = null;
    }
}
