/*
 * Opens item 67 twice: answering with 16 returns to screen 3, while answering with 15 sets canvas
 * state 15 and the midlet is destroyed within six seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void confirmThenLogoThenTheMidletDestroysItself() throws Exception {
        Phone.start();
        Phone.awaitMainMenu();
        Phone.choose(67);
        assertEquals(7, Phone.screen());
        Phone.choose(16);
        assertEquals(3, Phone.screen());
        Phone.choose(67);
        Phone.choose(15);
        assertEquals(15, Phone.num("GameCanvas", "state"));
        // Checked before the wait, so destruction must come later, not at once.
        assertFalse(Phone.destroyed());
        Phone.await(Phone::destroyed, 6000);
        assertTrue(Phone.flag("msmiiplay", "exitRequested"));
        assertEquals(null, Phone.get("msmiiplay", "game"));
    }
}
