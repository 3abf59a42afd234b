/*
 * Draws a square Othello-style board from a Board model and turns released taps into grid
 * coordinates for a Listener. Callers hand it a board through setBoard, which sizes the per-cell
 * timing arrays, then feed it legal moves, a hint and each played move through animateMove. Cell
 * colours are read from the board on every frame, while the timing arrays only decide how a cell
 * looks during a flip or drop. onDraw recomputes cell size and offsets each frame, and
 * onTouchEvent reuses them, and it keeps scheduling frames while any flip, pop, particle, popup,
 * shake, hint or pulse is still running.
 */
package com.syrorex.mygame_ai.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.syrorex.mygame_ai.engine.Board;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Animated Othello board: stone drop + staggered flips + pulsing legal moves. */
public class BoardView extends View {

  /**
   * Receives the column then the row of a tap released inside the grid, after performClick has
   * run.
   */
  public interface Listener { void onCell(int x, int y); }

  /**
   * animateMove and celebrate read board.n without a null check, so setBoard must come first;
   * onDraw and onTouchEvent do nothing while it is null.
   */
  private Board board;
  private Listener listener;
  private List<int[]> legal = new ArrayList<>();
  private int[] hint;
  private int[] last;
  /**
   * Only indexes 1 to 3 are read: board gradient, grid lines, and the accent used for corner
   * bursts and celebrations.
   */
  private int[] theme = new int[]{0xFF0F2A1D, 0xFF1E6B45, 0xFF0E3B26, 0xFF7CFFB2}; // bg, board, lines, accent
  private boolean showMoves = true;
  private boolean inputEnabled = true;

  /**
   * Indexed y * n + x and holding uptime ms; a value can lie in the future so that a flip waits
   * for its stagger.
   */
  private long[] flipStart;     // per cell, ms
  private long[] placeStart;    // per cell, ms
  private byte[] fromColor;     // color flipping FROM during flip
  /**
   * Positions are in cell units, so 0.5 is the centre of the first column; velocity is in cells
   * per simulated second.
   */
  private final List<float[]> particles = new ArrayList<>(); // x,y,vx,vy,life,color
  /**
   * Grid coordinates are boxed as Integer and the start time as Long, which the casts in onDraw
   * rely on.
   */
  private final List<Object[]> popups = new ArrayList<>();   // text,gx,gy,start,color
  private long shakeUntil;
  /**
   * A flip at distance d waits d * 55 ms, so distance 3 starts after 165 ms and ends at 485 ms.
   */
  private static final long FLIP_MS = 320, PLACE_MS = 260, STAGGER_MS = 55;
  private final Random rnd = new Random();

  private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint stone = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF rect = new RectF();
  /**
   * Set by onDraw, so taps are only mapped correctly after the first frame has been drawn.
   */
  private float cell, ox, oy;

  public BoardView(Context c) {
    super(c);
    line.setStyle(Paint.Style.STROKE);
    text.setTextAlign(Paint.Align.CENTER);
    text.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    setLayerType(LAYER_TYPE_HARDWARE, null);
  }

  public void setListener(Listener l) { listener = l; }
  /**
   * The array is kept, not copied, and must have at least four entries because index 3 is read.
   */
  public void setTheme(int[] t) { theme = t; invalidate(); }
  public void setInputEnabled(boolean e) { inputEnabled = e; }
  public void setShowMoves(boolean s) { showMoves = s; invalidate(); }

  /**
   * Fresh zero-filled arrays mean no cell animates; call this again whenever the board size
   * changes, since every index uses board.n.
   */
  public void setBoard(Board b) {
    board = b;
    flipStart = new long[b.n * b.n];
    placeStart = new long[b.n * b.n];
    fromColor = new byte[b.n * b.n];
    last = null; hint = null;
    particles.clear(); popups.clear();
    invalidate();
  }
  public void setLegal(List<int[]> m) { legal = m; invalidate(); }
  public void setHint(int[] h) { hint = h; invalidate(); }

