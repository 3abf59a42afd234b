// Stand-in for Google Play's billing client (served only as an AAR that talks to Google Play on a device):
// the answer to an acknowledgement.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
