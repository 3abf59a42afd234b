/*
 * Plain JVM tests of Board and Ai with no Android runtime: the flipping rules, the starting
 * layout, the end of a game and the AI's choice of move. Positions are built from strings by
 * board().
 */
package com.syrorex.mygame_ai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrorex.mygame_ai.engine.Ai;
import com.syrorex.mygame_ai.engine.Board;

import org.junit.Test;

import java.util.Arrays;

public class EngineTest {

    /** A board from its rows, top to bottom, in the launcher's letters. */
    static Board board(String... rows) {
        // The board is square with side rows.length, so each row needs at least that many
        // characters.
        Board board = new Board(rows.length);
        for (int y = 0; y < rows.length; y++)
            for (int x = 0; x < rows.length; x++) board.set(x, y, (byte) ".BR#".indexOf(rows[y].charAt(x)));
        return board;
    }

    @Test
    public void aMoveFlipsEveryFlankedLineAndNothingAcrossGapsRocksOrEdges() {
        Board board = board(
                "..R...",
                "BR.RRB",
                ".RRR..",
                "B.R.#.",
                ".....B",
                "......");
        // Blue at (2,1) flips west (1,1) up to the blue at (0,1), east (3,1) and (4,1) up to
        // (5,1), and south-west (1,2) up to (0,3): 4 flips. North runs off the edge, south ends on
        // the empty (2,4) and south-east meets the rock at (4,3), so those lines stay red.
        assertEquals(4, board.play(2, 1, Board.BLUE).size());
        for (int[] flipped : new int[][]{{2, 1}, {1, 1}, {3, 1}, {4, 1}, {1, 2}})
            assertEquals(Board.BLUE, board.get(flipped[0], flipped[1]));
        for (int[] kept : new int[][]{{2, 0}, {2, 2}, {2, 3}, {3, 2}})
            assertEquals(Board.RED, board.get(kept[0], kept[1]));

        // A play that flanks nothing, or a play on an occupied cell, returns an empty list and
        // leaves the cells unchanged.
        Board before = board.copy();
        assertTrue(board.play(5, 2, Board.BLUE).isEmpty());
        assertTrue(board.play(2, 0, Board.RED).isEmpty());
        assertArrayEquals(before.cells, board.cells);
        assertFalse(board.isLegal(5, 5, Board.RED));
    }

    @Test
    public void theStartHasTheCentreFourAndMirroredRocksAwayFromCornersAndCentre() {
        Board board = Board.start(10, 8, 42);
        assertEquals(Board.RED, board.get(4, 4));
        assertEquals(Board.RED, board.get(5, 5));
        assertEquals(Board.BLUE, board.get(4, 5));
        assertEquals(Board.BLUE, board.get(5, 4));
        assertEquals(8, board.count(Board.ROCK));
        for (int y = 0; y < 10; y++) for (int x = 0; x < 10; x++) {
            if (board.get(x, y) != Board.ROCK) continue;
            // Rocks are mirrored through the centre: on a side of 10, (x, y) pairs with (9 - x, 9
            // - y).
            assertEquals(Board.ROCK, board.get(9 - x, 9 - y));
            assertFalse(Board.isCorner(10, x, y));
            // The 4x4 centre square, columns and rows 3 to 6, stays free of rocks.
            assertFalse(x >= 3 && x <= 6 && y >= 3 && y <= 6);
        }
        assertEquals(4, board.mobility(Board.BLUE));
        assertFalse(board.gameOver());
    }

    @Test
    public void theGameIsOverOnlyWhenNeitherSideCanMove() {
        assertFalse(board("RB..", "....", "....", "....").gameOver());
        // In the first position red at column 0 can play column 2 and flank blue. The rock there
        // leaves neither side a move.
        assertTrue(board("RB#.", "....", "....", "....").gameOver());
    }

    @Test
    public void theAiTakesAnOfferedCornerAndHasNoMoveWithoutALegalOne() {
        Board board = board(
                ".BBR....",
                "........",
                "........",
                "...RB...",
                "...BR...",
                "........",
                "........",
                "........");
        // Red at (0,0) flanks the two blues against its own stone at (3,0). Only the first two
        // entries are compared, since bestMove may return more.
        assertArrayEquals(new int[]{0, 0}, Arrays.copyOf(new Ai(10, 1).bestMove(board, Board.RED), 2));
        // null means the side has no legal move.
        assertNull(new Ai(10, 1).bestMove(board("RB#.", "....", "....", "...."), Board.RED));
    }
}
