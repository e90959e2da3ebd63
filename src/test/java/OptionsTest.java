/*
 * Changes settings on the options screen (5), reached by string index 45. It checks that hard mode
 * on, sound off and sound mode 0 hold at once, and again after Phone.restart reloads the MIDlet on
 * the same record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void eachChangeIsSavedAndStillThereAfterARestart() throws Exception {
        Phone.start();
        Phone.awaitMainMenu();
        // Sound-Default Y in the JAD: sound on, effects.
        assertTrue(Phone.flag("GameCanvas", "soundOn"));
        assertEquals(2, Phone.num("GameCanvas", "soundMode"));
        Phone.choose(45);
        assertEquals(5, Phone.screen());
        // Items are chosen by string index, so their order on screen does not matter: choose moves
        // the cursor down to each one.
        Phone.choose(40);
        Phone.choose(4);
        Phone.choose(3);
        assertTrue(Phone.flag("GameCanvas", "hardMode"));
        assertFalse(Phone.flag("GameCanvas", "soundOn"));
        assertEquals(0, Phone.num("GameCanvas", "soundMode"));
        Phone.choose(51);
        assertEquals(3, Phone.screen());

        Phone.restart();
        Phone.awaitMainMenu();
        assertTrue(Phone.flag("GameCanvas", "hardMode"));
        assertFalse(Phone.flag("GameCanvas", "soundOn"));
        assertEquals(0, Phone.num("GameCanvas", "soundMode"));
    }
}
