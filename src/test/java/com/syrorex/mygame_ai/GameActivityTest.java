/*
 * End-to-end Robolectric tests of GameActivity: they launch it through the launcher intent, tap
 * cells and buttons by their text, and move the looper on so AI moves and ads complete. position()
 * forces a board by swapping the private board field and rerunning the private turn logic, so
 * passes and endings come from the real code. Results are read from status texts, Progress and
 * private fields.
 */
package com.syrorex.mygame_ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.syrorex.mygame_ai.billing.Monetization;
import com.syrorex.mygame_ai.engine.Board;
import com.syrorex.mygame_ai.ui.BoardView;
import com.syrorex.mygame_ai.ui.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest extends AppTest {

    private static BoardView boardView(ActivityController<GameActivity> game) {
        return Phone.find(window(game), BoardView.class);
    }

    private static void cell(ActivityController<GameActivity> game, int column, int row) {
        Phone.tapCell(window(game), boardView(game), column, row);
    }

    private static String status(ActivityController<GameActivity> game) {
        // Found by its opening word, since the status line always begins with blue's count.
        return text(game, "Blue ").getText().toString();
    }

    /** Puts the game at a position, rows top to bottom in the launcher's letters, with blue to move. */
    private static void position(ActivityController<GameActivity> game, String... rows) {
        Board board = EngineTest.board(rows);
        // The board view gets the same object, so taps and drawing follow the forced position.
        ReflectionHelpers.setField(game.get(), "board", board);
        boardView(game).setBoard(board);
        // turn(BLUE) decides from this position whether blue must pass or the game is already
        // over.
        ReflectionHelpers.callInstanceMethod(game.get(), "turn", ClassParameter.from(byte.class, Board.BLUE));
    }

    @Test
    public void theLauncherStartsAGameWithConsentGatheredAndABanner() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<GameActivity> game = launch();
        // The slot that holds the AdView is the banner slot.
        FrameLayout banner = (FrameLayout) Phone.find(window(game), AdView.class).getParent();
        assertEquals("Blue 2 \u00B7 Red 2 \u00B7 Your move", status(game));
        assertEquals(1, new Progress(app).gamesToday());

        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(text(game, "Ad"));

        BillingClient.addPurchase(Monetization.SKU_MONTHLY);
        idle(0);
        // Pausing and resuming reruns showAds, and for a subscriber the banner is then hidden.
        game.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aLegalTapPlaysAndTheAiAnswersOnceTheBoardIsStill() {
        ActivityController<GameActivity> game = launch();
        // (0,0) is not a legal move at the start, so the status stays the same.
        cell(game, 0, 0);
        assertEquals("Blue 2 \u00B7 Red 2 \u00B7 Your move", status(game));

        // Blue at (3,2) flips one red stone, giving Blue 4 · Red 1, and the turn passes to the AI.
        cell(game, 3, 2);
        assertEquals("Blue 4 \u00B7 Red 1 \u00B7 AI is thinking\u2026", status(game));
        // Input is disabled while the AI waits, so this tap changes nothing.
        cell(game, 2, 4);
        assertEquals("Blue 4 \u00B7 Red 1 \u00B7 AI is thinking\u2026", status(game));

        // Waiting past busyFor lets the delayed AI move run; red places one stone and flips one,
        // reaching 3.
        idle(boardView(game).busyFor() + 50);
        assertTrue(status(game), status(game).endsWith("Your move"));
        Board board = ReflectionHelpers.getField(game.get(), "board");
        assertEquals(3, board.count(Board.RED));
    }

    @Test
    public void aPlayerWithNoMovePassesAndTheAiWins() {
        ActivityController<GameActivity> game = launch();
        position(game, "RB......", "........", "........", "........",
                "........", "........", "........", "........");
        // Blue at (1,0) can't flank red in the corner, so blue passes. Red then plays (2,0) and
        // flips the blue stone, leaving Blue 0 : Red 3.
        assertEquals("Blue 1 \u00B7 Red 1 \u00B7 You pass \u00B7 AI is thinking\u2026", status(game));
        idle(1000);
        assertEquals("You lose  Blue 0 : Red 3", text(game, "You lose").getText().toString());
        assertEquals(0, new Progress(app).score());
        assertNull(text(game, "Bonus"));
    }

    @Test
    public void aWinScoresUnlocksTheNextWorldAndOffersTheBonusAndTheNextGame() {
        ActivityController<GameActivity> game = launch();
        position(game, ".RB.....", "........", "........", "........",
                "........", ".....RB#", "........", "........");
        // Blue at (0,0) flips (1,0). Red's stone at (5,5) has blue to its east backed by the rock,
        // and no red stone can close the top row, so the AI passes.
        cell(game, 0, 0);
        assertTrue(status(game), status(game).endsWith("AI passes \u00B7 Your move"));
        // Flipping (5,5) ends the game at Blue 6 : Red 0, which scores 6 and unlocks world 2.
        cell(game, 4, 5);
        assertEquals("You win!  Blue 6 : Red 0", text(game, "You win").getText().toString());
        assertEquals(6, new Progress(app).score());
        assertEquals(2, new Progress(app).unlocked());
        idle(0);
        // The native card in nativeSlot shows once the looper runs.
        assertNotNull(text(game, "Sponsored"));

        tap(game, "Bonus");
        idle(1000);
        // The bonus adds this round's 6 a second time.
        assertEquals(12, new Progress(app).score());
        assertEquals("Score 12", text(game, "Score").getText().toString());

        tap(game, "Next game");
        idle(0);
        assertEquals("Blue 2 \u00B7 Red 2 \u00B7 Your move", status(game));
        // Next game counted as a second game today.
        assertEquals(2, new Progress(app).gamesToday());
        tap(game, "World 1");
        // With 2 worlds unlocked, the world button now moves on to Quarry.
        assertNotNull(text(game, "World 2: Quarry"));
    }

    @Test
    public void afterTheTrialTheFourthGameOfADayOpensThePaywall() {
        ActivityController<GameActivity> game = launch();
        // During the trial the daily limit doesn't apply, so four new games open no paywall.
        for (int i = 0; i < 4; i++) tap(game, "World 1");
        assertNull(shadowOf(app).getNextStartedActivity());

        // Moving the clock by the trial length also starts a new day, so the daily count restarts.
        ShadowSystemClock.advanceBy(Duration.ofDays(Monetization.TRIAL_DAYS));
        for (int i = 0; i < Monetization.FREE_GAMES_PER_DAY; i++) tap(game, "World 1");
        assertNull(shadowOf(app).getNextStartedActivity());
        // One game more than the free allowance opens the paywall with the limit extra.
        tap(game, "World 1");
        Intent paywall = shadowOf(app).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), paywall.getComponent().getClassName());
        assertTrue(paywall.getBooleanExtra("limit", false));

        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        // A new day resets the count.
        tap(game, "World 1");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aHintComesAfterARewardedAdOrAtOnceForPremiumAndNotWithoutAnAd() {
        ActivityController<GameActivity> game = launch();
        // The first tap starts a rewarded ad and sets no hint yet. The second tap, while that ad
        // is in use, gets the not-ready toast. Once the looper runs, the first ad's reward sets a
        // hint on a cell that is legal for blue.
        tap(game, "Hint");
        assertNull(ReflectionHelpers.getField(boardView(game), "hint"));
        tap(game, "Hint");
        idle(0);
        assertEquals("No hint ad is ready yet.", ShadowToast.getTextOfLatestToast());
        int[] hint = ReflectionHelpers.getField(boardView(game), "hint");
        Board board = ReflectionHelpers.getField(game.get(), "board");
        assertTrue(board.isLegal(hint[0], hint[1], Board.BLUE));

        BillingClient.addPurchase(Monetization.SKU_MONTHLY);
        idle(0);
        boardView(game).setHint(null);
        tap(game, "Hint");
        // After subscribing, the hint is set at once, with no idle needed.
        assertNotNull(ReflectionHelpers.getField(boardView(game), "hint"));
    }

    @Test
    public void togglesAreKeptInProgress() {
        ActivityController<GameActivity> game = launch();
        tap(game, "Sound: on");
        tap(game, "Haptics: on");
        tap(game, "Legal moves: on");
        Progress progress = new Progress(app);
        assertFalse(progress.sound());
        assertFalse(progress.haptics());
        assertFalse(progress.showMoves());
        // The board view's own flag follows the Legal moves toggle.
        assertFalse(ReflectionHelpers.<Boolean>getField(boardView(game), "showMoves"));
        assertNotNull(text(game, "Sound: off"));
        tap(game, "Sound: off");
        assertTrue(new Progress(app).sound());
    }

    @Test
    public void premiumOpensThePaywallAndPrivacyThePolicyAndItsChoicesOnceConsentIsGiven() {
        ActivityController<GameActivity> game = launch();
        tap(game, "Premium");
        Intent paywall = shadowOf(app).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), paywall.getComponent().getClassName());
        // Opened from the button, the paywall carries no limit flag.
        assertFalse(paywall.getBooleanExtra("limit", false));

        tap(game, "Privacy");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(Ui.PRIVACY), page.getData());

        // Shown after launch because Consent reports that privacy options are required.
        assertNotNull(text(game, "Privacy choices"));
    }
}
