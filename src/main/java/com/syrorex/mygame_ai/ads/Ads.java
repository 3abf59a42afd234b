/*
 * Holds process-wide static state for each AdMob format: one cached ad per full-screen format,
 * plus timestamps and counters. start gathers consent, initializes the SDK once, and calls
 * preload. preload loads each format whose cache is empty, and also reloads an app-open ad older
 * than four hours. Each show path takes the cached ad and empties the cache before showing it, so
 * one ad object is shown only once. It then sets fullScreenShowing, and on dismissal or failure
 * clears the flag, reports back and preloads again. banner and nativeCard fill a caller's
 * FrameLayout instead, and leave it empty for premium players or when ads can't be requested.
 */
package com.syrorex.mygame_ai.ads;

import android.app.Activity;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrorex.mygame_ai.billing.Monetization;
import com.syrorex.mygame_ai.ui.Ui;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.util.Random;

/**
 * AdMob in one place: consent-gated loading, banners, native cards, interstitials at
 * breaks, rewarded and rewarded-interstitial ads, and app-open ads.
 */
public final class Ads {

    /**
     * Ad unit IDs; each format loads from its own unit.
     */
    public static final String BANNER = "<BANNER_AD_UNIT_ID>";
    public static final String INTERSTITIAL = "<INTERSTITIAL_AD_UNIT_ID>";
    public static final String REWARDED = "<REWARDED_AD_UNIT_ID>";
    public static final String REWARDED_INTERSTITIAL = "<REWARDED_INTERSTITIAL_AD_UNIT_ID>";
    public static final String APP_OPEN = "<APP_OPEN_AD_UNIT_ID>";
    public static final String NATIVE = "<NATIVE_AD_UNIT_ID>";

    /**
     * started limits MobileAds.initialize to one call. canRequest also checks started, so nothing
     * loads before start's consent callback has run.
     */
    private static boolean started;
    private static InterstitialAd interstitial;
    private static RewardedAd rewarded;
    private static RewardedInterstitialAd rewardedInterstitial;
    /**
     * The timestamps come from elapsedRealtime, so wall-clock changes don't affect the gaps; 0
     * means no ad of that kind has been shown yet.
     */
    private static long lastInterstitial;
    /**
     * breaks counts every atBreak call, premium or not; only the free-player rule reads it.
     */
    private static int breaks;
    private static final Random rnd = new Random();
    private static AppOpenAd appOpen;
    /**
     * fullScreenShowing is set before each interstitial, rewarded, bonus or app-open show and
     * cleared in both callbacks; onForeground reads it so an app-open ad never opens over another
     * full-screen ad.
     */
    private static boolean fullScreenShowing;
    private static long lastAppOpenShown;
    private static long appOpenLoadedAt;

    private Ads() {}

    /** Gather consent, then start the ad machinery. Safe to call more than once. */
    public static void start(Activity activity, Runnable ready) {
        // Consent.gather can call this callback more than once. started keeps initialize to a
        // single call, and ready runs on every call.
        Consent.gather(activity, () -> {        // fires immediately when already decided
            if (!started) {
                started = true;
                try {
                    // Any Throwable from initialize is swallowed; started is already true, so
                    // initialize is not tried again.
                    MobileAds.initialize(activity.getApplicationContext(), status -> { });
                } catch (Throwable ignored) { }
            }
            preload(activity);
            if (ready != null) ready.run();
        });
    }

    public static boolean canRequest(Activity a) {
        return started && Consent.canRequestAds(a);
    }

