/*
 * Drives one running game per test through Play, which presses keys on the shown screen and polls
 * until a condition holds, then checks the game's public fields: state, coins, difficulty, level
 * grid and piece count, and frog position and facing. Most tests begin with Play.newGame and
 * Play.choose, so each starts on a new GameScreen at level 1 of the chosen difficulty. The state
 * is compared either exactly or by its hundreds, the latter where the lower digits change while a
 * screen runs. Play.key calls keyPressed directly, so assertions right after a key see its effect,
 * and only timed steps need waits.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Jobs 6, 7 and 9 to 12: a game from the difficulty choice to its end, and its menus. */
public class GameTest {
    @Test
    public void newGameLoadsLevelOneOfTheChosenDifficulty() throws Exception {
        GameScreen game = Play.choose(Play.newGame(), 1);
        assertEquals(1, game.difficulty);
        assertEquals(1, GameScreen.levelNumber);
        assertEquals(100, game.coins);
        assertEquals(4, game.level.grid.length);
        assertEquals(5, game.level.pieceCount);
        // The start cell in the last row becomes a piece and the frog faces up from it.
        assertEquals(2, game.level.grid[3][3]);
        assertEquals(3, game.player.row);
        assertEquals(3, game.player.col);
        assertEquals(3, game.player.direction);
        // The timer takes one off each second, not each frame.
        Thread.sleep(1500);
        // The window 898 to 899 allows one or two one-second ticks in 1.5 s, which a per-frame
        // countdown would overshoot.
        assertTrue(game.timeLeft >= 898 && game.timeLeft < 900);
    }

    @Test
    public void startCellFacesAwayFromItsEdge() throws Exception {
        // Each row is a level number, then that level's expected start row, column and facing;
        // level 1's top-row start faces 0, while the last-row start in the first test faces 3.
        int[][] levels = {{1, 0, 1, 0}, {3, 2, 0, 3}, {5, 1, 0, 2}, {7, 2, 3, 1}};
        for (int[] level : levels) {
            GameScreen game = Play.newGame();
            GameScreen.levelNumber = level[0];
            Play.choose(game, 0);
            // Comparing whole rows makes a failure print the level number beside the wrong values.
            assertArrayEquals(level, new int[] {level[0], game.player.row, game.player.col, game.player.direction});
        }
    }

    @Test
    public void frogJumpsToTheFirstPieceAndClearsTheCellItLeaves() throws Exception {
        // easy_1:  1 F 1
        //          3 0 2
        GameScreen game = Play.choose(Play.newGame(), 0);
        // In easy_1 the cell below the frog at (0,1) is empty with nothing beyond, so after 300 ms
        // the count is still 5 and mode still 0.
        Play.key(Play.DOWN);
        Thread.sleep(300);
        assertEquals(5, game.level.pieceCount);
        assertEquals(0, game.player.mode);
        // Play.jump waits for the count to drop, which happens on landing: 5 becomes 4 and the
        // start cell left behind reads 0.
        Play.jump(game, Play.RIGHT);
        assertEquals(0, game.level.grid[0][1]);
        assertEquals(2, game.player.col);
        // Straight back against the facing is ignored though a piece lies that way.
        Play.key(Play.LEFT);
        // Only the sleep shows LEFT was ignored, with no count change and mode 0 after 300 ms.
        Thread.sleep(300);
        assertEquals(4, game.level.pieceCount);
        assertEquals(0, game.player.mode);
        Play.jump(game, Canvas.KEY_NUM8);
        // From (1,2) the empty (1,1) is passed over and the frog lands on the 3 at (1,0), leaving
        // two pieces.
        Play.jump(game, Play.LEFT);
        assertEquals(1, game.player.row);
        assertEquals(0, game.player.col);
        assertEquals(2, game.level.pieceCount);
        // The jump to (0,0) clears the board, the 10xx screen runs, then easy level 2 loads with
        // four pieces once its start cell is replaced.
        Play.jump(game, Play.UP);
        Play.await(() -> game.state / 100 == 10);
        Play.await(() -> game.state == 200 && !Play.hasStart(game.level.grid));
        assertEquals(2, GameScreen.levelNumber);
        assertEquals(4, game.level.pieceCount);
    }

    @Test
    public void timeRunningOutLosesAndTheLoseScreenReturnsToTheMenu() throws Exception {
        GameScreen game = Play.choose(Play.newGame(), 0);
        // With one second left the next tick ends the game on the 11xx lose screen.
        game.timeLeft = 1;
        Play.await(() -> game.state / 100 == 11);
        Play.await(Play::onMainMenu);
        assertEquals(6, game.fadeStep);
    }

    @Test
    public void leftSoftKeyLeavesTheLoseScreenAtOnce() throws Exception {
        GameScreen game = Play.choose(Play.newGame(), 0);
        game.timeLeft = 1;
        // The range catches the lose screen past its first value 1100.
        Play.await(() -> game.state > 1100 && game.state < 1110);
        Play.key(Play.LEFT_SOFT);
        // Checked without waiting, so the soft key must leave the lose screen in the same call.
        assertNotEquals(11, game.state / 100);
        Play.await(Play::onMainMenu);
    }

