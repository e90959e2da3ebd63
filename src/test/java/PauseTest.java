/*
 * Pauses a new game with SOFT_LEFT and checks the three-item scene menu and the save that pausing
 * makes. It then sets sound mode, resumes and quits. A new game over the save brings screen 8
 * first, and level 1 then starts afresh with score 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
    @Test
    public void resumeSoundModeAndQuitThenTheOverwriteQuestion() throws Exception {
        Phone.start();
        Phone.awaitMainMenu();
        Play.newGame();
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(1, Play.scene());
        assertArrayEquals(new byte[] {2, 3, 5}, (byte[]) Phone.get("GameScene", "menuItems"));
        // Pausing saved the game.
        assertEquals(1, Phone.num("GameCanvas", "savedLevel"));
        assertEquals(5, Phone.num("GameCanvas", "savedContinues"));

        // DOWN, FIRE on the second item turns sound mode from the JAD default of 2 to 0; UP, FIRE
        // on the first item resumes play.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(0, Phone.num("GameCanvas", "soundMode"));
        Phone.press(Phone.UP, Phone.FIRE);
        assertEquals(0, Play.scene());

        Phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.awaitMainMenu();

        Phone.choose(39);
        Phone.choose(52);
        assertEquals(8, Phone.screen());
        Phone.choose(16);
        assertEquals(4, Phone.screen());
        Phone.choose(52);
        Phone.choose(15);
        Play.awaitPlay();
        assertEquals(1, Phone.num("GameCanvas", "levelNumber"));
        assertEquals(0, Phone.num("GameCanvas", "score"));
    }
}