    public static void preload(Activity a) {
        // Before start, or without consent, no load is attempted, so callers may call preload at
        // any time.
        if (!canRequest(a)) return;
        if (interstitial == null) {
            InterstitialAd.load(a, INTERSTITIAL, req(), new InterstitialAdLoadCallback() {
                @Override public void onAdLoaded(InterstitialAd ad) { interstitial = ad; }
                // A failed load leaves the cache null, so the next preload call tries again.
                @Override public void onAdFailedToLoad(LoadAdError e) { interstitial = null; }
            });
        }
        if (rewarded == null) {
            RewardedAd.load(a, REWARDED, req(), new RewardedAdLoadCallback() {
                @Override public void onAdLoaded(RewardedAd ad) { rewarded = ad; }
                @Override public void onAdFailedToLoad(LoadAdError e) { rewarded = null; }
            });
        }
        if (rewardedInterstitial == null) {
            RewardedInterstitialAd.load(a, REWARDED_INTERSTITIAL, req(), new RewardedInterstitialAdLoadCallback() {
                @Override public void onAdLoaded(RewardedInterstitialAd ad) { rewardedInterstitial = ad; }
                @Override public void onAdFailedToLoad(LoadAdError e) { rewardedInterstitial = null; }
            });
        }
        // 4 * 60 * 60_000 = 14,400,000 ms, or four hours. A cached app-open ad older than that is
        // replaced by a fresh load, the same age limit onForeground applies before showing.
        if (appOpen == null || SystemClock.elapsedRealtime() - appOpenLoadedAt > 4 * 60 * 60_000L) {
            AppOpenAd.load(a, APP_OPEN, req(), new AppOpenAd.AppOpenAdLoadCallback() {
                @Override public void onAdLoaded(AppOpenAd ad) {
                    appOpen = ad; appOpenLoadedAt = SystemClock.elapsedRealtime(); }
                @Override public void onAdFailedToLoad(LoadAdError e) { appOpen = null; }
            });
        }
    }

    private static AdRequest req() { return new AdRequest.Builder().build(); }

    /** Anchored adaptive banner sized to the screen width; hidden for premium players or
     *  when ads can't be requested. */
    public static void banner(Activity a, FrameLayout slot) {
        // Old views are removed first, so repeated calls never stack banners in one slot.
        slot.removeAllViews();
        if (Monetization.premium(a) || !canRequest(a)) { slot.setVisibility(android.view.View.GONE); return; }
        try {
            AdView ad = new AdView(a);
            ad.setAdUnitId(BANNER);
            android.util.DisplayMetrics dm = a.getResources().getDisplayMetrics();
            // The width is converted to dp for the adaptive size; for example, 1080 px at density
            // 2.75 gives 392 dp.
            int widthDp = (int) (dm.widthPixels / dm.density);
            ad.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(a, widthDp));
            ad.setAdListener(new AdListener() {
                // The slot is shown only once an ad has loaded, and hidden on failure.
                @Override public void onAdLoaded() { slot.setVisibility(android.view.View.VISIBLE); }
                @Override public void onAdFailedToLoad(LoadAdError e) {
                    slot.setVisibility(android.view.View.GONE); }
            });
            slot.addView(ad, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ad.loadAd(req());
        } catch (Throwable t) {
            slot.setVisibility(android.view.View.GONE);
        }
    }

