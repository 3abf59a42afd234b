// Stand-in for Google Play's billing client (served only as an AAR that talks to Google Play on a device):
// the answer to a purchases query.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
