/*
 * From screen 6, opened by item 46, each of items 47 to 49 must open its own screen with more than
 * twelve lines that scroll; FIRE returns to screen 6, and item 51 returns to screen 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {
    @Test
    public void threePagesThatEachScroll() throws Exception {
        Phone.start();
        Phone.awaitMainMenu();
        Phone.choose(46);
        assertEquals(6, Phone.screen());
        int[] items = {47, 48, 49};
        int[] pages = {12, 13, 14};
        for (int i = 0; i < 3; i++) {
            Phone.choose(items[i]);
            assertEquals(pages[i], Phone.screen());
            assertTrue(((String[]) Phone.get("MenuScreen", "lines")).length > 12);
            // pageIndex is 2 after two DOWN presses and 1 after one UP press, which shows one step
            // per press.
            Phone.press(Phone.DOWN, Phone.DOWN);
            assertEquals(2, Phone.num("MenuScreen", "pageIndex"));
            Phone.press(Phone.UP);
            assertEquals(1, Phone.num("MenuScreen", "pageIndex"));
            Phone.press(Phone.FIRE);
            assertEquals(6, Phone.screen());
        }
        Phone.choose(51);
        assertEquals(3, Phone.screen());
    }
}
