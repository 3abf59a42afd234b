// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): native ad options, which the
// stand-in's plain ads don't use.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    public static final int ADCHOICES_TOP_RIGHT = 1;

    public static class Builder {
        /**
         * Discards the placement, which the SDK's options carry.
         */
        public Builder setAdChoicesPlacement(int placement) { return this; }

        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}
