import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

/** Starts the MIDlet headless in MicroEmulator once per test JVM and drives it by keys. */
final class Play {
    /**
     * Key codes as they reach keyPressed; digit keys use the Canvas.KEY_NUM constants instead.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CENTRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * The emulator starts only once per JVM, so later tests reuse the running MIDlet.
     */
    static boolean started;

    /** Shows the main menu: starts the MIDlet the first time, later returns as the exit screen does. */
    static void toMenu() throws Exception {
        if (!started) {
            started = true;
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "Main"});
        } else {
            Main.switchScene(Main.SCENE_INTRO, 2000);
            Main.showScene(Main.SCENE_INTRO);
        }
        await(Play::onMainMenu);
    }

    static boolean onMainMenu() {
        return Main.GameCanvas.sceneId == 2000 && current() == Main.gameCanvas;
    }

    /** From the main menu: 新的游戏, then the prompt, which shows the difficulty choice. */
    static GameScreen newGame() throws Exception {
        toMenu();
        GameScreen before = Main.gameScreen;
        key(CENTRE);
        // Waits for a new GameScreen, so a screen left over from an earlier test can't pass; state
        // 100 is the difficulty prompt.
        await(() -> Main.gameScreen != before && current() == Main.gameScreen && Main.gameScreen.state == 100);
        return Main.gameScreen;
    }

    /** Chooses a difficulty and waits until its level is drawn with the frog placed. */
    static GameScreen choose(GameScreen game, int difficulty) throws Exception {
        // Counts from the first choice, so difficulty 0 needs no key press.
        for (int i = 0; i < difficulty; i++) {
            key(RIGHT);
        }
        key(LEFT_SOFT);
        // State 200 is play; the level is ready only once no start cell remains, which means the
        // frog has taken its place.
        await(() -> game.state == 200 && !hasStart(game.level.grid));
        return game;
    }

    static boolean hasStart(int[][] grid) {
        for (int[] row : grid) {
            for (int cell : row) {
                // Cells of 4 and above mark the frog's start.
                if (cell >= 4) {
                    return true;
                }
            }
        }
        return false;
    }

    static Object current() {
        return Display.getDisplay(Main.midlet).getCurrent();
    }

    static void key(int code) {
        if (current() instanceof GameScreen) {
            ((GameScreen) current()).keyPressed(code);
        } else {
            ((Main.GameCanvas) current()).keyPressed(code);
        }
    }

    /** Presses a direction in the game and waits until the frog has landed (one piece fewer). */
    static void jump(GameScreen game, int code) throws Exception {
        int pieces = game.level.pieceCount;
        key(code);
        // A landing lowers pieceCount, so any change marks the end of the jump.
        await(() -> game.level.pieceCount != pieces);
    }

    static void await(BooleanSupplier condition) throws Exception {
        // Polls every 5 ms and fails the test after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }
}
