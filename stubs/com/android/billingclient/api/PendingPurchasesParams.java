// Stand-in for Google Play's billing client (served only as an AAR that talks to Google Play on a device):
// which pending purchases the app accepts; the stand-in has none.
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        /**
         * Records nothing; the build works here whether or not this is called.
         */
        public Builder enableOneTimeProducts() { return this; }

        public PendingPurchasesParams build() { return new PendingPurchasesParams(); }
    }
}
