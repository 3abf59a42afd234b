// Stand-in for Google Play's billing client (served only as an AAR that talks to Google Play on a device).
// There is no Google Play here and nobody pays: every subscription product asked for is listed with the one
// offer and price below, a purchase flow ends as cancelled by the user, and the client holds no purchase
// unless a test's own call to addPurchase puts one there. Callbacks arrive on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    static final String OFFER_TOKEN = "stand-in-monthly-offer";
    static final String FORMATTED_PRICE = "€4.99";

    /**
     * Static and never cleared, so purchases outlive any client and later clients' queries return
     * them; only the latest client hears addPurchase.
     */
    private static final List<Purchase> purchases = new ArrayList<>();
    private static BillingClient latest;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        latest = this;
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    /** For tests only: a subscription bought outside the app, delivered as a purchase update. */
    public static void addPurchase(String productId) {
        Purchase purchase = new Purchase(productId, "token-" + (purchases.size() + 1));
        purchases.add(purchase);
        List<Purchase> delivered = new ArrayList<>();
        delivered.add(purchase);
        if (latest != null) post(() -> latest.listener.onPurchasesUpdated(ok(), delivered));
    }

    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener stateListener) {
        // Ready at once and never disconnected here; the real client connects asynchronously and
        // may call onBillingServiceDisconnected.
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(ok()));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            if (ProductType.SUBS.equals(product.productType))
                found.add(new ProductDetails(OFFER_TOKEN, FORMATTED_PRICE));
        }
        post(() -> responseListener.onProductDetailsResponse(ok(), new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> held = ProductType.SUBS.equals(params.productType)
                ? new ArrayList<>(purchases) : new ArrayList<>();
        post(() -> responseListener.onQueryPurchasesResponse(ok(), held));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        post(() -> listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "Nobody pays here."), null));
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) purchase.acknowledge();
        }
        post(() -> responseListener.onAcknowledgePurchaseResponse(ok()));
    }

    private static BillingResult ok() { return new BillingResult(BillingResponseCode.OK, ""); }

    private static void post(Runnable callback) { new Handler(Looper.getMainLooper()).post(callback); }

    public @interface BillingResponseCode {
        int OK = 0, USER_CANCELED = 1, ITEM_ALREADY_OWNED = 7;
    }

    public @interface ProductType {
        String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

        public Builder enableAutoServiceReconnection() { return this; }

        /**
         * No checks here; the real build throws when no listener is set or pending purchases are
         * not enabled.
         */
        public BillingClient build() { return new BillingClient(listener); }
    }
}
