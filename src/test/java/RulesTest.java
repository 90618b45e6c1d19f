/*
 * Calls Ui.cycleIndex and TileMap.loadLevel directly, without the MIDlet, to pin the cursor
 * arithmetic and the contents of all thirty level images.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the jobs rest on: menu cursor wrapping and the level files. */
public class RulesTest {
    @Test
    public void cycleIndexWrapsStopsAtTheEdgeOrWrapsOnce() {
        // Over the range 0 to 3, a step of one past either end wraps to the other end.
        assertEquals(0, Ui.cycleIndex(0, 3, 3, 1));
        assertEquals(3, Ui.cycleIndex(0, 3, 0, -1));
        assertEquals(2, Ui.cycleIndex(0, 3, 1, 1));
        // A larger step stops at the end it passes instead of wrapping.
        assertEquals(3, Ui.cycleIndex(0, 3, 3, 10));
        assertEquals(0, Ui.cycleIndex(0, 3, 0, -10));
        // With a step of 0, a value one past either end wraps once, and a value inside is kept.
        assertEquals(0, Ui.cycleIndex(0, 3, 4, 0));
        assertEquals(3, Ui.cycleIndex(0, 3, -1, 0));
        assertEquals(2, Ui.cycleIndex(0, 3, 2, 0));
    }

    @Test
    public void loadLevelReadsTheGridAndAddsToThePieceCount() {
        TileMap map = new TileMap(36, 39);
        map.loadLevel("/res/easy_1.png");
        // easy_1 is two rows of three; the start cell reads 4 and counts as a piece along with
        // every other non-zero cell, giving 5.
        assertEquals(2, map.rows);
        assertEquals(3, map.cols);
        assertArrayEquals(new int[] {1, 4, 1}, map.grid[0]);
        assertArrayEquals(new int[] {3, 0, 2}, map.grid[1]);
        assertEquals(5, map.pieceCount);
        // Loading into the same map replaces the grid but adds easy_2's four pieces to the 5,
        // making 9.
        map.loadLevel("/res/easy_2.png");
        assertEquals(3, map.rows);
        assertEquals(9, map.pieceCount);
    }

    @Test
    public void everyLevelFitsTheScreenWithOneStartOnAnEdge() {
        for (String difficulty : new String[] {"easy", "normal", "hard"}) {
            for (int n = 1; n <= 10; n++) {
                TileMap map = new TileMap(36, 39);
                map.loadLevel("/res/" + difficulty + "_" + n + ".png");
                // Each level has at most 6 rows by 5 columns and at least 3 pieces.
                assertTrue(map.rows <= 6 && map.cols <= 5 && map.pieceCount >= 3);
                int starts = 0;
                for (int r = 0; r < map.rows; r++) {
                    for (int c = 0; c < map.cols; c++) {
                        if (map.grid[r][c] >= 4) {
                            starts++;
                            assertTrue(r == 0 || r == map.rows - 1 || c == 0 || c == map.cols - 1);
                        }
                    }
                }
                // The message names the file, such as hard7, when its start count is not exactly
                // one.
                assertEquals(difficulty + n, 1, starts);
            }
        }
    }
}
