// Stand-in for Google Play Billing, a billing service that is not rebuilt here. As the library
// does, it answers each call later on the main thread. Setup answers OK;
// the account owns nothing and a purchase flow ends unpaid (USER_CANCELED). Only a test's own call
// to ownForTest or sellForTest makes it own an item or complete the next purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int DEVELOPER_ERROR = 5;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean sells;

    private final PurchasesUpdatedListener listener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the account owns the item, bought and acknowledged earlier. */
    public static synchronized void ownForTest(String sku) {
        Purchase purchase = new Purchase(sku, UUID.randomUUID().toString());
        purchase.acknowledged = true;
        owned.add(purchase);
    }

    /** For tests only: whether a purchase flow completes (paid) or ends unpaid. */
    public static synchronized void sellForTest(boolean paid) {
        sells = paid;
    }

    /** For tests only: back to owning nothing and selling nothing. */
    public static synchronized void resetForTest() {
        owned.clear();
        sells = false;
    }

    /**
     * The context is ignored here; Play Billing keeps it to reach the Play Store's billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainThread.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(owned);
        }
        mainThread.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    /**
     * Every requested sku gets details here; Play Billing returns details only for products set up
     * for the app.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        mainThread.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    /**
     * The activity is ignored and an owned sku is sold again; Play Billing shows its purchase
     * screen and reports ITEM_ALREADY_OWNED for an item already owned.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (sells) {
                purchase = new Purchase(params.skuDetails.getSku(), UUID.randomUUID().toString());
                owned.add(purchase);
            }
        }
        if (purchase == null) {
            mainThread.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Unpaid"), null));
        } else {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            mainThread.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                }
            }
        }
        mainThread.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "")));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without a listener or enablePendingPurchases(); Play Billing's build() throws in
         * either case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
