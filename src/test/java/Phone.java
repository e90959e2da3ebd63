import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Main;

/**
 * Runs the MIDlet in MicroEmulator's window, in this JVM, under the X display of the run. The game's
 * classes are loaded by MicroEmulator's own class loader, which serves the jar's resources to them,
 * so their static state is reached by name through that loader. Keys are pressed through the canvas.
 */
final class Phone {
    /**
     * Negative codes are what the canvas gets for the arrow, fire and soft keys; 35 is the '#'
     * key.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, POUND = 35;

    private static MIDlet midlet;

    private Phone() {
    }

    /** Starts MicroEmulator with the MIDlet and waits for its canvas. */
    static void start() throws Exception {
        start("src/main/jad/msmiiplay.jad");
    }

    /** Starts it with the application properties of another JAD. */
    static void start(String jad) throws Exception {
        // The record store lives in memory, so saves survive restart() but not the JVM.
        Thread t = new Thread(() -> Main.main(new String[] {"--rms", "memory", "--propertiesjad", jad, "msmiiplay"}));
        // Daemon, so the emulator's thread does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        awaitMidlet();
    }

    /** Starts the MIDlet again in the same emulator, on the same record store. */
    static void restart() throws Exception {
        MIDlet old = midlet;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // Waits for a new instance first; otherwise awaitMidlet would find the old one at once.
        await(() -> MIDletBridge.getCurrentMIDlet() != old, 20000);
        awaitMidlet();
    }

    private static void awaitMidlet() throws Exception {
        // Matched by name, since the class comes from the emulator's loader, not this JVM's.
        await(() -> MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("msmiiplay"), 30000);
        midlet = MIDletBridge.getCurrentMIDlet();
        // The MIDlet exists before its game field is set; fields read earlier may not be there
        // yet.
        await(() -> get("msmiiplay", "game") != null, 10000);
    }

    private static Field field(String cls, String name) throws Exception {
        Field f = Class.forName(cls, true, midlet.getClass().getClassLoader()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String cls, String name) {
        try {
            // A null target reads static fields only.
            return field(cls, name).get(null);
        } catch (Exception e) {
            // Reflection errors become unchecked, so callers need not catch them.
            throw new IllegalStateException(cls + "." + name, e);
        }
    }

    static int num(String cls, String name) {
        // Works for any numeric field type, not just int.
        return ((Number) get(cls, name)).intValue();
    }

    static boolean flag(String cls, String name) {
        return (Boolean) get(cls, name);
    }

    static void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    /** A field of one of the game's objects. */
    static Object member(Object target, String name) throws Exception {
        // Only fields declared by the object's own class are found, not inherited ones.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** The phone takes the screen away, as an incoming call does, and gives it back. */
    static void hide() {
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
    }

    static void show() throws Exception {
        MIDletBridge.getMIDletAccess(midlet).startApp();
    }

    static boolean destroyed() {
        return midlet != MIDletBridge.getCurrentMIDlet();
    }

    /** Presses and releases each key in turn through the display, as the phone's keypad does. */
    static void press(int... keyCodes) throws Exception {
        for (int k : keyCodes) {
            // 150 ms held per key, plus the 200 ms holdUntil waits after release.
            hold(k, 150);
        }
    }

    /** Holds one key down for the given time. */
    static void hold(int keyCode, long millis) throws Exception {
        holdUntil(keyCode, () -> {
            Thread.sleep(millis);
            return true;
        });
    }

    /** Holds one key down until the check holds. */
    static void holdUntil(int keyCode, Check check) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(keyCode);
        // If the check fails within 5 s, await throws and the key is never released.
        await(check, 5000);
        display.keyReleased(keyCode);
        Thread.sleep(200);
    }

    interface Check {
        boolean holds() throws Exception;
    }

    static void await(Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The check runs first, so one that already holds returns at once, even with 0 ms.
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** Waits for the main menu: game state 2 with the menu in its state 3. */
    static void awaitMainMenu() throws Exception {
        await(() -> num("GameCanvas", "state") == 2 && num("MenuScreen", "screenState") == 3, 30000);
    }

    static int screen() {
        return num("MenuScreen", "screenState");
    }

    /** Moves the menu cursor to the item with the given string index and selects it. */
    static void choose(int stringIndex) throws Exception {
        byte[] codes = (byte[]) get("MenuScreen", "itemCodes");
        int at = -1;
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == stringIndex) {
                // When a code appears twice, the last index is chosen.
                at = i;
            }
        }
        if (at < 0) {
            throw new AssertionError("no item " + stringIndex);
        }
        // Only DOWN moves the cursor, one press per step.
        while (num("MenuScreen", "itemCursor") != at) {
            press(DOWN);
        }
        press(FIRE);
    }
}
