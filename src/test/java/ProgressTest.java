/*
 * Clears a board with levelNumber forced to 10 to show that finishing level 10 loads level 1 of
 * the next difficulty, then does the same on the last difficulty to reach the 1200 all-clear
 * screen and the menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: after level 10 the next difficulty starts, and after the last hard level the all-clear screen. */
public class ProgressTest {
    @Test
    public void levelTenMovesUpADifficultyAndTheLastLeadsToTheAllClear() throws Exception {
        GameScreen game = Play.choose(Play.newGame(), 0);
        GameScreen.levelNumber = 10;
        // These four jumps clear the easy_1 board still loaded; only the level number was changed.
        for (int key : new int[] {Play.RIGHT, Play.DOWN, Play.LEFT, Play.UP}) {
            Play.jump(game, key);
        }
        Play.await(() -> game.state / 100 == 10);
        Play.await(() -> game.state == 200 && !Play.hasStart(game.level.grid));
        assertEquals(1, game.difficulty);
        assertEquals(1, GameScreen.levelNumber);
        assertEquals(5, game.level.pieceCount);
        game.difficulty = 2;
        GameScreen.levelNumber = 10;
        // These clear the difficulty 1 level 1 board left by the previous clear.
        for (int key : new int[] {Play.UP, Play.LEFT, Play.DOWN, Play.LEFT}) {
            Play.jump(game, key);
        }
        Play.await(() -> game.state == 1200);
        // Clearing level 10 at difficulty 2 moves difficulty on to 3.
        assertEquals(3, game.difficulty);
        Play.await(Play::onMainMenu);
    }
}
