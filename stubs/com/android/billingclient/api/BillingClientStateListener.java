// Stand-in for Google Play's billing client (served only as an AAR that talks to Google Play on a device):
// told when the connection is set up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
