import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InterruptTest {
    @Test
    public void aHiddenGameComesBackPausedAndAHiddenLoadAsksToGoOn() throws Exception {
        // Pauses the MIDlet twice through its MIDlet access, once in play and once while a level
        // loads. After the first resume the scene is in state 1. After the second, the canvas
        // stays in state 11, and SOFT_LEFT then carries on into level 1.
        Phone.start();
        Phone.awaitMainMenu();
        Play.newGame();
        Phone.hide();
        // The hide counts as done once the canvas's gameThread field is null.
        Phone.await(() -> Phone.get("GameCanvas", "gameThread") == null, 3000);
        // Hidden for longer than a second, as a call would.
        Thread.sleep(1500);
        Phone.show();
        Thread.sleep(500);
        assertEquals(4, Phone.num("GameCanvas", "state"));
        assertEquals(1, Play.scene());

        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.awaitMainMenu();
        Phone.choose(39);
        Phone.choose(52);
        Phone.choose(15);
        Phone.await(() -> Phone.num("GameCanvas", "state") == 3, 5000);
        Phone.hide();
        Phone.await(() -> Phone.get("GameCanvas", "gameThread") == null, 3000);
        assertEquals(11, Phone.num("GameCanvas", "state"));
        Phone.show();
        Thread.sleep(500);
        assertEquals(11, Phone.num("GameCanvas", "state"));
        Phone.press(Phone.SOFT_LEFT);
        Play.awaitPlay();
        assertEquals(1, Phone.num("GameCanvas", "levelNumber"));
    }
}
