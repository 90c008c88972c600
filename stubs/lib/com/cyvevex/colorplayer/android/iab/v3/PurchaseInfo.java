/*
 * Plain stand-in for the in-app billing library, which can't be had here. It answers unpaid:
 * no key or setting makes a product paid; only a test's own call to
 * BillingProcessor.setPurchasedForTest can.
 */
package com.cyvevex.colorplayer.android.iab.v3;

public class PurchaseInfo {

    public enum PurchaseState {
        PurchasedSuccessfully, Canceled, Refunded, SubscriptionExpired
    }

    public static class ResponseData {
        public PurchaseState purchaseState;
    }

    private final PurchaseState purchaseState;

    /**
     * Holds the state directly, whereas the library's class parses it from response data.
     */
    PurchaseInfo(PurchaseState purchaseState) {
        this.purchaseState = purchaseState;
    }

    public ResponseData parseResponseData() {
        ResponseData data = new ResponseData();
        data.purchaseState = purchaseState;
        return data;
    }
}
