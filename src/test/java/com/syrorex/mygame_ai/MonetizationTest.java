/*
 * Robolectric tests of the Monetization rules and the UpgradeActivity paywall: how long the trial
 * lasts and what follows it, which purchases count as premium, and how the billing client's record
 * overrides a saved flag. They also check the paywall's texts and the state of its button.
 * Purchases added to BillingClient take effect after idle, and ShadowSystemClock moves the clock.
 */
package com.syrorex.mygame_ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.syrorex.mygame_ai.billing.BillingManager;
import com.syrorex.mygame_ai.billing.Monetization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MonetizationTest extends AppTest {

    private ActivityController<UpgradeActivity> paywall(boolean limit) {
        // The limit extra chooses the paywall's wording, as when newGame opens it at the daily
        // limit.
        Intent intent = new Intent(app, UpgradeActivity.class).putExtra("limit", limit);
        ActivityController<UpgradeActivity> screen = Robolectric.buildActivity(UpgradeActivity.class, intent).setup();
        idle(0);
        return screen;
    }

    @Test
    public void theTrialLastsNinetyDaysAndThenTheFreePlayerIsLimited() {
        assertEquals(90, Monetization.trialDaysLeft(app));
        assertFalse(Monetization.limited(app));
        // At 89 days and 1 hour, one day is left; 23 more hours reach 90 days and the count falls
        // to 0.
        ShadowSystemClock.advanceBy(Duration.ofDays(89).plusHours(1));
        assertEquals(1, Monetization.trialDaysLeft(app));
        assertTrue(Monetization.inTrial(app));
        ShadowSystemClock.advanceBy(Duration.ofHours(23));
        assertEquals(0, Monetization.trialDaysLeft(app));
        assertTrue(Monetization.limited(app));
        // Once the player is limited, adShare is 1.
        assertEquals(1f, Monetization.adShare(app), 0f);
    }

    @Test
    public void onlyAPurchaseOfThePremiumSubscriptionMakesThePlayerPremium() {
        ShadowSystemClock.advanceBy(Duration.ofDays(Monetization.TRIAL_DAYS));
        // A purchase of any other product doesn't count.
        BillingClient.addPurchase("another_product");
        idle(0);
        assertFalse(Monetization.premium(app));

        BillingClient.addPurchase(Monetization.SKU_MONTHLY);
        idle(0);
        assertTrue(Monetization.premium(app));
        assertFalse(Monetization.limited(app));
        // A subscriber's adShare drops to 0.05.
        assertEquals(0.05f, Monetization.adShare(app), 0f);
        // A refresh from billing keeps the subscription.
        BillingManager.get(app).refresh();
        idle(0);
        assertTrue(Monetization.premium(app));
    }

    @Test
    public void googlePlaysRecordReplacesAStalePremiumFlag() {
        idle(0);
        // A saved flag with no purchase on record is replaced by the refresh, so the player is not
        // premium.
        Monetization.setHasActivePlaySubscription(app, true);
        BillingManager.get(app).refresh();
        idle(0);
        assertFalse(Monetization.premium(app));
    }

    @Test
    public void thePaywallShowsTheStandInPriceAndACancelledPurchaseLeavesThePlayerFree() {
        ActivityController<UpgradeActivity> screen = paywall(false);
        assertNull(text(screen, "You've played"));
        assertNotNull(text(screen, "You have 90 days of free unlimited play left"));
        // Tapping subscribe without completing a purchase leaves the player free and the button
        // enabled again.
        tap(screen, "Subscribe \u00B7 \u20AC4.99 / month");
        idle(0);
        assertFalse(Monetization.premium(app));
        assertTrue(text(screen, "Subscribe \u00B7 \u20AC4.99 / month").isEnabled());

        BillingClient.addPurchase(Monetization.SKU_MONTHLY);
        idle(0);
        // After a purchase the button reads Premium active and is disabled.
        assertFalse(text(screen, "\uD83D\uDC51 Premium active").isEnabled());
    }

    @Test
    public void thePaywallOpenedForTheLimitSaysSo() {
        // With the limit flag, the paywall shows the played-today message with the daily count.
        assertNotNull(text(paywall(true), "You've played today's 3 free games"));
    }
}
