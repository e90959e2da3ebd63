/*
 * Follows the canvas from start-up through states 0, 1 and 2, with the strings loaded by state 0.
 * The menu reaches screen 1 before the main menu opens with the load at 100 percent and six items.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void logosThenMenuIntroThenMainMenu() throws Exception {
        Phone.start();
        Phone.await(() -> Phone.num("GameCanvas", "state") == 0, 5000);
        assertNotNull(Phone.get("GameCanvas", "strings"));
        Phone.await(() -> Phone.num("GameCanvas", "state") == 1, 5000);
        Phone.await(() -> Phone.num("GameCanvas", "state") == 2, 5000);
        // The menu intro ends in its loading bar, which reaches 100 before the main menu.
        Phone.await(() -> Phone.screen() == 1, 10000);
        Phone.awaitMainMenu();
        assertEquals(100, Phone.num("GameCanvas", "loadPercent"));
        assertEquals(6, ((byte[]) Phone.get("MenuScreen", "itemCodes")).length);
    }
}
