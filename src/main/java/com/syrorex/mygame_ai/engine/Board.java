/*
 * Holds an n-by-n grid in one row-major byte array and applies reversi rules: a move must bracket
 * a straight run of enemy pieces against one of the mover's own. flips() and isLegal() walk the
 * same eight directions. play() uses flips() both to test a move and to apply it, while moves()
 * and mobility() scan every cell with isLegal(). Rocks belong to neither colour, so they end any
 * run they meet.
 */
package com.syrorex.mygame_ai.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Compact reversi-family board. 0 empty, 1 blue, 2 red, 3 rock. */
public final class Board {
    public static final byte EMPTY = 0, BLUE = 1, RED = 2, ROCK = 3;
    /**
     * Offsets as {dx, dy}, covering all eight neighbours including diagonals.
     */
    private static final int[][] DIRS = {
            {-1, -1}, {-1, 0}, {-1, 1}, {0, -1}, {0, 1}, {1, -1}, {1, 0}, {1, 1}
    };
    public final int n;
    /**
     * The index of (x, y) is y * n + x. copy() duplicates this array, so a search can change a
     * copy without touching the source.
     */
    public final byte[] cells;

    public Board(int size) {
        this.n = size;
        cells = new byte[size * size];
    }

    public Board copy() {
        Board next = new Board(n);
        System.arraycopy(cells, 0, next.cells, 0, cells.length);
        return next;
    }

    /**
     * Places the four starting pieces diagonally in the centre, then rocks in pairs mirrored
     * through the centre. The layout is point-symmetric and the same for the same seed.
     */
    public static Board start(int size, int rocks, long seed) {
        Board board = new Board(size);
        // For size 8, high is 4 and low is 3, so red sits at (3,3) and (4,4) and blue at (3,4) and
        // (4,3).
        int high = size / 2, low = high - 1;
        board.set(low, low, RED); board.set(high, high, RED);
        board.set(low, high, BLUE); board.set(high, low, BLUE);
        Random rnd = new Random(seed);
        // Stops after 500 random tries, so a crowded board may get fewer rocks than requested.
        for (int placed = 0, tries = 0; placed < rocks && tries++ < 500; ) {
            int x = rnd.nextInt(size), y = rnd.nextInt(size), mx = size - 1 - x, my = size - 1 - y;
            // Keeps a block from high-2 to high+1 free of rocks around the start; on 8x8 that is
            // columns and rows 2 to 5.
            if (x >= high - 2 && x <= high + 1 && y >= high - 2 && y <= high + 1) continue;
            if (isCorner(size, x, y) || board.get(x, y) != EMPTY || board.get(mx, my) != EMPTY) continue;
            board.set(x, y, ROCK); board.set(mx, my, ROCK);
            // A cell that is its own mirror adds one rock; every other pair adds two.
            placed += (x == mx && y == my) ? 1 : 2;
        }
        return board;
    }

    public byte get(int x, int y) { return cells[y * n + x]; }
    public void set(int x, int y, byte value) { cells[y * n + x] = value; }

    public List<int[]> flips(int x, int y, byte mark) {
        List<int[]> result = new ArrayList<>();
        if (x < 0 || y < 0 || x >= n || y >= n || get(x, y) != EMPTY) return result;
        byte foe = other(mark);
        for (int[] dir : DIRS) {
            int cx = x + dir[0], cy = y + dir[1], count = 0;
            // Counts consecutive enemy pieces. The run counts only when it ends on the mover's own
            // piece inside the board.
            while (cx >= 0 && cy >= 0 && cx < n && cy < n && get(cx, cy) == foe) {
                cx += dir[0]; cy += dir[1]; count++;
            }
            if (count == 0 || cx < 0 || cy < 0 || cx >= n || cy >= n || get(cx, cy) != mark) continue;
            // Lists the bracketed cells but not the placed cell. A move that flips in several
            // directions lists all of them.
            for (int i = 1; i <= count; i++) result.add(new int[]{x + dir[0] * i, y + dir[1] * i});
        }
        return result;
    }

    public boolean isLegal(int x, int y, byte mark) {
        if (get(x, y) != EMPTY) return false;
        byte foe = other(mark);
        for (int[] dir : DIRS) {
            int cx = x + dir[0], cy = y + dir[1], count = 0;
            while (cx >= 0 && cy >= 0 && cx < n && cy < n && get(cx, cy) == foe) {
                cx += dir[0]; cy += dir[1]; count++;
            }
            if (count > 0 && cx >= 0 && cy >= 0 && cx < n && cy < n && get(cx, cy) == mark) return true;
        }
        return false;
    }

    public List<int[]> moves(byte mark) {
        List<int[]> result = new ArrayList<>();
        for (int y = 0; y < n; y++) for (int x = 0; x < n; x++) {
            if (isLegal(x, y, mark)) result.add(new int[]{x, y});
        }
        return result;
    }

    public int mobility(byte mark) {
        int count = 0;
        for (int y = 0; y < n; y++) for (int x = 0; x < n; x++) {
            if (isLegal(x, y, mark)) count++;
        }
        return count;
    }

    /** Applies a legal move and returns flipped coordinates. Empty list means illegal. */
    public List<int[]> play(int x, int y, byte mark) {
        List<int[]> flipped = flips(x, y, mark);
        if (flipped.isEmpty()) return flipped;
        set(x, y, mark);
        for (int[] cell : flipped) set(cell[0], cell[1], mark);
        return flipped;
    }

    public int count(byte mark) {
        int value = 0;
        for (byte cell : cells) if (cell == mark) value++;
        return value;
    }

    /**
     * The game is over when neither colour has a legal move, which includes a full board.
     */
    public boolean gameOver() {
        return mobility(BLUE) == 0 && mobility(RED) == 0;
    }

    public static boolean isCorner(int size, int x, int y) {
        return (x == 0 || x == size - 1) && (y == 0 || y == size - 1);
    }

    /**
     * Any value other than BLUE maps to BLUE, including EMPTY and ROCK.
     */
    public static byte other(byte mark) { return mark == BLUE ? RED : BLUE; }
}
