import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class GameOverTest {
    @Test
    public void continuePromptThenGameOverThenNameEntryAndTheTable() throws Exception {
        Phone.start();
        Phone.awaitMainMenu();
        Play.newGame();
        Play.freePrisoner();
        Play.skipLevel();
        assertEquals(1000, Phone.num("GameScene", "score"));

        // On level 2 the guard's bombs and the soldiers' shots take the last point of health.
        Phone.set("GameScene", "health", 1);
        // Enemies take the last point within a minute, and reaching scene 5 uses up one continue.
        Phone.await(() -> Play.scene() == 5, 60000);
        assertEquals(4, Phone.num("GameCanvas", "continues"));
        // SOFT_LEFT accepts, and play resumes at scene 0 with health at 100.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(0, Play.scene());
        assertEquals(100, Phone.num("GameScene", "health"));

        // No continues left: the next loss is the game over.
        Phone.set("GameCanvas", "continues", (byte) 0);
        Phone.set("GameScene", "health", 1);
        Phone.await(() -> Play.scene() == 4, 60000);
        // Scene 4 comes first; name entry on screen 9 in state 2 follows within six seconds.
        Phone.await(() -> Phone.num("GameCanvas", "state") == 2 && Phone.screen() == 9, 6000);
        // After a game over savedContinues is -1, not the 0 continues left.
        assertEquals(-1, Phone.num("GameCanvas", "savedContinues"));
        // These keys enter the name that lands in the table as BAC.
        Phone.press(Phone.UP, Phone.RIGHT, Phone.RIGHT, Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(11, Phone.screen());
        String[] names = (String[]) Phone.get("GameCanvas", "highScoreNames");
        int[] scores = (int[]) Phone.get("GameCanvas", "highScores");
        // 1000 ties the top entry and goes below it.
        assertEquals(1000, Phone.num("GameCanvas", "score"));
        assertEquals("BAC", names[1]);
        assertEquals(1000, scores[1]);
        assertEquals(Arrays.asList(names), Arrays.asList((String[]) Phone.get("MenuScreen", "menuItems")));

        // Continue after a game over: the saved level again, with score 0.
        Phone.press(Phone.FIRE);
        Phone.choose(39);
        Phone.choose(53);
        // Screen 18 asks once more before play restarts.
        assertEquals(18, Phone.screen());
        Phone.press(Phone.FIRE);
        Play.awaitPlay();
        assertEquals(2, Phone.num("GameCanvas", "levelNumber"));
        assertEquals(0, Phone.num("GameScene", "score"));
        assertEquals(0, Phone.num("GameCanvas", "continues"));
        // After the deaths, items are picked up again: shooting and walking on, a prisoner's grenades.
        Play.code(1415);
        // With code 1415 the player cannot die while it fires and walks right until it holds more
        // than five bombs.
        Phone.await(() -> {
            Phone.press(Phone.FIRE, Phone.RIGHT);
            return Phone.num("GameScene", "bombs") > 5;
        }, 60000);
    }
}