  /** Animate a move: cell placed then flips cascade outward with a stagger. */
  public void animateMove(int x, int y, List<int[]> flips, byte side) {
    // The board is expected to already hold the move's result, because onDraw takes the new colour
    // from it and only the old colour from fromColor.
    long now = SystemClock.uptimeMillis();
    int n = board.n;
    last = new int[]{x, y};
    hint = null;
    placeStart[y * n + x] = now;
    for (int[] f : flips) {
      // Chebyshev distance, so a ring of equal delay spreads out: placing at (2,3) makes a flip at
      // (5,4) wait max(3,1) = 3 steps, 165 ms.
      int d = Math.max(Math.abs(f[0] - x), Math.abs(f[1] - y));
      flipStart[f[1] * n + f[0]] = now + d * STAGGER_MS;
      fromColor[f[1] * n + f[0]] = Board.other(side);
    }
    if (Board.isCorner(n, x, y)) burst(x, y, 46, theme[3]);
    // Six flips give 18 + 12 = 30 particles in the mover's colour.
    if (flips.size() >= 6) burst(x, y, 18 + flips.size() * 2, side == Board.BLUE ? 0xFF4FC3F7 : 0xFFFF6B6B);
    if (flips.size() >= 9) shakeUntil = now + 350;
    postInvalidateOnAnimation();
  }

  /**
   * Returns the ms until the latest scheduled flip ends, clamped to zero; unanimated cells hold 0,
   * so their end lies in the past, and drop animations are not counted.
   */
  public long busyFor() {
    long now = SystemClock.uptimeMillis();
    long until = 0;
    if (flipStart != null) for (long s : flipStart) until = Math.max(until, s + FLIP_MS);
    return Math.max(0, until - now);
  }

  public void popup(String msg, int gx, int gy, int color) {
    popups.add(new Object[]{msg, gx, gy, SystemClock.uptimeMillis(), color});
    postInvalidateOnAnimation();
  }

  /**
   * Fires six bursts of 30 particles at random cells, which may repeat, alternating accent and
   * gold.
   */
  public void celebrate() {
    int n = board.n;
    for (int i = 0; i < 6; i++) {
      int gx = rnd.nextInt(n), gy = rnd.nextInt(n);
      burst(gx, gy, 30, i % 2 == 0 ? theme[3] : 0xFFFFD54F);
    }
  }

  private void burst(int gx, int gy, int count, int color) {
    for (int i = 0; i < count; i++) {
      double a = rnd.nextDouble() * Math.PI * 2;
      // Speed falls between 2 and 11 cells per simulated second, and each particle starts at the
      // cell centre.
      double sp = 2 + rnd.nextDouble() * 9;
      particles.add(new float[]{gx + .5f, gy + .5f, (float) (Math.cos(a) * sp),
          (float) (Math.sin(a) * sp), 1f, color});
    }
  }

  @Override protected void onMeasure(int ws, int hs) {
    int w = MeasureSpec.getSize(ws), h = MeasureSpec.getSize(hs);
    // A height of 0 falls back to the width; the spec modes are ignored and the smaller size wins.
    int s = Math.min(w, h == 0 ? w : h);
    setMeasuredDimension(s, s);
  }

  @Override public boolean onTouchEvent(MotionEvent e) {
    // Consumes every event even while input is off, so the ACTION_UP of a gesture is still
    // delivered here.
    if (board == null || !inputEnabled) return true;
    if (e.getAction() == MotionEvent.ACTION_UP) {
      // With a 100 px cell and 20 px pad, a tap at x = 265 gives (265 - 20) / 100 = 2.45,
      // truncated to column 2.
      int x = (int) ((e.getX() - ox) / cell), y = (int) ((e.getY() - oy) / cell);
      if (x >= 0 && y >= 0 && x < board.n && y < board.n && listener != null) {
        performClick();
        listener.onCell(x, y);
      }
    }
    return true;
  }
  /**
   * Called on every accepted tap so the standard click handling and accessibility event happen.
   */
  @Override public boolean performClick() { return super.performClick(); }

