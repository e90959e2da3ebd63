/*
 * Frees a prisoner, skips a level and restarts the phone, then picks items 39 and 53 and checks
 * that play resumes on level 2 with score 1000 and five continues.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueLoadsTheSavedLevelScoreAndContinues() throws Exception {
        Phone.start();
        Phone.awaitMainMenu();
        Play.newGame();
        Play.freePrisoner();
        Play.skipLevel();
        Phone.restart();
        Phone.awaitMainMenu();
        Phone.choose(39);
        Phone.choose(53);
        Play.awaitPlay();
        assertEquals(2, Phone.num("GameCanvas", "levelNumber"));
        assertEquals(1000, Phone.num("GameScene", "score"));
        assertEquals(5, Phone.num("GameCanvas", "continues"));
    }
}
