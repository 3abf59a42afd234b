// Stand-in for the Google Mobile Ads SDK (an ad service, not served here); not a class of the SDK itself:
// what its full-screen ads share here. Every load succeeds, and show() shows nothing: the ad reports its
// reward, if it has one, and then that it was dismissed. Callbacks arrive on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected static <T> void deliver(AdLoadCallback<T> callback, T ad) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(ad));
    }

    protected void present(OnUserEarnedRewardListener reward) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (reward != null) reward.onUserEarnedReward(new RewardItem() { });
            // Only the dismissal is reported; the real SDK first reports the ad shown and its
            // impression.
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
