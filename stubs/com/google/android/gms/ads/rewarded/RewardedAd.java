// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): a rewarded ad, loaded for any
// unit id, that shows nothing, grants its reward and is dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback callback) {
        deliver(callback, new RewardedAd());
    }

    /**
     * Ignores the activity; the SDK shows the ad over it.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) { present(listener); }
}
