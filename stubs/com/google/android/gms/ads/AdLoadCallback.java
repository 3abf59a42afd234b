// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): a full-screen ad's load events.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) { }

    public void onAdFailedToLoad(LoadAdError error) { }
}
