/*
 * Keeps one Play Billing connection for a single monthly subscription product and reports
 * subscription state, price and errors to one listener on the main thread. refresh() connects if
 * needed, then loads product details and queries owned subscriptions. Both answers, along with
 * purchase updates from the billing flow, end in handle() or notifyChanged(). handle() writes the
 * active flag into Monetization preferences and notifyChanged() reads it back from there, so the
 * stored flag, not a field, is the shared record of the subscription. subscribe() needs product
 * details cached by an earlier refresh().
 */
package com.syrorex.mygame_ai.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;

public final class BillingManager {
    private static final String TAG = "Billing";
    /**
     * Created lazily by get() and holding the application context, so it can outlive any activity.
     */
    private static BillingManager instance;
    private final Context app;
    private final BillingClient client;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Listener listener;
    /**
     * Cached subscription details. Null until a product query succeeds, and never cleared after
     * that.
     */
    private ProductDetails product;

    private BillingManager(Context context) {
        app = context;
        client = BillingClient.newBuilder(context)
                .setListener(this::onPurchases)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .build();
    }

    /**
     * Synchronized so two threads calling at once still build only one client. Later calls ignore
     * their context argument.
     */
    public static synchronized BillingManager get(Context context) {
        if (instance == null) instance = new BillingManager(context.getApplicationContext());
        return instance;
    }

    /**
     * Only one listener is held. Passing null stops notifications, because notifyChanged() returns
     * early without a target.
     */
    public void setListener(@Nullable Listener next) {
        listener = next;
    }

    /**
     * Can be called repeatedly. When already connected it queries directly; otherwise it connects
     * first and queries only after a successful setup. A failed setup sends its debug message to
     * the listener as an error.
     */
    public void refresh() {
        if (client.isReady()) {
            loadProduct();
            queryPurchases();
            return;
        }
        try {
            client.startConnection(new BillingClientStateListener() {
                @Override public void onBillingSetupFinished(@NonNull BillingResult result) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        loadProduct();
                        queryPurchases();
                    } else notifyChanged(result.getDebugMessage());
                }

                @Override public void onBillingServiceDisconnected() {
                    // Reconnection is handled by enableAutoServiceReconnection().
                }
            });
        } catch (Throwable e) {
            // Billing may be unavailable on this device.
            Log.w(TAG, "Billing unavailable", e);
        }
    }

    private void loadProduct() {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(Monetization.SKU_MONTHLY)
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build()))
                .build();
        // The listener is notified even when the query fails, so the UI can redraw with whatever
        // product and price were cached before.
        client.queryProductDetailsAsync(params, (result, details) -> {
            List<ProductDetails> products = details == null ? null : details.getProductDetailsList();
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && products != null && !products.isEmpty())
                product = products.get(0);
            notifyChanged(null);
        });
    }

    private void queryPurchases() {
        client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (result, purchases) -> {
                    // Passes true because this list is the full set of owned subscriptions, so an
                    // empty or null list clears the stored flag.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) handle(purchases, true);
                });
    }

    /**
     * Price of the last pricing phase of the first offer, which is the recurring price when an
     * introductory phase comes first. Any missing piece, such as no product yet or no offers,
     * throws and yields null.
     */
    @Nullable public String price() {
        try {
            List<ProductDetails.PricingPhase> phases = product.getSubscriptionOfferDetails()
                    .get(0).getPricingPhases().getPricingPhaseList();
            return phases.get(phases.size() - 1).getFormattedPrice();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Returns true only if the purchase sheet was launched; the outcome arrives later through
     * onPurchases. Without usable product details it calls refresh() and returns false, so the
     * caller can retry once details load.
     */
    @MainThread
    public boolean subscribe(Activity activity) {
        if (product == null || product.getSubscriptionOfferDetails() == null
                || product.getSubscriptionOfferDetails().isEmpty()) {
            refresh();
            return false;
        }
        // Always buys the first offer, the same one price() reads from.
        String token = product.getSubscriptionOfferDetails().get(0).getOfferToken();
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(product)
                                .setOfferToken(token)
                                .build()))
                .build();
        return client.launchBillingFlow(activity, params).getResponseCode()
                == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Receives billing-flow results. OK purchases are handled without clearing the flag, and an
     * already-owned item triggers a full purchase query to restore it. A user cancel is silent;
     * any other code reaches the listener as an error.
     */
    private void onPurchases(BillingResult result, @Nullable List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) handle(purchases, false);
        else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) queryPurchases();
        else if (result.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED)
            notifyChanged(result.getDebugMessage());
    }

    /**
     * A purchase counts as active only if it contains the monthly product and is in the PURCHASED
     * state, so pending purchases are skipped. Unacknowledged ones are acknowledged in the
     * background, and that result is only logged.
     */
    private void handle(@Nullable List<Purchase> purchases, boolean replacePlayRecord) {
        boolean active = false;
        if (purchases != null) for (Purchase purchase : purchases) {
            if (!purchase.getProducts().contains(Monetization.SKU_MONTHLY)
                    || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            if (!purchase.isAcknowledged()) client.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build(),
                    ack -> Log.i(TAG, "acknowledged: " + ack.getResponseCode()));
            active = true;
        }
        // When replacePlayRecord is false, a list with no active purchase leaves the stored flag
        // alone. For example, a flow update for another product cannot revoke a subscription that
        // the full query reported.
        if (replacePlayRecord || active)
            Monetization.setHasActivePlaySubscription(app, active);
        notifyChanged(null);
    }

    private void notifyChanged(@Nullable String error) {
        // Read once into a local so the same target is checked and posted to, even if setListener
        // runs in between.
        Listener target = listener;
        if (target == null) return;
        // These values are computed on the calling thread, often a billing callback thread; only
        // delivery is posted to the main looper.
        boolean subscribed = Monetization.hasActivePlaySubscription(app);
        String price = price();
        main.post(() -> target.onChanged(subscribed, price, error));
    }

    public interface Listener { void onChanged(boolean subscribed, @Nullable String price,
                                               @Nullable String error); }
}
