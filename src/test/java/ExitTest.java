import org.junit.Test;

/** Job 5: 退出 on the main menu destroys the MIDlet. */
public class ExitTest {
    @Test
    public void exitDestroysTheMidlet() throws Exception {
        Play.toMenu();
        Play.key(Play.LEFT);
        Play.key(Play.CENTRE);
        // Passes only once Main.midlet has been set to null.
        Play.await(() -> Main.midlet == null);
    }
}
