// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the frame of a native ad, which
// keeps the asset views and the ad it is given.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headlineView, bodyView, iconView, callToActionView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) { super(context); }

    public void setHeadlineView(View view) { headlineView = view; }

    public void setBodyView(View view) { bodyView = view; }

    public void setIconView(View view) { iconView = view; }

    public void setMediaView(MediaView view) { mediaView = view; }

    public void setCallToActionView(View view) { callToActionView = view; }

    /**
     * Only stores the ad; the SDK also registers its views for clicks and impressions.
     */
    public void setNativeAd(NativeAd ad) { nativeAd = ad; }
}
