/*
 * Runs one game screen where blue, the player, plays red, an AI, on boards described by the WORLDS
 * table. onCreate builds the whole layout in code, starts the ads and opens a game. newGame makes
 * a Board and an Ai and hands the turn to blue. From there control alternates between onCell, for
 * a tap, and aiMove, posted on the main handler, and each calls turn for the other side. turn ends
 * the game through end once neither side can move. Board, ai, world and yourTurn are shared state
 * that newGame replaces for every game.
 */
package com.syrorex.mygame_ai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syrorex.mygame_ai.ads.Ads;
import com.syrorex.mygame_ai.ads.Consent;
import com.syrorex.mygame_ai.billing.Monetization;
import com.syrorex.mygame_ai.engine.Ai;
import com.syrorex.mygame_ai.engine.Board;
import com.syrorex.mygame_ai.ui.BoardView;
import com.syrorex.mygame_ai.ui.Ui;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

/** The game screen: the player (blue) against the AI (red), world after world. */
public class GameActivity extends AppCompatActivity {

    /** A world: its board, its rocks, its AI and its BoardView theme (bg, board, lines, accent). */
    static final class World {
        final String name;
        final int size, rocks, strength;
        final int[] theme;

        World(String name, int size, int rocks, int strength, int... theme) {
            this.name = name; this.size = size; this.rocks = rocks; this.strength = strength; this.theme = theme;
        }
    }

    /**
     * Each row gives name, board side, rock count, AI strength and then the four theme colours. A
     * world's index is its number minus one, so world 1 is index 0, and the row order is the
     * unlock order.
     */
    static final World[] WORLDS = {
            new World("Meadow", 8, 0, 2, 0xFF0F2A1D, 0xFF1E6B45, 0xFF0E3B26, 0xFF7CFFB2),
            new World("Quarry", 8, 4, 4, 0xFF2A1F14, 0xFF8D6E45, 0xFF4E3B24, 0xFFFFCC80),
            new World("Glacier", 8, 6, 5, 0xFF0D1B2A, 0xFF3A7CA5, 0xFF16425B, 0xFFB3E5FC),
            new World("Canyon", 10, 4, 6, 0xFF2B1208, 0xFFB5562B, 0xFF6D2E12, 0xFFFFAB91),
            new World("Volcano", 10, 8, 8, 0xFF1A0505, 0xFF5D1A1A, 0xFF2E0B0B, 0xFFFF7043),
            new World("Citadel", 10, 10, 10, 0xFF120830, 0xFF4A2F8F, 0xFF241452, 0xFFE1BEE7),
    };

    /**
     * AI moves are posted on this main-thread handler, so they run on the UI thread and can be
     * cancelled from one place.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Random rnd = new Random();
    /**
     * Kept as one Runnable instance because removeCallbacks matches by identity; a new
     * this::aiMove built at each call would not cancel what postDelayed had queued.
     */
    private final Runnable aiMove = this::aiMove;
    private Progress progress;
    private int world;
    private Board board;
    private Ai ai;
    /**
     * True only while blue may act; hint() reads it, so hints are refused during the AI's turn and
     * after a game ends.
     */
    private boolean yourTurn;

    private LinearLayout screen;
    private BoardView boardView;
    private TextView worldButton, score, status, result, bonus, privacyChoices;
    private LinearLayout endPanel;
    private FrameLayout nativeSlot, bannerSlot;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        progress = new Progress(this);
        // unlocked() counts from 1, so this opens the highest unlocked world by index; with 2
        // unlocked the screen starts at index 1, Quarry.
        world = progress.unlocked() - 1;

        screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        LinearLayout col = new LinearLayout(this);
        col.setOrientation(LinearLayout.VERTICAL);
        int p = Ui.dp(this, 12);
        col.setPadding(p, p, p, p);
        scroll.addView(col);
        // Weight 1 with zero height lets the scroll column take all the height left over once the
        // banner slot below keeps its wrapped height.
        screen.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        bannerSlot = new FrameLayout(this);
        screen.addView(bannerSlot, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        worldButton = Ui.button(this, "", 0xFF26A69A, 0xFF00695C, v -> nextWorld());
        col.addView(worldButton, Ui.wide(this, 0));
        score = Ui.text(this, "Score " + progress.score(), 20, 0xFFFFD54F, true);
        col.addView(score, Ui.wide(this, 8));
        status = Ui.text(this, "", 16, 0xFFFFFFFF, false);
        col.addView(status, Ui.wide(this, 4));

        boardView = new BoardView(this);
        boardView.setListener(this::onCell);
        boardView.setShowMoves(progress.showMoves());
        col.addView(boardView, Ui.wide(this, 8));

        endPanel = new LinearLayout(this);
        endPanel.setOrientation(LinearLayout.VERTICAL);
        endPanel.setVisibility(View.GONE);
        result = Ui.text(this, "", 22, 0xFFFFFFFF, true);
        result.setGravity(Gravity.CENTER);
        endPanel.addView(result, Ui.wide(this, 0));
        nativeSlot = new FrameLayout(this);
        endPanel.addView(nativeSlot, Ui.wide(this, 8));
        // The next game goes through Ads.atBreak, which runs newGame either at once or only after
        // an interstitial, as AdsTest traces.
        endPanel.addView(Ui.button(this, "Next game", 0xFF66BB6A, 0xFF2E7D32,
                v -> Ads.atBreak(this, this::newGame)), Ui.wide(this, 8));
        bonus = Ui.button(this, "Bonus: score this round again", 0xFFFFD54F, 0xFFFF8F00, v -> takeBonus());
        endPanel.addView(bonus, Ui.wide(this, 8));
        col.addView(endPanel, Ui.wide(this, 8));

        col.addView(Ui.button(this, "Hint", 0xFF42A5F5, 0xFF1565C0, v -> hint()), Ui.wide(this, 10));
        col.addView(toggle("Sound", progress.sound(), progress::setSound), Ui.wide(this, 8));
        col.addView(toggle("Haptics", progress.haptics(), progress::setHaptics), Ui.wide(this, 8));
        col.addView(toggle("Legal moves", progress.showMoves(), on -> {
            progress.setShowMoves(on);
            boardView.setShowMoves(on);
        }), Ui.wide(this, 8));
        TextView premium = Ui.button(this, "Premium", 0xFFFFD54F, 0xFFFF8F00,
                v -> startActivity(new Intent(this, UpgradeActivity.class)));
        col.addView(premium, Ui.wide(this, 8));
        if (!Monetization.premium(this)) Ui.pulse(premium);
        col.addView(Ui.button(this, "Privacy", 0xFF78909C, 0xFF37474F, v -> Ui.openPrivacy(this)), Ui.wide(this, 8));
        privacyChoices = Ui.button(this, "Privacy choices", 0xFF78909C, 0xFF37474F,
                v -> Consent.showPrivacyOptions(this));
        col.addView(privacyChoices, Ui.wide(this, 8));

        setContentView(screen);
        // showAds runs when the ads setup reports back and again on every resume, so the banner
        // and the privacy-choices button follow changes to consent and purchases.
        Ads.start(this, this::showAds);
        newGame();
    }

    @Override protected void onResume() {
        super.onResume();
        showAds();
    }

    @Override protected void onDestroy() {
        // Without this, a queued AI move would still run after the activity is destroyed.
        main.removeCallbacks(aiMove);
        super.onDestroy();
    }

    private void showAds() {
        Ads.banner(this, bannerSlot);
        // The button is shown only while Consent reports that privacy options are required.
        privacyChoices.setVisibility(Consent.privacyOptionsRequired(this) ? View.VISIBLE : View.GONE);
    }

    private TextView toggle(String name, boolean initial, Consumer<Boolean> change) {
        // A one-element array holds the state because the click lambda can only capture
        // effectively final locals; each toggle gets its own array.
        boolean[] on = {initial};
        return Ui.button(this, name + ": " + (initial ? "on" : "off"), 0xFF5C6BC0, 0xFF283593, v -> {
            on[0] = !on[0];
            change.accept(on[0]);
            ((TextView) v).setText(name + ": " + (on[0] ? "on" : "off"));
        });
    }

    private int worldsAvailable() {
        // Premium players can cycle through all six worlds, free players only through those
        // unlocked so far, for example 2 after the first win.
        return Monetization.premium(this) ? WORLDS.length : progress.unlocked();
    }

    private void nextWorld() {
        // Wraps around to world 1 after the last available world; with 2 available, index 1 goes
        // to (1 + 1) % 2 = 0.
        world = (world + 1) % worldsAvailable();
        newGame();
    }

    /** Starts a game in the current world, unless a free player has used up today's games. */
    private void newGame() {
        // This is checked before countGame, so a refused attempt is not counted. With a limit of
        // 3, games one to three start and the fourth opens the paywall with the limit extra.
        if (Monetization.limited(this) && progress.gamesToday() >= Monetization.FREE_GAMES_PER_DAY) {
            startActivity(new Intent(this, UpgradeActivity.class).putExtra("limit", true));
            return;
        }
        progress.countGame();
        // Drops any AI move still pending from the previous game, so it cannot play on the new
        // board.
        main.removeCallbacks(aiMove);
        World w = WORLDS[world];
        worldButton.setText("World " + (world + 1) + ": " + w.name + " \u25B8");
        screen.setBackgroundColor(w.theme[0]);
        // New random seeds give each game its own rock layout and its own AI choices.
        board = Board.start(w.size, w.rocks, rnd.nextLong());
        ai = new Ai(w.strength, rnd.nextLong());
        endPanel.setVisibility(View.GONE);
        boardView.setTheme(w.theme);
        boardView.setBoard(board);
        turn(Board.BLUE);
    }

