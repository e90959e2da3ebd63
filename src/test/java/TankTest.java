/*
 * After code 7932, selects level 5, which runs in scene mode 1 with a turret and 150 health.
 * Driving right moves the tank, key 1 twice takes the aim from 2 to 0 and key 3 sets it to 1. FIRE
 * adds a projectile, and key 0 spends a bomb and leaves a type-5 projectile.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TankTest {
    @Test
    public void driveTurnTheTurretFireAndTheCannon() throws Exception {
        Phone.start();
        Phone.awaitMainMenu();
        Play.code(7932);
        Play.selectLevel(5);
        assertEquals(1, Phone.num("GameScene", "mode"));
        assertNotNull(Phone.get("GameScene", "turret"));
        assertEquals(150, Phone.num("GameScene", "health"));
        Object tank = Play.player();

        // Position is taken as posX plus scrollX, so the check holds whether the sprite moved or
        // the map scrolled.
        int x = Play.of(tank, "posX") + Phone.num("GameCanvas", "scrollX");
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertTrue(Play.of(tank, "posX") + Phone.num("GameCanvas", "scrollX") > x);

        assertEquals(2, Phone.num("GameScene", "aimDirection"));
        Phone.press(49, 49);
        assertEquals(0, Phone.num("GameScene", "aimDirection"));
        Phone.press(51);
        assertEquals(1, Phone.num("GameScene", "aimDirection"));

        int shots = Play.enabled("projectiles").size();
        Phone.press(Phone.FIRE);
        assertTrue(Play.enabled("projectiles").size() > shots);

        Thread.sleep(1200);
        Phone.press(48);
        assertEquals(4, Phone.num("GameScene", "bombs"));
        boolean shell = false;
        for (Object fx : Play.enabled("projectiles")) {
            shell |= Play.of(fx, "type") == 5;
        }
        assertTrue(shell);
    }
}
