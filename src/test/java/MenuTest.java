/*
 * Checks the main menu cursor and its two text pages through Main.gameCanvas, reading the shown
 * label by mapping menuIndex through Ui.cycle into Ui.menuItems. Labels and scenes are checked
 * right after each key, while slides and the about page's scroll are waited for.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Jobs 2 to 4: the sliding main menu, and its help and about pages. */
public class MenuTest {
    private static String entry() {
        return Ui.menuItems[Ui.cycle[Main.gameCanvas.menuIndex]];
    }

    @Test
    public void arrowsAndDigitsSlideThroughTheEntriesAndWrap() throws Exception {
        Play.toMenu();
        // LEFT from the first entry wraps to the last, and slideDir is -1 while that slide runs;
        // keys pressed mid-slide still move the cursor.
        Play.key(Play.LEFT);
        assertEquals("退   出", entry());
        assertEquals(-1, Main.gameCanvas.slideDir);
        Play.key(Canvas.KEY_NUM6);
        assertEquals("新的游戏", entry());
        Play.key(Play.DOWN);
        assertEquals("帮   助", entry());
        // Digit keys act as arrows: 2 and 4 step back, 6 and 8 forward.
        Play.key(Canvas.KEY_NUM8);
        assertEquals("关   于", entry());
        Play.key(Canvas.KEY_NUM2);
        Play.key(Play.UP);
        Play.key(Canvas.KEY_NUM4);
        assertEquals("退   出", entry());
        Play.await(() -> Main.gameCanvas.slideDir == 0);
        Play.key(Play.RIGHT);
        assertEquals("新的游戏", entry());
    }

    @Test
    public void helpScrollsByKeysAndBackReturnsToTheMenu() throws Exception {
        Play.toMenu();
        Play.key(Play.RIGHT);
        Play.key(Play.CENTRE);
        assertEquals(5000, Main.GameCanvas.sceneId);
        int top = Ui.scrollY;
        Play.key(Play.DOWN);
        // One DOWN moves the text up by at least 8 pixels.
        assertTrue(Ui.scrollY <= top - 8);
        top = Ui.scrollY;
        Play.key(Play.UP);
        assertTrue(Ui.scrollY > top);
        Play.key(Play.RIGHT_SOFT);
        assertTrue(Play.onMainMenu());
    }

    @Test
    public void aboutScrollsOutAndReturnsToTheMenu() throws Exception {
        Play.toMenu();
        Play.key(Play.LEFT);
        Play.key(Play.LEFT);
        // The left soft key opens the entry like CENTRE; the page then scrolls itself and returns
        // once every contact line, 20 pixels each, has passed.
        Play.key(Play.LEFT_SOFT);
        assertEquals(6000, Main.GameCanvas.sceneId);
        Play.await(() -> Ui.scrollY < 0);
        Play.await(Play::onMainMenu);
        assertTrue(Ui.scrollY <= -(Ui.contactInfo.length - 1) * 20);
    }
}
