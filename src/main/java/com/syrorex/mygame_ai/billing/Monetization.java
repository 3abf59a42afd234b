/*
 * Stores the trial start time and the Play subscription flag in private shared preferences, and
 * derives from them the trial days left, whether the user is limited, and the ad share. init()
 * fixes the trial start on first run. BillingManager writes the subscription flag that premium()
 * reads.
 */
package com.syrorex.mygame_ai.billing;

import android.content.Context;
import android.content.SharedPreferences;

/** Trial and subscription state kept in shared preferences. */
public final class Monetization {
    public static final String SKU_MONTHLY = "conquest_premium";
    /**
     * With 90 days the trial window is 7,776,000,000 ms from the first init().
     */
    public static final int TRIAL_DAYS = 90;
    public static final int FREE_GAMES_PER_DAY = 3;
    private static final String PREF = "monetization";

    private Monetization() {}

    public static void init(Context context) {
        SharedPreferences preferences = prefs(context);
        // Written only once, so later launches keep the first start time.
        if (!preferences.contains("trial_start")) {
            preferences.edit().putLong("trial_start", System.currentTimeMillis()).apply();
        }
    }

    public static boolean hasActivePlaySubscription(Context context) {
        return prefs(context).getBoolean("sub", false);
    }

    public static void setHasActivePlaySubscription(Context context, boolean active) {
        prefs(context).edit().putBoolean("sub", active).apply();
    }

    public static boolean premium(Context context) {
        return hasActivePlaySubscription(context);
    }

    public static int trialDaysLeft(Context context) {
        // Without a stored start, the current time is used, so the full 90 days are reported.
        long start = prefs(context).getLong("trial_start", System.currentTimeMillis());
        long end = start + (long) TRIAL_DAYS * 24L * 60L * 60L * 1000L;
        long remaining = end - System.currentTimeMillis();
        if (remaining <= 0) return 0;
        // Rounds partial days up: 1 ms left gives 1, and 89.2 days left gives 90.
        return (int) Math.ceil(remaining / 86_400_000d);
    }

    public static boolean inTrial(Context context) {
        return trialDaysLeft(context) > 0;
    }

    /** True when the user is neither subscribed nor in the trial. */
    public static boolean limited(Context context) {
        return !premium(context) && !inTrial(context);
    }

    /** Share of ads to show; subscribers get a small fraction. */
    public static float adShare(Context context) {
        return premium(context) ? 0.05f : 1f;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }
}
