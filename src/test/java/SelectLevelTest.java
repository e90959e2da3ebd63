/*
 * After code 7932, plays each of levels 1 to 7 from Select level and checks retry mode, scene mode
 * 1 for level 5 only, and the background type. A selected level goes to the main menu after its
 * results. The saved level, score and continues stay at -1, -1 and -2 throughout.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SelectLevelTest {
    @Test
    public void eachLevelReachedPlaysWithoutTouchingTheSavedGame() throws Exception {
        Phone.start();
        Phone.awaitMainMenu();
        Play.code(7932);
        // A selected level ends in its results and then the main menu, not the next level.
        Play.selectLevel(1);
        Play.code(9265);
        Phone.await(() -> Play.scene() == 2 && Phone.num("GameScene", "resultStep") == 7, 10000);
        Phone.press(Phone.FIRE);
        Phone.awaitMainMenu();
        for (int level = 1; level <= 7; level++) {
            Play.selectLevel(level);
            assertEquals(level, Phone.num("GameCanvas", "levelNumber"));
            assertTrue(Phone.flag("GameCanvas", "retryMode"));
            assertEquals(level == 5 ? 1 : 0, Phone.num("GameScene", "mode"));
            // Level 4 gives (4 - 1) % 2 = 1; level 5 gives 0.
            assertEquals((level - 1) % 2, Phone.num("GameScene", "backgroundType"));
            Phone.press(Phone.RIGHT, Phone.FIRE, Phone.SOFT_LEFT);
            assertEquals(1, Play.scene());
            Phone.press(Phone.UP, Phone.FIRE);
            Phone.awaitMainMenu();
        }
        assertEquals(-1, Phone.num("GameCanvas", "savedLevel"));
        assertEquals(-1, Phone.num("GameCanvas", "savedScore"));
        assertEquals(-2, Phone.num("GameCanvas", "savedContinues"));
    }
}
