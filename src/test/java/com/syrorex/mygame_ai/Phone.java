/*
 * Drives the app through a scripted session on Robolectric's simulated device and prints what a
 * user would see. A stack of activity controllers stands for the back stack: open pushes a started
 * activity above the one it pauses, and close pops a finished one and resumes the one below. After
 * idling the main looper, settle repeats open or close until nothing changes. Each step runs
 * settle before show, so window() always reads the activity that is really on top. The board, its
 * geometry and Ads' last app-open time are read from private fields by name, so renaming those
 * fields breaks this driver.
 */
package com.syrorex.mygame_ai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrorex.mygame_ai.ads.Ads;
import com.syrorex.mygame_ai.engine.Board;
import com.syrorex.mygame_ai.ui.BoardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: Robolectric plays the phone, and this does the host's part. It starts the manifest's
 * launcher activity as the system does (App.onCreate first), follows the app's activities as they start
 * and finish, carries out the steps of -Dsteps (separated by ";") and prints the texts on screen after
 * each. At the end it prints the board (B blue, R red, # rock, . empty) and writes a PNG of the showing
 * window to -Dpng, if given. Steps:
 * <pre>
 *   cell C,R   tap the board cell at column C, row R (from 0, top left)
 *   tap TEXT   tap the view whose text starts with TEXT
 *   wait N     N milliseconds pass: what was posted runs (the AI answers, ads call back)
 *   away N     the app goes to the background for N seconds and comes back (an app-open ad shown is told)
 *   days N     N days pass
 *   back       press back
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class Phone {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Top is the showing activity; an empty stack means the app has closed, which ends the steps
     * and skips the board and PNG.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Object lastToast;

    @Test
    public void run() throws Exception {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("> start");
        settle();
        show();
        // Without -Dsteps the split yields one empty string, skipped as blank; "cell 3,4; wait
        // 500" yields two steps.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isBlank()) continue;
            if (stack.isEmpty()) break;
            System.out.println("> " + step.trim());
            perform(step.trim());
            settle();
            show();
        }
        if (stack.isEmpty()) return;
        BoardView boardView = find(window(), BoardView.class);
        // Reads BoardView's private field named board by reflection; with no board view on screen,
        // nothing is printed.
        Board board = boardView == null ? null : ReflectionHelpers.getField(boardView, "board");
        if (board != null) {
            System.out.println("board:");
            for (int y = 0; y < board.n; y++) {
                StringBuilder row = new StringBuilder("  ");
                // Each cell value indexes ".BR#": 0 prints '.', 1 'B', 2 'R' and 3 '#'; any other
                // value throws StringIndexOutOfBoundsException.
                for (int x = 0; x < board.n; x++) row.append(".BR#".charAt(board.get(x, y)));
                System.out.println(row);
            }
        }
        String png = System.getProperty("png", "");
        if (!png.isEmpty()) {
            try (OutputStream out = new FileOutputStream(png)) {
                // Redraws the top window into a bitmap of its size; PNG is lossless, so the
                // quality of 100 is ignored.
                frame(window()).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote " + png);
        }
    }

    private void perform(String step) {
        // Limit 2 splits only at the first whitespace run, so "tap New game" keeps "New game" as
        // one argument.
        String[] parts = step.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1].trim() : "";
        switch (parts[0]) {
            case "cell": {
                String[] at = arg.split(",");
                // "cell 2,5" gives column 2, row 5; a missing comma or a non-number throws and
                // ends the run.
                tapCell(Integer.parseInt(at[0].trim()), Integer.parseInt(at[1].trim()));
                break;
            }
            case "tap": {
                // Buttons are TextViews too, and the first shown match in depth-first order is
                // clicked; an empty argument matches the first shown TextView.
                TextView view = findText(window(), arg);
                if (view == null) System.out.println("  (nothing on screen starts with \"" + arg + "\")");
                else view.performClick();
                break;
            }
            case "wait":
                // Advances the paused main looper's clock, running each posted task that falls due
                // on the way, in time order.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
                break;
            case "away": {
                // Read before and after going away; a changed value means Ads recorded an app-open
                // ad shown meanwhile.
                long appOpenShown = ReflectionHelpers.getStaticField(Ads.class, "lastAppOpenShown");
                away(stack.peek(), Long.parseLong(arg));
                if (ReflectionHelpers.<Long>getStaticField(Ads.class, "lastAppOpenShown") != appOpenShown) {
                    System.out.println("  an app-open ad showed and was dismissed");
                }
                break;
            }
            case "days":
                // Only the clock moves here; the settle after this step idles the looper and runs
                // what became due.
                ShadowSystemClock.advanceBy(Duration.ofDays(Long.parseLong(arg)));
                break;
            case "back":
                stack.peek().get().onBackPressed();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    private void tapCell(int column, int row) {
        BoardView boardView = find(window(), BoardView.class);
        if (boardView == null) System.out.println("  (no board on screen)");
        else tapCell(window(), boardView, column, row);
    }

    /** The app goes to the background for the given seconds and comes back; what was posted runs. */
    static void away(ActivityController<? extends Activity> top, long seconds) {
        // Pause before stop, and restart before resume: the lifecycle order of leaving the app and
        // returning to it.
        top.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        top.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the window, as the display would, then a real down and up where the board drew the cell. */
    static void tapCell(View window, BoardView boardView, int column, int row) {
        // Drawn first, as a display would, so the touch follows a real frame; cell, ox and oy are
        // then read from the board view's private fields.
        frame(window);
        float cell = ReflectionHelpers.getField(boardView, "cell");
        float ox = ReflectionHelpers.getField(boardView, "ox"), oy = ReflectionHelpers.getField(boardView, "oy");
        // Cell centre: with cell 40, ox 20 and oy 100, column 2, row 3 gives x = 20 + 2.5 × 40 =
        // 120 and y = 100 + 3.5 × 40 = 240.
        float x = ox + (column + 0.5f) * cell, y = oy + (row + 0.5f) * cell;
        long now = SystemClock.uptimeMillis();
        // Sent to the board view itself, so x and y count from its own top left; down and up share
        // one down time and are 60 ms apart.
        boardView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        boardView.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs what is due, then opens the app's activities that were started and closes finished ones. */
    private void settle() throws Exception {
        // Each pass idles, then handles one started intent or one finishing activity, so chains of
        // starts and finishes all settle before returning.
        while (!stack.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each call takes the intent off the shadow's queue, so every start is handled once.
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only this package's activities are built; an intent with no component, such as a
            // plain ACTION_VIEW, is printed instead.
            if (next != null && next.getComponent() != null
                    && app.getPackageName().equals(next.getComponent().getPackageName())) {
                open(next);
            } else if (next != null) {
                System.out.println("  opens outside the app: " + next.getAction() + " " + next.getData());
            } else if (stack.peek().get().isFinishing()) {
                close();
            } else {
                return;
            }
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> below = stack.peek();
        // Pause the one below, build the new one, then stop the one below: the order Android uses
        // when one activity starts another.
        if (below != null) below.pause();
        stack.push(Robolectric.buildActivity(type, intent).setup());
        if (below != null) below.stop();
    }

    private void close() {
        ActivityController<? extends Activity> top = stack.pop();
        top.pause();
        // The one below resumes before the finished one stops and is destroyed, as when back
        // returns to it.
        if (!stack.isEmpty()) stack.peek().restart().resume();
        top.stop().destroy();
    }

    /** One line: the showing activity and the texts on screen, then a new toast if one shows. */
    private void show() {
        if (stack.isEmpty()) { System.out.println("  (the app has closed)"); return; }
        StringBuilder line = new StringBuilder("  [" + stack.peek().get().getClass().getSimpleName() + "]");
        texts(window(), line);
        System.out.println(line);
        Object toast = ShadowToast.getLatestToast();
        // Compared by identity, so a toast is printed only on the first show after it appears.
        if (toast != null && toast != lastToast) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        lastToast = toast;
    }

    private View window() { return stack.peek().get().getWindow().getDecorView(); }

    private static Bitmap frame(View window) {
        // A window not yet laid out has width or height 0, and createBitmap throws for that.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void texts(View view, StringBuilder line) {
        // isShown is false when this view or an ancestor is hidden, so a hidden subtree is left
        // out whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            line.append(" | ").append(((TextView) view).getText().toString().replaceAll("\\s*\n\\s*", " "));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), line);
    }

    static TextView findText(View view, String start) {
        // Hidden views can't be tapped, so hidden subtrees are never searched; a parent is checked
        // before its children.
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), start);
                if (found != null) return found;
            }
        }
        return null;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Unlike findText, this does not check visibility, so a hidden view is still found; a
        // parent is tested before its children.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
