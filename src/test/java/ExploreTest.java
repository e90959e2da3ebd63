import org.junit.Test;

public class ExploreTest {
    static String ps() throws Exception {
        Object p = Play.player();
        return "state=" + Phone.num("GameScene","state") + " gc=" + Phone.num("GameCanvas","state") + " px=" + Phone.member(p,"posX") + " rx=" + Phone.member(p,"rightX")
            + " step=" + Phone.num("GameCanvas","loadStep") + " pts=" + Phone.num("GameScene","bonusPoints") + " health=" + Phone.num("GameScene","health")
            + " wave=" + Phone.num("GameScene","waveIndex") + " lastKey=" + Phone.num("GameScene","lastKey") + " lock=" + Phone.num("GameScene","grabbedLedge") + " active=" + Phone.num("GameScene","activeCount") + " lives=" + Phone.num("GameScene","lives") + " fc=" + Phone.num("GameCanvas","frameCounter");
    }
    @Test
    public void explore() throws Exception {
        Phone.start();
        Phone.awaitMainMenu();
        Play.newGame();
        Play.code(1415);
        System.err.println("inv=" + Phone.get("GameCanvas","cheatInvincible"));
        for (int i = 0; i < 12 && Play.scene() == 0; i++) { Play.fight(5000); System.err.println(ps()); }
        Phone.await(() -> Play.scene() == 2, 5000);
        System.err.println(ps());
        Phone.await(() -> Phone.num("GameScene","hintIndex") == 7, 5000);
        Phone.press(Phone.FIRE);
        Thread.sleep(3000);
        System.err.println("gc=" + Phone.num("GameCanvas","state") + " level=" + Phone.num("GameCanvas","levelNumber") + " saved=" + Phone.num("GameCanvas","savedLevel") + " score=" + Phone.num("GameCanvas","score"));
    }
}