    /** Native ad card, shown once loaded. Never for premium players. */
    public static void nativeCard(Activity a, FrameLayout slot) {
        // The native ad attached by an earlier call is destroyed with its view.
        if (slot.getTag() instanceof NativeAd) ((NativeAd) slot.getTag()).destroy();
        slot.setTag(null);
        slot.removeAllViews();
        slot.setVisibility(android.view.View.GONE);
        if (Monetization.premium(a) || !canRequest(a)) return;
        try {
            new AdLoader.Builder(a, NATIVE).forNativeAd(ad -> {
                // The load can finish after the activity has closed; the ad is then destroyed
                // instead of being attached to a dead view tree.
                if (a.isFinishing() || a.isDestroyed()) { ad.destroy(); return; }
                slot.removeAllViews();
                // The tag keeps the ad so the next nativeCard call on this slot can destroy it.
                slot.setTag(ad);
                slot.addView(buildNative(a, ad));
                slot.setVisibility(android.view.View.VISIBLE);
            }).withNativeAdOptions(new NativeAdOptions.Builder()
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT).build()).build()
                .loadAd(req());
        } catch (Throwable ignored) { }
    }

    /**
     * Builds the card from the ad's assets and registers each asset view with NativeAdView so
     * clicks and impressions are tied to it; setNativeAd is called last, after every asset view is
     * set.
     */
    private static NativeAdView buildNative(Activity a, NativeAd n) {
        NativeAdView root = new NativeAdView(a);
        LinearLayout col = new LinearLayout(a);
        col.setOrientation(LinearLayout.VERTICAL);
        int p = Ui.dp(a, 12);
        col.setPadding(p, p, p, p);
        col.setBackground(Ui.grad(0xFF241452, 0xFF120830, Ui.dp(a, 16)));

        TextView tag = Ui.text(a, "Sponsored", 11, 0xFF000000, true);
        tag.setBackgroundColor(0xFFFFD54F);
        tag.setPadding(Ui.dp(a, 6), Ui.dp(a, 2), Ui.dp(a, 6), Ui.dp(a, 2));
        col.addView(tag, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout head = new LinearLayout(a);
        head.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(a);
        // The icon view is added to the layout only when an icon exists, but it is registered as
        // the icon view either way.
        if (n.getIcon() != null) {
            icon.setImageDrawable(n.getIcon().getDrawable());
            head.addView(icon, new LinearLayout.LayoutParams(Ui.dp(a, 44), Ui.dp(a, 44)));
        }
        LinearLayout texts = new LinearLayout(a);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(Ui.dp(a, 10), 0, 0, 0);
        TextView hl = Ui.text(a, n.getHeadline(), 16, 0xFFFFFFFF, true);
        texts.addView(hl);
        // Body and call to action may be null; they fall back to empty text and "Learn more".
        TextView body = Ui.text(a, n.getBody() == null ? "" : n.getBody(), 13, 0xFFD1C4E9, false);
        body.setMaxLines(2);
        texts.addView(body);
        head.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        col.addView(head, Ui.wide(a, 6));

        MediaView media = new MediaView(a);
        col.addView(media, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, Ui.dp(a, 150)));

        TextView cta = Ui.text(a, n.getCallToAction() == null ? "Learn more" : n.getCallToAction(),
            15, 0xFF000000, true);
        cta.setGravity(Gravity.CENTER);
        cta.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        cta.setBackground(Ui.grad(0xFFFFD54F, 0xFFFF8F00, Ui.dp(a, 12)));
        cta.setPadding(p, Ui.dp(a, 8), p, Ui.dp(a, 8));
        col.addView(cta, Ui.wide(a, 8));

        root.addView(col);
        root.setHeadlineView(hl);
        root.setBodyView(body);
        root.setIconView(icon);
        root.setMediaView(media);
        root.setCallToActionView(cta);
        root.setNativeAd(n);
        return root;
    }

    /**
     * The decision point between rounds. Shows an interstitial when allowed, then calls
     * next either way and preloads the next ads.
     */
    public static void atBreak(Activity a, Runnable next) {
        breaks++;
        long now = SystemClock.elapsedRealtime();
        boolean show;
        if (Monetization.premium(a)) {
            // For premium players each break is an independent draw against adShare. For example,
            // an adShare of 0.05 shows an ad on about 1 break in 20, with no spacing rule.
            show = rnd.nextFloat() < Monetization.adShare(a);
        } else {
            // Free players: every second break, at most one per 90 seconds.
            show = breaks % 2 == 0
                && now - lastInterstitial > 90_000;
        }
        // With no ad cached, next runs at once, so a round is never held up waiting for an ad.
        if (show && interstitial != null && canRequest(a)) {
            InterstitialAd ad = interstitial;
            interstitial = null;
            fullScreenShowing = true;
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override public void onAdDismissedFullScreenContent() {
                    // lastInterstitial is stamped only on dismissal, so a failed show does not
                    // start the 90-second gap.
                    fullScreenShowing = false; lastInterstitial = SystemClock.elapsedRealtime();
                    next.run(); preload(a); }
                @Override public void onAdFailedToShowFullScreenContent(AdError error) {
                    fullScreenShowing = false; next.run(); preload(a); }
            });
            ad.show(a);
        } else {
            next.run();
            preload(a);
        }
    }

    /** True when a rewarded ad is loaded. */
    public static boolean rewardReady() {
        return rewarded != null;
    }

    public static void reward(Activity a, Reward then) {
        RewardedAd ad = rewarded;
        // With nothing cached, the caller gets false at once and a load is started for next time.
        if (ad == null || !canRequest(a)) {
            then.granted(false); preload(a); return;
        }
        rewarded = null;
        // The one-element array lets the show lambda record the reward. The grant is reported only
        // on dismissal, so closing the ad before the reward callback yields false.
        boolean[] earned = {false};
        fullScreenShowing = true;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override public void onAdDismissedFullScreenContent() {
                fullScreenShowing = false; then.granted(earned[0]); preload(a); }
            @Override public void onAdFailedToShowFullScreenContent(AdError error) {
                fullScreenShowing = false; then.granted(false); preload(a); }
        });
        ad.show(a, item -> earned[0] = true);
    }

    public static boolean bonusReady(Activity a) {
        // Premium players are offered it only at their ad share.
        return rewardedInterstitial != null && canRequest(a)
            && (!Monetization.premium(a) || rnd.nextFloat() < Monetization.adShare(a));
    }

    public static void bonus(Activity a, Reward then) {
        RewardedInterstitialAd ad = rewardedInterstitial;
        // Mirrors reward, using the rewarded-interstitial cache.
        if (ad == null || !canRequest(a)) {
            then.granted(false); preload(a); return;
        }
        rewardedInterstitial = null;
        boolean[] earned = {false};
        fullScreenShowing = true;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override public void onAdDismissedFullScreenContent() {
                fullScreenShowing = false; then.granted(earned[0]); preload(a); }
            @Override public void onAdFailedToShowFullScreenContent(AdError error) {
                fullScreenShowing = false; then.granted(false); preload(a); }
        });
        ad.show(a, item -> earned[0] = true);
    }

    /**
     * App-open ad when returning after at least 30 seconds away, while no other full-screen
     * ad is showing. Premium players get it only at their ad share, and an ad loaded more
     * than 4 hours ago is not shown.
     */
    public static void onForeground(Activity a, long missedMs) {
        long now = SystemClock.elapsedRealtime();
        // A return after less than 30,000 ms away, or while another full-screen ad is up, only
        // preloads.
        if (missedMs < 30_000 || fullScreenShowing) { preload(a); return; }
        // At least 4 hours between shows. Before the first show (lastAppOpenShown still 0) there is
        // no gap to keep.
        if (lastAppOpenShown > 0 && now - lastAppOpenShown < 4 * 60 * 60_000L) { preload(a); return; }
        // A premium player continues only when the draw falls below adShare.
        if (Monetization.premium(a) && rnd.nextFloat() >= Monetization.adShare(a)) return;
        AppOpenAd ad = appOpen;
        // An ad cached more than four hours ago is not shown; preload's matching age check
        // replaces it.
        if (ad == null || !canRequest(a) || now - appOpenLoadedAt > 4 * 60 * 60_000L) {
            preload(a); return;
        }
        appOpen = null;
        fullScreenShowing = true;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override public void onAdDismissedFullScreenContent() {
                // lastAppOpenShown is set only on dismissal, so a failed show leaves the four-hour
                // gap unchanged.
                fullScreenShowing = false; lastAppOpenShown = SystemClock.elapsedRealtime();
                preload(a); }
            @Override public void onAdFailedToShowFullScreenContent(AdError error) {
                fullScreenShowing = false; preload(a); }
        });
        ad.show(a);
    }

    /**
     * Callback for reward and bonus. It receives false when no ad was cached, the show failed, or
     * the ad closed before its reward callback fired.
     */
    public interface Reward {
        /** True when the player watched to the end and earned the grant. */
        void granted(boolean earned);
    }
}
