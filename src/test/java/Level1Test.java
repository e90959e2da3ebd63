import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Level1Test {
    /**
     * Returns a projectile with no acceleration moving in the sign's direction along the field, or
     * null when there is none.
     */
    private static Object shot(String field, int sign) throws Exception {
        for (Object fx : Play.enabled("projectiles")) {
            if (Play.of(fx, "accel") == 0 && Integer.signum(Play.of(fx, field)) == sign) {
                return fx;
            }
        }
        return null;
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
        assertEquals(5, Phone.num("GameScene", "bombs"));
        assertEquals(0, Phone.num("GameScene", "score"));
        Object p = Play.player();

        // World position: posX on screen plus the scroll, so walking counts even when the map
        // scrolls.
        int x = Play.of(p, "posX") + Phone.num("GameCanvas", "scrollX");
        // A held key walks on until it is released, more than one step.
        Phone.hold(Phone.RIGHT, 500);
        assertTrue(Play.of(p, "posX") + Phone.num("GameCanvas", "scrollX") > x + Phone.num("GameScene", "moveSpeed"));

        Phone.press(Phone.UP);
        assertTrue(Play.of(p, "jumpPhase") != 0);
        Phone.await(() -> Play.of(p, "jumpPhase") == 0, 3000);

        Phone.press(Phone.DOWN);
        assertTrue(Play.of(p, "crouching") == 1);
        Phone.press(Phone.DOWN);
        // DOWN toggles: a second press stands the player up again.
        assertFalse(Play.of(p, "crouching") == 1);

        // A shot flies sideways; a throw goes straight up.
        Phone.press(Phone.FIRE);
        assertNotNull(shot("velocityX", 1));
        Thread.sleep(600);
        Phone.press(49);
        assertNotNull(shot("velocityY", -1));
        Thread.sleep(600);
        Phone.press(48);
        assertEquals(4, Phone.num("GameScene", "bombs"));
        Thread.sleep(300);
        // Within 300 ms the changed bomb count must have been taken up, clearing its dirty flag.
        assertFalse(Phone.flag("GameScene", "bombsDirty"));

        // The first wave holds the map still, so the player walks out into the screen. Facing
        // left there, a shot (8 px wide, 10 px a frame since it was fired) leaves from in front
        // of the player.
        Play.code(1415);
        // Holds right until the first wave starts and the player stands over 60 px into the
        // screen.
        Phone.holdUntil(Phone.RIGHT, () -> Phone.num("GameScene", "waveIndex") == 0 && Play.of(p, "posX") > 60);
        Phone.press(Phone.LEFT);
        int[] start = new int[1];
        Phone.holdUntil(Phone.FIRE, () -> {
            Object left = shot("velocityX", -1);
            // Traces the shot back to where it started: worldX / 100 gives pixels, e.g. worldX
            // 5000 fired 3 frames ago gives 50 + 30 = 80.
            start[0] = left == null ? 0 : Play.of(left, "worldX") / 100 + 10 * (Phone.num("GameCanvas", "frameCounter") - Phone.num("GameScene", "lastFireTime"));
            return left != null;
        });
        // Its right edge at start + 8 must not pass the player, so it left from the side being
        // faced.
        assertTrue(start[0] + 8 <= Play.of(p, "posX") + Phone.num("GameCanvas", "scrollX"));

        // The wave's soldiers walk in and plan their moves; one that chose to stand plans again
        // some frames later, not at every frame.
        int[] seen = new int[1];
        Phone.await(() -> {
            for (Object a : Play.enabled("actors")) {
                if (Play.of(a, "type") == 0 && Play.of(a, "accel") == 3 && Play.of(a, "animId") != 2 && Play.of(a, "animId") != 8) {
                    // nextThink may lag the frame counter by less than 20 frames.
                    assertTrue(Play.of(a, "nextThink") > Phone.num("GameCanvas", "frameCounter") - 20);
                    seen[0]++;
                }
            }
            // Counts sightings, not soldiers: one soldier seen on many polls counts each time.
            return seen[0] >= 20;
        }, 15000);

        // The hostage freed, its medal picked up, the first wave's soldiers killed.
        Play.fight(() -> Phone.num("GameScene", "wavesCleared") == 1, 60000);
        assertEquals(1, Phone.num("GameScene", "hostagesRescued"));
        assertEquals(1, Phone.num("GameScene", "bonusItems"));
        assertTrue(Phone.num("GameScene", "score") > 0);
        Thread.sleep(300);
        // Like the bomb count, the new score must be taken up within 300 ms.
        assertFalse(Phone.flag("GameScene", "scoreDirty"));
    }
}
