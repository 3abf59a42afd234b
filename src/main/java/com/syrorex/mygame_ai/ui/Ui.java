/*
 * Static helpers that build and animate views in code without layouts. Buttons combine the text,
 * grad and dp helpers, so changing those changes every button, and they add press scaling, a tap
 * sound, haptics and then the caller's listener. The remaining helpers set layout margins, start
 * endless or one-shot animations, and open the privacy page in a browser tab.
 */
package com.syrorex.mygame_ai.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.syrorex.mygame_ai.Fx;

/** Tiny view helpers (code-only, bold colours). */
public final class Ui {
  private Ui() {}

  /**
   * The float result is truncated toward zero; 14 dp at density 2.75 is 38.5, giving 38 px.
   */
  public static int dp(Context c, float v) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
        c.getResources().getDisplayMetrics());
  }

  /**
   * The radius is in pixels, so callers pass dp values through dp first.
   */
  public static GradientDrawable grad(int top, int bottom, float r) {
    GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{top, bottom});
    g.setCornerRadius(r);
    return g;
  }

  /**
   * setTextSize with a float takes scaled pixels, so sp follows the user's font scale.
   */
  public static TextView text(Context c, String s, float sp, int color, boolean bold) {
    TextView t = new TextView(c);
    t.setText(s); t.setTextSize(sp); t.setTextColor(color);
    if (bold) t.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    return t;
  }

  /** Neon gradient pill with elevation, press springiness, and a tick+buzz on click. */
  public static TextView button(Context c, String s, int top, int bottom, View.OnClickListener click) {
    TextView b = text(c, s, 18f, 0xFFFFFFFF, true);
    b.setGravity(Gravity.CENTER);
    b.setPadding(dp(c, 16), dp(c, 14), dp(c, 16), dp(c, 14));
    b.setBackground(grad(top, bottom, dp(c, 18)));
    b.setElevation(dp(c, 6));
    b.setShadowLayer(4, 0, 2, 0x66000000); // soft dark glow
    // Returning false leaves the event to the view, so the click listener still fires after the
    // scale-down and spring-back.
    b.setOnTouchListener((v, e) -> {
      if (e.getAction() == MotionEvent.ACTION_DOWN)
        v.animate().scaleX(0.94f).scaleY(0.94f).setDuration(80).start();
      else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL)
        v.animate().scaleX(1f).scaleY(1f).setInterpolator(new OvershootInterpolator(3f)).setDuration(220).start();
      return false;
    });
    // Sound and haptic feedback run before the caller's listener, on every click.
    b.setOnClickListener(v -> {
      Fx.play(Fx.TAP);
      Fx.buzz(v, false);
      click.onClick(v);
    });
    return b;
  }

  public static LinearLayout.LayoutParams wide(Context c, int topDp) {
    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    p.topMargin = dp(c, topDp);
    return p;
  }

  /**
   * Two separate animators grow each axis by 6% and back, 900 ms each way, repeating without end.
   */
  public static void pulse(View v) {
    ObjectAnimator a = ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.06f);
    a.setRepeatCount(ValueAnimator.INFINITE); a.setRepeatMode(ValueAnimator.REVERSE); a.setDuration(900); a.start();
    ObjectAnimator b = ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.06f);
    b.setRepeatCount(ValueAnimator.INFINITE); b.setRepeatMode(ValueAnimator.REVERSE); b.setDuration(900); b.start();
  }

  /** Odometer count-up. */
  public static void countTo(TextView tv, String prefix, int from, int to) {
    // Counting from 0 to 50 with prefix "Score " shows each intermediate integer over 600 ms.
    ValueAnimator a = ValueAnimator.ofInt(from, to);
    a.setDuration(600);
    a.addUpdateListener(an -> tv.setText(prefix + an.getAnimatedValue()));
    a.start();
  }

  /** Privacy policy URL. */
  public static final String PRIVACY = "https://privacy.example/policy";

  /** In-app browser tab for the privacy policy. */
  public static void openPrivacy(Activity a) {
    // Catching Throwable means the caller gets no signal whether the page opened.
    try {
      new CustomTabsIntent.Builder().build()
          .launchUrl(a, Uri.parse(PRIVACY));
    } catch (Throwable ignored) { /* silently skip if it cannot be opened */ }
  }
}
