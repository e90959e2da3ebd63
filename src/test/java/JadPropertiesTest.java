import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class JadPropertiesTest {
    @Test
    public void swappedSoftKeysAndNoSound() throws Exception {
        // The properties of this JAD take the place of the default one's.
        Phone.start("src/test/resources/swapped.jad");
        Phone.awaitMainMenu();
        assertFalse(Phone.flag("GameCanvas", "soundOn"));
        // With SOFTKEY_SWAP the right soft key selects and the left one goes back.
        Phone.press(Phone.SOFT_RIGHT);
        // Screen 4 reached with the right soft key alone shows that it now selects.
        assertEquals(4, Phone.screen());
        Phone.choose(51);
        Phone.choose(45);
        // Without Sound-Present the settings hold no sound items.
        assertArrayEquals(new byte[] {40, 51}, (byte[]) Phone.get("MenuScreen", "itemCodes"));
    }
}
