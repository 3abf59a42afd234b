// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): a banner that loads for any
// unit id, tells its listener, then shows a plain grey bar with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize size;
    private AdListener listener;

    public AdView(Context context) { super(context); }

    public void setAdUnitId(String adUnitId) { }

    public void setAdSize(AdSize size) { this.size = size; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    /**
     * The unit id is never needed here, and a missing size fails only when the post runs; the real
     * loadAd throws at once when either is unset.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdLoaded();
            TextView bar = new TextView(getContext());
            bar.setText("Ad");
            bar.setGravity(Gravity.CENTER);
            bar.setTextColor(0xFF212121);
            bar.setBackgroundColor(0xFFE0E0E0);
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.getHeight(),
                    getResources().getDisplayMetrics());
            addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        });
    }
}
