// Stand-in for Google Play's billing client (served only as an AAR that talks to Google Play on a device):
// the answer to a product details query.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult details);
}
