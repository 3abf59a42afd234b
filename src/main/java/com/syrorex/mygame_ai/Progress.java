/*
 * Stores settings, the daily game count, the highest unlocked world and the total score in one
 * private SharedPreferences file, and each setter writes at once with apply(). Getters fall back
 * to defaults when nothing is stored: toggles on, 1 world, score 0. The daily count is tied to a
 * local day number, so it resets by itself when the day changes.
 */
package com.syrorex.mygame_ai;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TimeZone;

/** The player's saved state: settings, today's games, the highest world unlocked and the score. */
public final class Progress {
    private final SharedPreferences prefs;

    public Progress(Context ctx) {
        prefs = ctx.getSharedPreferences("progress", Context.MODE_PRIVATE);
    }

    public boolean sound() { return prefs.getBoolean("sound", true); }
    public void setSound(boolean on) { prefs.edit().putBoolean("sound", on).apply(); }

    public boolean haptics() { return prefs.getBoolean("haptics", true); }
    public void setHaptics(boolean on) { prefs.edit().putBoolean("haptics", on).apply(); }

    public boolean showMoves() { return prefs.getBoolean("show_moves", true); }
    public void setShowMoves(boolean on) { prefs.edit().putBoolean("show_moves", on).apply(); }

    /** Games started on the local calendar day; the count starts again each day. */
    public int gamesToday() {
        // A count saved on an earlier day is ignored, so the first game of a new day counts from
        // 0.
        return prefs.getLong("games_day", -1) == today() ? prefs.getInt("games", 0) : 0;
    }

    public void countGame() {
        // Today's day number is written together with the count, so after a day change the count
        // restarts at 1 here.
        prefs.edit().putLong("games_day", today()).putInt("games", gamesToday() + 1).apply();
    }

    /** The highest world unlocked, from 1. */
    public int unlocked() { return prefs.getInt("unlocked", 1); }

    public void unlock(int world) {
        // Only ever raises the value; unlocking a lower world than the saved one is ignored.
        if (world > unlocked()) prefs.edit().putInt("unlocked", world).apply();
    }

    public int score() { return prefs.getInt("score", 0); }
    public void setScore(int score) { prefs.edit().putInt("score", score).apply(); }

    private static long today() {
        long now = System.currentTimeMillis();
        // The zone offset is added before dividing by the milliseconds in a day, so the day number
        // changes at local midnight rather than at UTC midnight, using the offset in force at this
        // moment.
        return (now + TimeZone.getDefault().getOffset(now)) / 86_400_000L;
    }
}