    @Test
    public void removeBlockCostsCoinsAndCancelRefunds() throws Exception {
        GameScreen game = Play.choose(Play.newGame(), 0);
        // Key 5 opens the 800 item menu; its first entry costs 100 coins, taking the starting 100
        // to 0 and entering the 900 cell picker.
        Play.key(Canvas.KEY_NUM5);
        assertEquals(800, game.state);
        Play.key(Play.CENTRE);
        assertEquals(900, game.state);
        assertEquals(0, game.coins);
        // The frog's own cell is not removed.
        Play.key(Play.RIGHT);
        // The picker starts on (0,0), so RIGHT lands on the frog at (0,1), and confirming there
        // keeps state 900.
        Play.key(Play.LEFT_SOFT);
        assertEquals(900, game.state);
        // Key 4 steps back to (0,0) and key 5 confirms like the left soft key, clearing that
        // piece: 5 pieces become 4.
        Play.key(Canvas.KEY_NUM4);
        Play.key(Canvas.KEY_NUM5);
        assertEquals(200, game.state);
        assertEquals(0, game.level.grid[0][0]);
        assertEquals(4, game.level.pieceCount);
        // With 150 coins the purchase leaves 50, and RIGHT_SOFT in the picker cancels it and
        // refunds the whole 100.
        game.coins = 150;
        Play.key(Canvas.KEY_NUM5);
        Play.key(Play.CENTRE);
        assertEquals(50, game.coins);
        Play.key(Play.RIGHT_SOFT);
        assertEquals(200, game.state);
        assertEquals(150, game.coins);
    }

    @Test
    public void turnAroundCostsCoinsAndNothingHappensWithoutThem() throws Exception {
        GameScreen game = Play.choose(Play.newGame(), 0);
        Play.key(Canvas.KEY_NUM5);
        // The second entry costs 50, so 100 becomes 50 and the facing goes from 0 to 3.
        Play.key(Play.RIGHT);
        Play.key(Play.CENTRE);
        assertEquals(200, game.state);
        assertEquals(50, game.coins);
        assertEquals(3, game.player.direction);
        // The menu reopens on its first entry, whose 100 coins exceed the 50 left, so CENTRE
        // changes neither state 800 nor the coins.
        Play.key(Canvas.KEY_NUM5);
        Play.key(Play.CENTRE);
        assertEquals(800, game.state);
        assertEquals(50, game.coins);
        Play.key(Play.RIGHT);
        Play.key(Play.CENTRE);
        assertEquals(0, game.coins);
        assertEquals(0, game.player.direction);
        // At 0 coins the turn is refused too, the facing stays 0, and RIGHT_SOFT closes the menu.
        Play.key(Canvas.KEY_NUM5);
        Play.key(Play.RIGHT);
        Play.key(Play.CENTRE);
        assertEquals(800, game.state);
        assertEquals(0, game.player.direction);
        Play.key(Play.RIGHT_SOFT);
        assertEquals(200, game.state);
    }

    @Test
    public void pauseMenuContinuesOpensPagesAndLeavesToTheMainMenu() throws Exception {
        GameScreen game = Play.choose(Play.newGame(), 0);
        Play.key(Play.LEFT_SOFT);
        assertEquals(400, game.state);
        // From the first entry of the 400 pause menu, RIGHT and CENTRE open page 1400, and
        // RIGHT_SOFT returns with the cursor still on that entry.
        Play.key(Play.RIGHT);
        Play.key(Play.CENTRE);
        assertEquals(1400, game.state);
        Play.key(Play.RIGHT_SOFT);
        assertEquals(400, game.state);
        Play.key(Play.RIGHT);
        // A second RIGHT reaches the third entry, and LEFT_SOFT confirms like CENTRE, opening
        // 1500.
        Play.key(Play.LEFT_SOFT);
        assertEquals(1500, game.state);
        Play.key(Play.RIGHT_SOFT);
        // Two LEFTs return to the first entry, which resumes play at 200.
        Play.key(Play.LEFT);
        Play.key(Play.LEFT);
        Play.key(Play.CENTRE);
        assertEquals(200, game.state);
        // From the first entry LEFT wraps to the last, which starts the 13xx exit to the main
        // menu.
        Play.key(Play.LEFT_SOFT);
        Play.key(Play.LEFT);
        Play.key(Play.CENTRE);
        assertEquals(13, game.state / 100);
        Play.await(Play::onMainMenu);
    }

    @Test
    public void interruptionOpensThePauseMenuAndContinueReturns() throws Exception {
        GameScreen game = Play.newGame();
        interrupt(game);
        // Continuing restores the state held before the interruption: 100 on the difficulty choice
        // here, 200 after choosing.
        Play.key(Play.LEFT_SOFT);
        assertEquals(100, game.state);
        Play.choose(game, 0);
        interrupt(game);
        Play.key(Play.LEFT_SOFT);
        assertEquals(200, game.state);
    }

    /**
     * Showing a Form hides the game canvas, which pauses into the 400 menu; restoring the canvas
     * clears paused but leaves the menu up until a key leaves it.
     */
    private static void interrupt(GameScreen game) throws Exception {
        Display display = Display.getDisplay(Main.midlet);
        display.setCurrent(new Form("call"));
        Play.await(() -> game.paused && game.state == 400);
        display.setCurrent(game);
        Play.await(() -> !game.paused);
    }
}
