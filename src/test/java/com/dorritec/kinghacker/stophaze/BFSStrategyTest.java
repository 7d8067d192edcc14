/*
 * Unit tests for BFSStrategy's choice of the haze's next cell on hand-drawn 9×9 boards, where each
 * string is a row and each character a cell.
 */
package com.dorritec.kinghacker.stophaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

public class BFSStrategyTest {

    private static final int SAND = 1, TREE = 2, HAZE = 3;

    @Before
    public void images() {
        // Makes the value 1 the walkable image, matching the sand value that board() writes.
        GameView.normalImage = SAND;
    }

    /** '.' sand, 'T' tree, 'H' haze; a row a string. */
    private static int[][] board(String... rows) {
        int[][] state = new int[rows.length][];
        for (int y = 0; y < rows.length; y++) {
            state[y] = rows[y].chars().map(c -> c == '.' ? SAND : c == 'T' ? TREE : HAZE).toArray();
        }
        return state;
    }

    private static String next(int[][] state, int x, int y) {
        Point point = new BFSStrategy(state).getNextPoint(new Point(x, y));
        return point == null ? null : point.toString();
    }

    @Test
    public void firstStepIsOnTheShortestWayOut() {
        int[][] state = board("TTTTTTTTT", "TTTTTTTTT", "TTTTTTTTT", "TTTTTTTTT",
                ".....H...", "TTTTTTTTT", "TTTTTTTTT", "TTTTTTTTT", "TTTTTTTTT");
        // Only row 4 is open, so from (5,4) the right edge is 3 steps away and the left edge 5;
        // the expected first step is to the right.
        assertEquals("Point(6,4)", next(state, 5, 4));
    }

    @Test
    public void closedInHazeStepsToAFreeNeighbourOrNowhere() {
        String[] rows = {"TTTTTTTTT", "TTTTTTTTT", "TTTTTTTTT", "TTTTTTTTT",
                "TTT.HTTTT", "TTTTTTTTT", "TTTTTTTTT", "TTTTTTTTT", "TTTTTTTTT"};
        // No sand path reaches the edge, yet the strategy still steps to the single open neighbour
        // (3,4).
        assertEquals("Point(3,4)", next(board(rows), 4, 4));
        rows[4] = "TTTTHTTTT";
        // With that neighbour planted too, the haze has nowhere to go and the result is null.
        assertNull(next(board(rows), 4, 4));
    }
}
