// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): an interstitial, loaded for any
// unit id, that shows nothing and is dismissed at once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        deliver(callback, new InterstitialAd());
    }

    /**
     * Ignores the activity; the SDK shows the ad over it.
     */
    public void show(Activity activity) { present(null); }
}
