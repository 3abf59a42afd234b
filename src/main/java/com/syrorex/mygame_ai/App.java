/*
 * Sets up monetization, sound and haptic effects, and a billing refresh when the process starts.
 * It then counts started activities to tell when the whole app leaves and re-enters the
 * foreground. On each return it passes Ads the time spent away, unless the activity coming up is
 * UpgradeActivity.
 */
package com.syrorex.mygame_ai;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.syrorex.mygame_ai.ads.Ads;
import com.syrorex.mygame_ai.billing.BillingManager;
import com.syrorex.mygame_ai.billing.Monetization;

public class App extends Application implements Application.ActivityLifecycleCallbacks {
    private int started;
    private long wentBackgroundAt;

    @Override
    public void onCreate() {
        super.onCreate();
        Monetization.init(this);
        Fx.init(this);
        registerActivityLifecycleCallbacks(this);
        try {
            // Any failure here, errors included, is swallowed so billing cannot stop app startup.
            BillingManager.get(this).refresh();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // A 0→1 step in the count, with a stored background time, means a return from background.
        // On first launch wentBackgroundAt is still 0, so nothing is reported.
        if (started++ == 0 && wentBackgroundAt > 0) {
            long away = SystemClock.elapsedRealtime() - wentBackgroundAt;
            if (!(activity instanceof UpgradeActivity)) Ads.onForeground(activity, away);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The time is stored only when the last visible activity stops.
        if (--started == 0) wentBackgroundAt = SystemClock.elapsedRealtime();
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
