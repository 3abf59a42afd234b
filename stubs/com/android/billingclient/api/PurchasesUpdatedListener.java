// Stand-in for Google Play's billing client (served only as an AAR that talks to Google Play on a device):
// told of each purchase flow's outcome.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
