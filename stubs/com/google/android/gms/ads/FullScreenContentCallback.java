// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): a full-screen ad's show events.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's showed, impression and click callbacks.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() { }

    public void onAdFailedToShowFullScreenContent(AdError error) { }
}
