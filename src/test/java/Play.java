import java.util.ArrayList;
import java.util.List;

/**
 * Playing on top of Phone: starting a game from the main menu, reading the player and the actors,
 * entering codes, and fighting through a level as a player would, with keys only.
 */
final class Play {
    private Play() {
    }

    static int scene() {
        return Phone.num("GameScene", "state");
    }

    /** Waits until a level runs: the canvas in state 4 and the scene in play. */
    static void awaitPlay() throws Exception {
        // Waits until all three hold, then half a second more before any key is pressed.
        Phone.await(() -> Phone.num("GameCanvas", "state") == 4 && scene() == 0 && Phone.get("GameScene", "player") != null, 30000);
        Thread.sleep(500);
    }

    /** Play, New game from the main menu, with no saved game to overwrite. */
    static void newGame() throws Exception {
        Phone.choose(39);
        Phone.choose(52);
        awaitPlay();
    }

    /** Play, Select level, then the level's item. */
    static void selectLevel(int level) throws Exception {
        Phone.choose(39);
        Phone.choose(43);
        // Level items start at cursor 0 for level 1.
        while (Phone.num("MenuScreen", "itemCursor") != level - 1) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        awaitPlay();
    }

    /** Ends the running level with the code 9265 and goes on from its results to the next level. */
    static void skipLevel() throws Exception {
        // Read before the code, since the level number changes once the next level starts.
        int next = Phone.num("GameCanvas", "levelNumber") + 1;
        code(9265);
        Phone.await(() -> scene() == 2 && Phone.num("GameScene", "resultStep") == 7, 10000);
        Phone.press(Phone.FIRE);
        Phone.await(() -> Phone.num("GameCanvas", "levelNumber") == next, 5000);
        awaitPlay();
    }

    /** Shoots the level 1 prisoner free from the start. */
    static void freePrisoner() throws Exception {
        Phone.await(() -> {
            Phone.press(Phone.FIRE);
            return Phone.num("GameScene", "hostagesRescued") == 1;
        }, 10000);
    }

    static Object player() {
        return Phone.get("GameScene", "player");
    }

    static int of(Object sprite, String field) throws Exception {
        Object v = Phone.member(sprite, field);
        // Booleans read as 1 or 0, so every field compares as an int.
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
    }

    /** The enabled sprites of one of the scene's pools. */
    static List<Object> enabled(String pool) throws Exception {
        List<Object> out = new ArrayList<Object>();
        // The pools also hold disabled sprites.
        for (Object o : (Object[]) Phone.get("GameScene", pool)) {
            if (of(o, "enabled") == 1) {
                out.add(o);
            }
        }
        return out;
    }

    /** # and the four digits of a code. */
    static void code(int code) throws Exception {
        Phone.press(Phone.POUND);
        for (int d = 1000; d > 0; d /= 10) {
            // Digits from the thousands down, e.g. 1415 gives keys 49, 52, 49, 53; a code below
            // 1000 gets leading zeros.
            Phone.press(48 + code / d % 10);
        }
    }

    /** Plays on until the scene leaves play or the check holds: walks right, faces and shoots what it finds. */
    static void fight(Phone.Check done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The check is tried only while the scene is in play; leaving play ends the loop without
        // failing.
        while (scene() == 0 && !done.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("still fighting");
            }
            Object p = player();
            int px = of(p, "posX") + 10;
            Object target = null;
            for (Object a : enabled("actors")) {
                int type = of(a, "type");
                int ax = of(a, "posX") + 8;
                // Skips type 4, and type 2 unless its tick is 0, and centres outside -8..136; the
                // nearest centre wins.
                if (type != 4 && (type != 2 || of(a, "tick") == 0) && ax > -8 && ax < 136 && (target == null || Math.abs(ax - px) < Math.abs(of(target, "posX") + 8 - px))) {
                    target = a;
                }
            }
            if (target == null) {
                Phone.press(Phone.RIGHT);
                continue;
            }
            int ax = of(target, "posX") + 8;
            boolean left = of(p, "flipped") == 1;
            // Turns only when facing away, or walks on when more than 70 px off.
            if (ax < px && (!left || px - ax > 70)) {
                Phone.press(Phone.LEFT);
            } else if (ax > px && (left || ax - px > 70)) {
                Phone.press(Phone.RIGHT);
            }
            // Key 49 when the target is over 20 px above the player, otherwise FIRE.
            Phone.press(of(target, "posY") + 20 < of(p, "posY") ? 49 : Phone.FIRE);
        }
    }
}