    /** Hands the turn to side; a side with no legal move passes, and when neither can move the game ends. */
    private void turn(byte side) {
        // gameOver means neither side can move. So when the game is not over, the pass below
        // always hands the turn to a side that has a move, and aiMove is only posted when red has
        // one.
        if (board.gameOver()) { end(); return; }
        String pass = board.mobility(side) > 0 ? "" : side == Board.BLUE ? "You pass" : "AI passes";
        if (!pass.isEmpty()) {
            boardView.popup(pass, board.n / 2, board.n / 2, 0xFFFFFFFF);
            // At most one pass happens per call, because the other side must have a move while the
            // game is not over.
            side = Board.other(side);
        }
        yourTurn = side == Board.BLUE;
        boardView.setInputEnabled(yourTurn);
        // Legal-move markers are computed for blue only; during the AI's turn the list is empty.
        boardView.setLegal(yourTurn ? board.moves(Board.BLUE) : Collections.emptyList());
        status.setText(counts() + (pass.isEmpty() ? "" : " \u00B7 " + pass)
                + (yourTurn ? " \u00B7 Your move" : " \u00B7 AI is thinking\u2026"));
        // The AI waits boardView.busyFor() milliseconds so its move starts after the player's
        // animation; meanwhile the status already says it is thinking.
        if (!yourTurn) main.postDelayed(aiMove, boardView.busyFor());
    }

    private String counts() {
        return "Blue " + board.count(Board.BLUE) + " \u00B7 Red " + board.count(Board.RED);
    }

    private void onCell(int x, int y) {
        // An illegal cell gives the failure buzz and changes nothing; the board is untouched.
        if (!board.isLegal(x, y, Board.BLUE)) {
            Fx.buzz(boardView, false);
            return;
        }
        List<int[]> flips = board.play(x, y, Board.BLUE);
        boardView.animateMove(x, y, flips, Board.BLUE);
        // A corner beats a combo: a corner move plays CORNER even with 6 flips. Elsewhere, 6 or
        // more flips play COMBO and fewer play PLACE.
        Fx.play(Board.isCorner(board.n, x, y) ? Fx.CORNER : flips.size() >= 6 ? Fx.COMBO : Fx.PLACE);
        Fx.buzz(boardView, true);
        // play returns only the flipped cells, not the placed stone, so flanking two stones shows
        // +2.
        boardView.popup("+" + flips.size(), x, y, 0xFF4FC3F7);
        turn(Board.RED);
    }

    private void aiMove() {
        // turn() posts this only when red has a legal move, so bestMove has a move to return here.
        int[] move = ai.bestMove(board, Board.RED);
        boardView.animateMove(move[0], move[1], board.play(move[0], move[1], Board.RED), Board.RED);
        Fx.play(Fx.FLIP);
        turn(Board.BLUE);
    }

    private void end() {
        // Clearing yourTurn stops hint() from acting on a finished board.
        yourTurn = false;
        boardView.setInputEnabled(false);
        int blue = board.count(Board.BLUE), red = board.count(Board.RED);
        status.setText(counts());
        result.setText((blue > red ? "You win!" : blue < red ? "You lose" : "Draw")
                + "  Blue " + blue + " : Red " + red);
        // Hidden first, so a bonus left over from an earlier win never shows after a loss or a
        // draw.
        bonus.setVisibility(View.GONE);
        if (blue > red) {
            Fx.play(Fx.WIN);
            boardView.celebrate();
            // world is an index and unlock takes a number counted from 1, so + 2 opens the
            // following world. A win at index 0 unlocks 2; on Citadel, index 5, min(7, 6) keeps 6.
            progress.unlock(Math.min(world + 2, WORLDS.length));
            // A win scores blue's final stone count, for example 6 points for Blue 6 : Red 0.
            addScore(blue);
            if (Ads.bonusReady(this)) bonus.setVisibility(View.VISIBLE);
        } else if (blue < red) {
            Fx.play(Fx.LOSE);
        }
        Ads.nativeCard(this, nativeSlot);
        endPanel.setVisibility(View.VISIBLE);
    }

    private void addScore(int points) {
        int old = progress.score();
        progress.setScore(old + points);
        // The new total is saved first, and then the label counts up from the old total to the new
        // one.
        Ui.countTo(score, "Score ", old, old + points);
    }

    private void takeBonus() {
        // Hidden before the ad starts, so the bonus can be claimed only once per win.
        bonus.setVisibility(View.GONE);
        // Read now, before a new game can replace the board, so the bonus repeats this round's
        // score even if the ad callback comes later.
        int stones = board.count(Board.BLUE);
        Ads.bonus(this, earned -> { if (earned) addScore(stones); });
    }

    private void hint() {
        // Hints only on blue's turn in a running game.
        if (!yourTurn) return;
        if (Monetization.premium(this)) showHint();
        else if (!Ads.rewardReady()) Toast.makeText(this, "No hint ad is ready yet.", Toast.LENGTH_SHORT).show();
        else Ads.reward(this, earned -> { if (earned) showHint(); });
    }

    private void showHint() {
        // The hint comes from a new Ai at strength 10, the strength of the hardest world, choosing
        // blue's best move on the live board.
        boardView.setHint(new Ai(10, rnd.nextLong()).bestMove(board, Board.BLUE));
    }
}
