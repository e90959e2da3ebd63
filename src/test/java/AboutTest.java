/*
 * Opens menu item 50 from the main menu, checks the text lines the menu screen shows, and checks
 * that FIRE returns to screen 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AboutTest {
    @Test
    public void nameVendorAndVersionFromTheJadThenTheCredits() throws Exception {
        Phone.start();
        Phone.awaitMainMenu();
        Phone.choose(50);
        assertEquals(15, Phone.screen());
        List<String> lines = Arrays.asList((String[]) Phone.get("MenuScreen", "lines"));
        // Only the first four lines are fixed; the two headings below are found with contains, so
        // their position may change.
        assertEquals(Arrays.asList("MSMIIPLAY", "THE DEVELOPERS", "1.0.0", ""), lines.subList(0, 4));
        assertTrue(lines.contains("PROGRAMMING :"));
        assertTrue(lines.contains("THANKS :"));
        Phone.press(Phone.FIRE);
        assertEquals(3, Phone.screen());
    }
}
