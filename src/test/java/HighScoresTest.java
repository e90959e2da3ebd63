/*
 * Checks that the main-menu item with string index 44 opens screen 11, which holds five names
 * against scores from 1000 down to 600, and that FIRE returns to screen 3, the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoresTest {
    @Test
    public void showsTheTableOfFiveNamesAndScores() throws Exception {
        Phone.start();
        Phone.awaitMainMenu();
        Phone.choose(44);
        assertEquals(11, Phone.screen());
        assertArrayEquals(new String[] {"A K", "B L", "D N", "E P", "F Q"}, (String[]) Phone.get("MenuScreen", "menuItems"));
        assertArrayEquals(new int[] {1000, 900, 800, 700, 600}, (int[]) Phone.get("MenuScreen", "menuValues"));
        Phone.press(Phone.FIRE);
        assertEquals(3, Phone.screen());
    }
}
