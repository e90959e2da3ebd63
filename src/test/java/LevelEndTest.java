/*
 * Plays level 1 to its exit after code 1415 and checks that level 2 starts with the total from the
 * results. It then restarts on the same in-memory record store and checks that level 2, that score
 * and five continues were saved.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class LevelEndTest {
    @Test
    public void theExitLeadsThroughTheResultsToLevelTwoAndIsSaved() throws Exception {
        Phone.start();
        Phone.awaitMainMenu();
        Play.newGame();
        Play.code(1415);
        // The check never holds, so fight returns only when the scene leaves state 0, or fails
        // after two minutes.
        Play.fight(() -> false, 120000);
        // The exit was reached with every wave cleared: the world runs on, then the results.
        assertEquals(9, Play.scene());
        Phone.await(() -> Play.scene() == 2, 5000);
        Phone.await(() -> Phone.num("GameScene", "resultStep") == 7, 5000);
        // Read at result step 7, before FIRE. For example, 3200 points, one hostage and one bonus
        // item give 3200 + 1000 + 5000 = 9200.
        int total = Phone.num("GameScene", "score") + 1000 * Phone.num("GameScene", "hostagesRescued") + 5000 * Phone.num("GameScene", "bonusItems");
        Phone.press(Phone.FIRE);
        Phone.await(() -> Phone.num("GameCanvas", "levelNumber") == 2, 5000);
        Play.awaitPlay();
        assertEquals(total, Phone.num("GameCanvas", "score"));

        Phone.restart();
        Phone.awaitMainMenu();
        assertEquals(2, Phone.num("GameCanvas", "savedLevel"));
        assertEquals(total, Phone.num("GameCanvas", "savedScore"));
        assertEquals(5, Phone.num("GameCanvas", "savedContinues"));
        // Select level lists the level reached, after the one finished, then Back.
        Phone.choose(39);
        Phone.choose(43);
        assertArrayEquals(new byte[] {13, 13, 51, 0}, Arrays.copyOf((byte[]) Phone.get("MenuScreen", "itemCodes"), 4));
    }
}