  @Override protected void onDraw(Canvas canvas) {
    if (board == null) return;
    long now = SystemClock.uptimeMillis();
    int n = board.n;
    float size = Math.min(getWidth(), getHeight());
    float pad = size * 0.025f;
    // For an 800 px view: pad 20 px, and with n = 8 each cell is 760 / 8 = 95 px.
    cell = (size - pad * 2) / n; ox = pad; oy = pad;
    boolean anim = false;

    // screen shake on big flips
    if (now < shakeUntil) {
      // Magnitude fades linearly from 1 to 0 over the 350 ms window.
      float mag = (shakeUntil - now) / 350f;
      canvas.translate((float) Math.sin(now / 18.0) * 9f * mag, (float) Math.cos(now / 23.0) * 6f * mag);
      anim = true;
    }

    // board background with subtle gradient
    rect.set(0, 0, size, size);
    fill.setShader(new LinearGradient(0, 0, size, size, lighten(theme[1], 0.18f), theme[1], Shader.TileMode.CLAMP));
    canvas.drawRoundRect(rect, pad * 1.6f, pad * 1.6f, fill); fill.setShader(null);

    line.setColor(theme[2]); line.setStrokeWidth(Math.max(1.5f, cell * 0.03f));
    for (int i = 0; i <= n; i++) {
      canvas.drawLine(ox, oy + i * cell, ox + n * cell, oy + i * cell, line);
      canvas.drawLine(ox + i * cell, oy, ox + i * cell, oy + n * cell, line);
    }
    // rocks
    for (int y = 0; y < n; y++) for (int x = 0; x < n; x++) {
      if (board.get(x, y) == Board.ROCK) {
        rect.set(ox + x * cell + cell * 0.12f, oy + y * cell + cell * 0.12f,
            ox + (x + 1) * cell - cell * 0.12f, oy + (y + 1) * cell - cell * 0.12f);
        fill.setColor(0xFF5D5D63); canvas.drawRoundRect(rect, cell * 0.18f, cell * 0.18f, fill);
        fill.setColor(0xFF8A8A92); rect.inset(cell * 0.12f, cell * 0.12f);
        canvas.drawRoundRect(rect, cell * 0.12f, cell * 0.12f, fill);
      }
    }

    // legal move hints (pulsing)
    if (showMoves && inputEnabled) {
      // Pulse swings between 0.1 and 1.0, giving alpha between 98 and 170 and a dot radius of
      // 0.093 to 0.12 cell.
      float pulse = 0.55f + 0.45f * (float) Math.sin(now / 260.0);
      fill.setColor(Color.argb((int) (90 + 80 * pulse), 255, 255, 255));
      for (int[] m : legal) {
        canvas.drawCircle(ox + (m[0] + 0.5f) * cell, oy + (m[1] + 0.5f) * cell,
            cell * (0.09f + 0.03f * pulse), fill);
      }
      if (!legal.isEmpty()) anim = true;
    }
    // hint ring
    if (hint != null) {
      float pulse = 0.5f + 0.5f * (float) Math.sin(now / 140.0);
      line.setColor(0xFFFFD54F); line.setStrokeWidth(cell * (0.06f + 0.04f * pulse));
      canvas.drawCircle(ox + (hint[0] + 0.5f) * cell, oy + (hint[1] + 0.5f) * cell, cell * 0.38f, line);
      anim = true;
    }

    // stones
    for (int y = 0; y < n; y++) for (int x = 0; x < n; x++) {
      byte c = board.get(x, y);
      // Empty cells and rocks draw no stone.
      if (c != Board.BLUE && c != Board.RED) continue;
      int idx = y * n + x;
      float cx = ox + (x + 0.5f) * cell, cy = oy + (y + 0.5f) * cell;
      float r = cell * 0.40f;
      // flip animation (scaleX squash). phase 0->0.5 from old color, 0.5->1 new color.
      // A start time of 0 means the cell was never animated.
      float sx = 1f, sc = 1f; byte render = c;
      long fs = flipStart[idx];
      if (fs != 0 && now < fs + FLIP_MS) {
        // While a staggered flip waits, the cell still shows the old colour at full width.
        if (now < fs) { sx = 1f; render = fromColor[idx]; anim = true; }
        else {
          float p = (now - fs) / (float) FLIP_MS;
          // At p = 0.25 the width is about 0.71, at p = 0.5 it is 0, edge-on, where the colour
          // switches.
          sx = Math.abs((float) Math.cos(p * Math.PI));
          render = p < 0.5f ? fromColor[idx] : c;
          sc = 1f + 0.18f * (float) Math.sin(p * Math.PI);
          anim = true;
        }
      }
      // place "pop" scale: grow up to 1.25 then settle
      long ps = placeStart[idx];
      if (ps != 0 && now < ps + PLACE_MS) {
        float p = (now - ps) / (float) PLACE_MS;
        // Overrides any flip scale; p = 0.3 gives 0.625 and p = 0.8 gives 1.125, with 1.25 at p =
        // 0.6.
        sc = p < 0.6f ? p / 0.6f * 1.25f : 1.25f - 0.25f * ((p - 0.6f) / 0.4f);
        anim = true;
      }
      drawStone(canvas, cx, cy, r * sc, sx, render);
    }

    // last move dot
    if (last != null) {
      fill.setColor(0xCCFFFFFF);
      canvas.drawCircle(ox + (last[0] + 0.5f) * cell, oy + (last[1] + 0.5f) * cell, cell * 0.07f, fill);
    }

    // particles
    float dt = 0.016f;
    // Iterating backwards keeps indexes valid while particles are removed.
    for (int i = particles.size() - 1; i >= 0; i--) {
      float[] p = particles.get(i);
      // Gravity adds 0.18 to vertical speed each frame; life falls by 0.022 per frame, so a
      // particle lasts about 46 frames.
      p[0] += p[2] * dt; p[1] += p[3] * dt; p[3] += 0.18f;
      p[4] -= 0.022f;
      if (p[4] <= 0) { particles.remove(i); continue; }
      fill.setColor((int) p[5]); fill.setAlpha((int) (255 * p[4]));
      canvas.drawCircle(ox + p[0] * cell, oy + p[1] * cell, cell * 0.07f * p[4] + 2, fill);
      anim = true;
    }
    // setAlpha persists on the shared fill paint, so it is reset before later drawing uses it.
    fill.setAlpha(255);

    // score popups rising and fading
    for (int i = popups.size() - 1; i >= 0; i--) {
      Object[] po = popups.get(i);
      // Each popup lives 1100 ms.
      float p = (now - (long) po[3]) / 1100f;
      if (p >= 1f) { popups.remove(i); continue; }
      float gx = ox + (((int) po[1]) + 0.5f) * cell, gy = oy + (((int) po[2]) + 0.5f) * cell;
      // Keeps the centred text at least two cells from each side edge.
      float px = Math.max(cell * 2, Math.min(size - cell * 2, gx));
      // Rises 1.6 cells over its life but stays at least one cell below the top.
      float py = Math.max(cell, gy - p * cell * 1.6f);
      // Size eases from 0.55 to 0.8 of a cell during the first third, then holds.
      text.setTextSize(cell * (0.55f + 0.25f * (float) Math.sin(Math.min(1f, p * 3) * Math.PI / 2)));
      text.setColor(0xFF000000); text.setAlpha((int) (200 * (1f - p)));
      // A dark copy offset by 3 px draws first as a shadow.
      canvas.drawText((String) po[0], px + 3, py + 3, text);
      text.setColor((int) po[4]); text.setAlpha((int) (255 * (1f - p)));
      canvas.drawText((String) po[0], px, py, text);
      anim = true;
    }

    // Frames are only requested while something is moving, so a still board stops redrawing.
    if (anim) postInvalidateOnAnimation();
  }

