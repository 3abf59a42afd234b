// Stand-in for Google Play's billing client (served only as an AAR that talks to Google Play on a device):
// a purchased subscription.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String product, purchaseToken;
    private boolean acknowledged;

    Purchase(String product, String purchaseToken) {
        this.product = product;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() { return Collections.singletonList(product); }

    /**
     * Always PURCHASED here; the real state can also be PENDING.
     */
    public int getPurchaseState() { return PurchaseState.PURCHASED; }

    public boolean isAcknowledged() { return acknowledged; }

    void acknowledge() { acknowledged = true; }

    public String getPurchaseToken() { return purchaseToken; }

    public @interface PurchaseState {
        int PURCHASED = 1;
    }
}
