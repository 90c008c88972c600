/*
 * Plain stand-in for the in-app billing library, which can't be had here. It answers unpaid:
 * no key or setting makes a product paid; only a test's own call to
 * BillingProcessor.setPurchasedForTest can.
 */
package com.cyvevex.colorplayer.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    // The only product the app sells.
    private static final String KNOWN_PRODUCT_ID = "com.cyvevex.colorplayer.pro";
    // Error code given for a purchase that is not made: billing is unavailable.
    private static final int BILLING_UNAVAILABLE = 3;
    private static final Map<String, PurchaseInfo.PurchaseState> purchases = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IBillingHandler handler;
    private volatile boolean initialized;

    /**
     * Here initialization is only a posted callback and no billing service is bound, unlike in the
     * billing library.
     */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler billingHandler) {
        handler = billingHandler;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    initialized = true;
                    handler.onBillingInitialized();
                }
            }
        });
    }

    /** For tests only: the app never calls it. A null state means no purchase was made. */
    public static void setPurchasedForTest(String productId, PurchaseInfo.PurchaseState state) {
        synchronized (purchases) {
            purchases.put(productId, state);
        }
    }

    private static PurchaseInfo.PurchaseState stateOf(String productId) {
        synchronized (purchases) {
            return purchases.get(productId);
        }
    }

    private static boolean isPaid(String productId) {
        return stateOf(productId) == PurchaseInfo.PurchaseState.PurchasedSuccessfully;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void release() {
        handler = null;
        initialized = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public Object getPurchaseListingDetails(String productId) {
        return KNOWN_PRODUCT_ID.equals(productId) ? "product " + productId : null;
    }

    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        PurchaseInfo.PurchaseState state = stateOf(productId);
        return state == null ? null : new TransactionDetails(productId, new PurchaseInfo(state));
    }

    /**
     * Opens no purchase flow, unlike the library: it always returns true and later reports
     * onProductPurchased only for a product a test has set as paid, otherwise onBillingError with
     * 3.
     */
    public boolean purchase(Activity activity, final String productId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler == null) {
                    return;
                }
                if (isPaid(productId)) {
                    handler.onProductPurchased(productId, getPurchaseTransactionDetails(productId));
                } else {
                    handler.onBillingError(BILLING_UNAVAILABLE, null);
                }
            }
        });
        return true;
    }
}
