/*
 * Robolectric tests of the Ads rules. They drive the main looper with idle so that ads finish, and
 * cover interstitial spacing at game breaks, rewarded ads before and after loading, and when
 * app-open ads appear after time away, read through the private static lastAppOpenShown.
 */
package com.syrorex.mygame_ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syrorex.mygame_ai.ads.Ads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTest {

    private Activity started() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback is null because these tests don't need to hear when setup is done; idle(0)
        // runs whatever setup posted.
        Ads.start(activity, null);
        idle(0);
        return activity;
    }

    @Test
    public void aFreePlayerSeesAnInterstitialEverySecondBreakAtMostOnceInNinetySeconds() {
        Activity activity = started();
        // After 91 s the ninety-second gap is over. The first break runs its action at once, and
        // the second holds its action until the looper runs, bringing the count to 2. The next two
        // breaks come within ninety seconds of that interstitial and run their actions at once.
        idle(91_000);
        int[] next = {0};
        Ads.atBreak(activity, () -> next[0]++);
        assertEquals(1, next[0]);
        Ads.atBreak(activity, () -> next[0]++);
        assertEquals(1, next[0]);
        idle(0);
        assertEquals(2, next[0]);
        Ads.atBreak(activity, () -> next[0]++);
        Ads.atBreak(activity, () -> next[0]++);
        assertEquals(4, next[0]);
    }

    @Test
    public void aRewardIsRefusedAtOnceWithoutAnAdAndGrantedOnceWhenWatched() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> grants = new ArrayList<>();
        // Before Ads.start, the reward is refused synchronously with false.
        Ads.reward(activity, grants::add);
        assertEquals(Arrays.asList(false), grants);
        Ads.start(activity, null);
        idle(0);
        Ads.reward(activity, grants::add);
        // After setup, the callback has not run yet; it gets true once the looper idles.
        assertEquals(1, grants.size());
        idle(0);
        assertEquals(Arrays.asList(false, true), grants);
    }

    @Test
    public void returningAfterThirtySecondsAwayShowsAFreshAppOpenAd() {
        ActivityController<GameActivity> game = launch();
        // The five-hour jump comes before any absence. The first forty-second absence still sets
        // no timestamp and the ten-second one sets none; only the next forty-second absence does.
        ShadowSystemClock.advanceBy(Duration.ofHours(5));
        Phone.away(game, 40);
        assertEquals(0L, (long) ReflectionHelpers.getStaticField(Ads.class, "lastAppOpenShown"));
        Phone.away(game, 10);
        assertEquals(0L, (long) ReflectionHelpers.getStaticField(Ads.class, "lastAppOpenShown"));
        Phone.away(game, 40);
        assertTrue(ReflectionHelpers.<Long>getStaticField(Ads.class, "lastAppOpenShown") > 0);
    }

    @Test
    public void theFirstAppOpenAdComesSoonAfterBootAndTheNextOnlyFourHoursLater() {
        ActivityController<GameActivity> game = launch();
        Phone.away(game, 40);
        long shown = ReflectionHelpers.getStaticField(Ads.class, "lastAppOpenShown");
        assertTrue(shown > 0);
        // A second absence soon after the first leaves the timestamp unchanged.
        Phone.away(game, 40);
        assertEquals(shown, (long) ReflectionHelpers.getStaticField(Ads.class, "lastAppOpenShown"));
    }
}
