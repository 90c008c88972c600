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

import java.util.HashSet;
import java.util.Set;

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
    private static final Set<String> paidProducts = new HashSet<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IBillingHandler handler;
    private volatile boolean initialized;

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

    /** For tests only: the app never calls it. */
    public static void setPurchasedForTest(String productId, boolean paid) {
        synchronized (paidProducts) {
            if (paid) {
                paidProducts.add(productId);
            } else {
                paidProducts.remove(productId);
            }
        }
    }

    private static boolean isPaid(String productId) {
        synchronized (paidProducts) {
            return paidProducts.contains(productId);
        }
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
        if (!isPaid(productId)) {
            return null;
        }
        return new TransactionDetails(productId,
                new PurchaseInfo(PurchaseInfo.PurchaseState.PurchasedSuccessfully));
    }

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
