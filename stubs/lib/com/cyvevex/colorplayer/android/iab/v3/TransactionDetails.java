/*
 * Plain stand-in for the in-app billing library, which can't be had here. It answers unpaid:
 * no key or setting makes a product paid; only a test's own call to
 * BillingProcessor.setPurchasedForTest can.
 */
package com.cyvevex.colorplayer.android.iab.v3;

/**
 * Has only these two fields, fewer than the library's class.
 */
public class TransactionDetails {
    public final String productId;
    public final PurchaseInfo purchaseInfo;

    TransactionDetails(String productId, PurchaseInfo purchaseInfo) {
        this.productId = productId;
        this.purchaseInfo = purchaseInfo;
    }
}
