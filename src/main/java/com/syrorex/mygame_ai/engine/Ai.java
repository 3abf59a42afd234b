/*
 * Picks a move for one side by scoring every legal move with a time-limited negamax search using
 * alpha-beta pruning, then choosing at random among moves near the best score. Search depth, time
 * budget, tolerance for weaker moves and the evaluation weights all follow from strength, clamped
 * to 1..10. ensureWeights() builds the square-weight table once per board size. eval() and move
 * ordering read that table at index y * size + x.
 */
package com.syrorex.mygame_ai.engine;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** Alpha-beta Othello search with a positional evaluation function. */
public final class Ai {
    private final int strength;
    private final Random rnd;
    private long deadline;
    private int[] weights;
    private int size = -1;

    public Ai(int strength, long seed) {
        // For example, 0 becomes 1 and 15 becomes 10.
        this.strength = Math.max(1, Math.min(10, strength));
        rnd = new Random(seed);
    }

    @Nullable
    public int[] bestMove(Board source, byte ai) {
        List<int[]> candidates = source.moves(ai);
        if (candidates.isEmpty()) return null;
        ensureWeights(source.n);
        // Strength 5 gives depth 4 on 8x8 but 2 on 10x10. Strength 9 gives 6 on 8x8 and 4 on
        // 10x10.
        int depth = source.n >= 10 ? Math.min(4, 1 + strength / 3)
                : Math.min(7, 1 + (strength * 6) / 10);
        // With 12 or fewer empty cells, strong levels search to depth 12. That can reach the
        // game's end and exact finalScore values, unless the deadline stops it first.
        if (strength >= 8 && emptyCount(source) <= 12) depth = 12;
        // Shared by every search() call; strength 5 gets 2,250 ms. Once past, nodes return the
        // static eval, so root moves scored later are searched shallowly.
        deadline = System.currentTimeMillis() + 1500 + strength * 150L;

        List<int[]> scored = new ArrayList<>();
        for (int[] move : candidates) {
            Board next = source.copy();
            next.play(move[0], move[1], ai);
            // Negated because search() scores from the side to move, which here is the opponent.
            int value = -search(next, Board.other(ai), ai, depth - 1, -1_000_000, 1_000_000);
            scored.add(new int[]{move[0], move[1], value});
        }
        Collections.sort(scored, (a, b) -> b[2] - a[2]);
        // Strength 4 accepts any move within 54 points of the best; strength 7 and up accepts only
        // ties.
        int allowedError = strength >= 7 ? 0 : (7 - strength) * 18;
        List<int[]> equivalent = new ArrayList<>();
        for (int[] option : scored) {
            if (option[2] >= scored.get(0)[2] - allowedError) equivalent.add(option);
        }
        // At strength 1 or 2, one time in four the move is drawn from all candidates regardless of
        // score.
        if (strength <= 2 && rnd.nextInt(4) == 0) {
            return scored.get(rnd.nextInt(scored.size()));
        }
        return equivalent.get(rnd.nextInt(equivalent.size()));
    }

    private static int emptyCount(Board board) {
        int result = 0;
        for (byte value : board.cells) if (value == Board.EMPTY) result++;
        return result;
    }

    private int search(Board board, byte side, byte ai, int depth, int alpha, int beta) {
        if (depth <= 0 || System.currentTimeMillis() > deadline) return eval(board, side);
        List<int[]> legal = board.moves(side);
        if (legal.isEmpty()) {
            // If neither side can move the game is over and the exact result is returned.
            // Otherwise the turn passes, which uses up one ply.
            if (board.mobility(Board.other(side)) == 0) return finalScore(board, side);
            return -search(board, Board.other(side), ai, depth - 1, -beta, -alpha);
        }
        // Prefer likely strong moves first so alpha/beta cuts more.
        legal.sort((a, b) -> weights[b[1] * size + b[0]] - weights[a[1] * size + a[0]]);
        // Returns the best value found even when it falls outside the alpha-beta window.
        int best = -1_000_000;
        for (int[] move : legal) {
            Board next = board.copy();
            next.play(move[0], move[1], side);
            int value = -search(next, Board.other(side), ai, depth - 1, -beta, -alpha);
            best = Math.max(best, value);
            alpha = Math.max(alpha, value);
            if (alpha >= beta) break;
        }
        return best;
    }

    private static int finalScore(Board board, byte side) {
        int diff = board.count(side) - board.count(Board.other(side));
        // The 100,000 offset puts any finished win above every static eval and any finished loss
        // below it; a win by 10 scores 100,010.
        return diff > 0 ? 100_000 + diff : diff < 0 ? -100_000 + diff : 0;
    }

    private int eval(Board board, byte side) {
        byte foe = Board.other(side);
        int position = 0, ownCount = 0, foeCount = 0;
        for (int i = 0; i < board.cells.length; i++) {
            if (board.cells[i] == side) { position += weights[i]; ownCount++; }
            else if (board.cells[i] == foe) { position -= weights[i]; foeCount++; }
        }
        int mobility = board.mobility(side) - board.mobility(foe);
        // Rocks count as empty here, since only own and foe pieces are subtracted. On 8x8, parity
        // applies once 51 cells hold stones.
        int parity = board.cells.length - ownCount - foeCount < 14
                ? (ownCount - foeCount) * 4 : 0;
        // Weaker levels weigh mobility less.
        int mobilityWeight = strength >= 4 ? 8 : 2;
        return position + mobility * mobilityWeight + parity;
    }

    /**
     * Corners get 120, diagonal neighbours of corners -45, edge neighbours of corners -25, other
     * edges 12, the second ring -3 and the interior 1. At strength 1 or 2 each is divided by 4
     * with truncation, giving 30, -11, -6, 3, 0 and 0.
     */
    private void ensureWeights(int boardSize) {
        if (size == boardSize) return;
        size = boardSize;
        weights = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int weight = (x == 0 || x == size - 1) && (y == 0 || y == size - 1)
                        ? 120
                        : (x <= 1 || x >= size - 2) && (y <= 1 || y >= size - 2)
                        ? (x != 0 && x != size - 1 && y != 0 && y != size - 1 ? -45 : -25)
                        : x == 0 || x == size - 1 || y == 0 || y == size - 1 ? 12
                        : x == 1 || x == size - 2 || y == 1 || y == size - 2 ? -3 : 1;
                if (strength <= 2) weight /= 4;
                weights[y * size + x] = weight;
            }
        }
    }
}
