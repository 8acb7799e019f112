/*
 * Guards each asynchronous operation with asyncInProgress: flagStartAsync sets it and throws if it
 * is already set, and flagEndAsync clears it. The inventory query posts its work to the
 * main-thread handler and clears the flag before checking disposed. The purchase flow stores the
 * listener and request code, asks InAppBillingService, and passes the answer straight to
 * handleActivityResult. That method uses the listener once and reports either success with the sku
 * or a user cancel.
 */
package com.obberio.antitheftalarm.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

/**
 * Talks to Google Play's in-app billing service: setup, the inventory of owned items and the
 * purchase flow. One asynchronous operation runs at a time; starting a second one throws
 * IabAsyncInProgressException. Results are delivered on the main thread.
 */
public class IabHelper {
    /**
     * Response codes carried in IabResult; the shown code produces only OK and user-cancel.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Extra key under which the bought sku travels from launchPurchaseFlow to
     * handleActivityResult.
     */
    static final String RESPONSE_SKU = "INAPP_PURCHASE_SKU";

    /**
     * Bound to the main looper, so posted inventory results run on the UI thread whichever thread
     * called.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    boolean disposed;
    boolean asyncInProgress;
    String asyncOperation = "";
    /**
     * Held between launch and result, so a result under another request code is declined.
     */
    int purchaseRequestCode;
    OnPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The public key would verify the signatures of Google Play's purchase data.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // The billing service is reachable at once, so setup finishes in this call.
        listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Throws before anything is posted when another operation is running, leaving that
        // operation's flag intact.
        flagStartAsync("refresh inventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before the disposed check, so even a disposed helper ends up
                // free.
                flagEndAsync();
                if (disposed) return;
                Inventory inventory = new Inventory();
                // Every sku is recorded as an in-app item.
                for (String sku : InAppBillingService.getPurchases()) {
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, sku));
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                        "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * Google Play's purchase page answers with an activity result under requestCode, which
     * handleActivityResult reads.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        // Set only after flagStartAsync succeeds, so a rejected launch does not overwrite the
        // pending purchase's code and listener.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        boolean bought = InAppBillingService.buy(sku);
        handleActivityResult(requestCode, bought ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                new Intent().putExtra(RESPONSE_SKU, sku));
    }

    /**
     * Returns false for a result that is not the answer to the pending purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // purchaseListener is null once a result was handled or after dispose, so a repeated
        // result is declined.
        if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
        OnPurchaseFinishedListener listener = purchaseListener;
        // Cleared, together with the async flag, before the callback, so the listener can start a
        // new purchase from inside it.
        purchaseListener = null;
        flagEndAsync();
        // A failed purchase or missing data reports user-cancel with a null purchase.
        if (resultCode == Activity.RESULT_OK && data != null) {
            listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                    new Purchase(ITEM_TYPE_INAPP, data.getStringExtra(RESPONSE_SKU)));
        } else {
            listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                    "User canceled."), null);
        }
        return true;
    }

    public void dispose() {
        // Pending inventory runs still clear their flag but skip the listener, and a pending
        // purchase's result is then declined by handleActivityResult.
        disposed = true;
        purchaseListener = null;
    }

    void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }
}