  /** 2D oval reveal: scaleX = |cos(p·π)| → flat edge-on, then full. */
  private void drawStone(Canvas c, float cx, float cy, float r, float sx, byte color) {
    // A stone drawn in the millisecond it is placed has no size yet, and a gradient needs a radius.
    if (r <= 0) return;
    // Any colour other than BLUE gets the red palette.
    int light = color == Board.BLUE ? 0xFFB3E5FC : 0xFFFFCDD2;
    int dark = color == Board.BLUE ? 0xFF2196F3 : 0xFFE53935;
    c.save();
    // The 0.06 floor keeps a thin sliver visible when a flip is edge-on; save and restore confine
    // the squash to this stone.
    c.scale(Math.max(0.06f, sx), 1f, cx, cy);
    // shadow
    fill.setColor(0x55000000); c.drawCircle(cx + r * 0.08f, cy + r * 0.12f, r, fill);
    stone.setShader(new RadialGradient(cx - r * 0.35f, cy - r * 0.4f, r * 1.4f, light, dark, Shader.TileMode.CLAMP));
    c.drawCircle(cx, cy, r, stone);
    stone.setShader(null);
    fill.setColor(0x66FFFFFF); c.drawCircle(cx - r * 0.32f, cy - r * 0.36f, r * 0.22f, fill); // gloss
    c.restore();
  }

  /**
   * Moves each channel a fraction t toward 255; a channel of 100 with t = 0.18 becomes 100 + 27 =
   * 127, and alpha is dropped so the result is opaque.
   */
  private static int lighten(int color, float t) {
    int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
    r += (int) ((255 - r) * t); g += (int) ((255 - g) * t); b += (int) ((255 - b) * t);
    return Color.rgb(r, g, b);
  }
}
