// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): a rewarded interstitial, loaded
// for any unit id, that shows nothing, grants its reward and is dismissed.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedInterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedInterstitialAdLoadCallback callback) {
        deliver(callback, new RewardedInterstitialAd());
    }

    /**
     * Ignores the activity; the SDK shows the ad over it before rewarding.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) { present(listener); }
}
