import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Level1Test {
    private static boolean anyShot(String field, int sign) throws Exception {
        for (Object fx : Play.enabled("enemies")) {
            if (Play.of(fx, "accel") == 0 && Integer.signum(Play.of(fx, field)) == sign) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void walkJumpCrouchFireThrowBombFightAndPickUp() throws Exception {
        Phone.start();
        Phone.awaitMainMenu();
        Phone.choose(39);
        Phone.choose(52);
        Phone.await(() -> Phone.num("GameCanvas", "state") == 3 && Phone.num("GameCanvas", "loadPercent") > 0, 5000);
        Play.awaitPlay();
        assertEquals(1, Phone.num("GameCanvas", "levelNumber"));
        assertNotNull(Phone.get("GameScene", "hudImage"));
        assertEquals(100, Phone.num("GameScene", "health"));
        assertEquals(5, Phone.num("GameScene", "bounceCount"));
        assertEquals(0, Phone.num("GameScene", "bonusPoints"));
        Object p = Play.player();

        int x = Play.of(p, "posX") + Phone.num("GameCanvas", "loadStep");
        // A held key walks on until it is released, more than one step.
        Phone.hold(Phone.RIGHT, 500);
        assertTrue(Play.of(p, "posX") + Phone.num("GameCanvas", "loadStep") > x + Phone.num("GameScene", "cameraMode"));

        Phone.press(Phone.UP);
        assertTrue(Play.of(p, "offsetX") != 0);
        Phone.await(() -> Play.of(p, "offsetX") == 0, 3000);

        Phone.press(Phone.DOWN);
        assertTrue(Play.of(p, "flashing") == 1);
        Phone.press(Phone.DOWN);
        assertFalse(Play.of(p, "flashing") == 1);

        // A shot flies sideways; a throw goes straight up.
        Phone.press(Phone.FIRE);
        assertTrue(anyShot("speed", 1));
        Thread.sleep(600);
        Phone.press(49);
        assertTrue(anyShot("velocityX", -1));
        Thread.sleep(600);
        Phone.press(48);
        assertEquals(4, Phone.num("GameScene", "bounceCount"));
        Thread.sleep(300);
        assertFalse(Phone.flag("GameScene", "firedThisFrame"));

        // The hostage freed, its medal picked up, the first wave's soldiers killed.
        Play.code(1415);
        Play.fight(() -> Phone.num("GameScene", "lastKey") == 1, 60000);
        assertEquals(1, Phone.num("GameScene", "bonusLevel"));
        assertEquals(1, Phone.num("GameScene", "lives"));
        assertTrue(Phone.num("GameScene", "bonusPoints") > 0);
        Thread.sleep(300);
        assertFalse(Phone.flag("GameScene", "hasBonusRow"));
    }
}
