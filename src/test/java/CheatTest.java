/*
 * Starts a new game, enters five four-digit codes with Play.code, and after each code checks the
 * canvas field or the scene it should change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheatTest {
    @Test
    public void theFiveCodes() throws Exception {
        Phone.start();
        Phone.awaitMainMenu();
        Play.newGame();
        Play.code(1415);
        assertTrue(Phone.flag("GameCanvas", "cheatInvincible"));
        Play.code(2005);
        assertTrue(Phone.flag("GameCanvas", "showFps"));
        Play.code(7932);
        assertEquals(7, Phone.num("GameCanvas", "maxLevelReached"));

        // scrollX must first be above zero, or the later reset to 0 would prove nothing.
        for (int i = 0; i < 20; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertTrue(Phone.num("GameCanvas", "scrollX") > 0);
        Play.code(3589);
        // Waits for the game loop to run before the reset values are read.
        Thread.sleep(300);
        assertEquals(0, Phone.num("GameCanvas", "scrollX"));
        assertTrue(Phone.num("GameCanvas", "frameCounter") < 20);

        Play.code(9265);
        assertEquals(9, Play.scene());
    }
}
