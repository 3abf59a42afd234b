// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): loads, for any unit id, one
// native ad with a plain headline, body and call to action and no icon, on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener listener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener listener) { this.listener = listener; }

    /**
     * The request is ignored and every call posts a fresh ad; real loads can fail.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNativeAdLoaded(
                new NativeAd("Sample ad", "A stand-in native ad.", "Open")));
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) { }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) { return this; }

        /**
         * No withAdListener here; the real builder takes one to report failed loads.
         */
        public AdLoader build() { return new AdLoader(listener); }
    }
}
