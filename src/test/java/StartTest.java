import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the intro shows the logos, reveals the start image strip by strip and ends on the main menu. */
public class StartTest {
    @Test
    public void introEndsOnTheSlidingMainMenu() throws Exception {
        Play.toMenu();
        // At least 15 frames must pass before the menu appears.
        assertTrue(Main.gameCanvas.frameCounter >= 15);
        assertNotNull(Main.gameCanvas.startImage);
        // The start image has been revealed down to the full screen height.
        assertTrue(Main.gameCanvas.scrollY >= Ui.layout.height());
        // The menu opens on the first entry.
        assertEquals(0, Main.gameCanvas.menuIndex);
    }
}
