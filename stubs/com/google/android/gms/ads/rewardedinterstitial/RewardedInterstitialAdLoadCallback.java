// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): a rewarded interstitial's load
// events.
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedInterstitialAdLoadCallback extends AdLoadCallback<RewardedInterstitialAd> {
}
