import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LastLevelTest {
    /**
     * Returns null when no such actor is enabled; Play.of on that null then throws.
     */
    private static Object actor(int type) throws Exception {
        for (Object a : Play.enabled("actors")) {
            if (Play.of(a, "type") == type) {
                return a;
            }
        }
        return null;
    }

    private static int count(int type) throws Exception {
        int n = 0;
        for (Object a : Play.enabled("actors")) {
            n += Play.of(a, "type") == type ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theBaseItsTimerAndTheEndingScreens() throws Exception {
        Phone.start();
        Phone.awaitMainMenu();
        Play.newGame();
        // Six skips from level 1 reach level 7, the last one listed by Select level.
        for (int level = 1; level < 7; level++) {
            Play.skipLevel();
        }
        assertEquals(5, count(12));
        assertEquals(3, count(11));
        assertEquals(5, count(10));
        Object captain = actor(13);
        // The starting value; 1.5 s after the base comes near, it must be lower.
        int timer = Play.of(captain, "counter");
        // The timer runs once the base is near the screen. The prisoners on the way leave a heavy gun.
        Play.code(1415);
        Play.fight(() -> Play.of(captain, "posX") < 188, 60000);
        Thread.sleep(1500);
        assertTrue(Play.of(captain, "counter") < timer);
        assertEquals(1, Phone.num("GameScene", "weapon"));

        // Under the captain, throwing upward until the base goes up.
        Phone.await(() -> {
            Object p = Play.player();
            // Both centres add 10 to posX, so only the offset counts; within 6 px key 49 throws
            // instead of moving.
            int dx = Play.of(captain, "posX") + 10 - (Play.of(p, "posX") + 10);
            Phone.press(dx > 6 ? Phone.RIGHT : dx < -6 ? Phone.LEFT : 49);
            return Play.scene() != 0;
        }, 90000);
        assertEquals(9, Play.scene());
        Phone.await(() -> Play.scene() == 2 && Phone.num("GameScene", "resultStep") == 7, 6000);
        Phone.press(Phone.FIRE);
        Phone.await(() -> Phone.num("GameCanvas", "state") == 2, 5000);
        assertEquals(16, Phone.screen());
        assertTrue(Phone.flag("GameCanvas", "gameCompleted"));
        // Finishing the game clears the saved game: continues read -2, as when nothing was saved
        // in SelectLevelTest.
        assertEquals(-2, Phone.num("GameCanvas", "savedContinues"));
        // The ending text, then the credits, then the name entry for a score that beats the table.
        Phone.await(() -> Phone.num("MenuScreen", "subState") == 1, 8000);
        Phone.await(() -> Phone.screen() == 9, 30000);
    }
}
