// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): a banner's size. The adaptive
// banner spans the width it is given and is 50 dp high.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int height;

    private AdSize(int height) { this.height = height; }

    /**
     * Width and context are ignored here; the real height depends on the width and the screen.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(50);
    }

    public int getHeight() { return height; }
}
