/*
 * Runs the application on one canvas: the constructor reads application properties, restores or
 * creates the settings record and builds the key map, then showNotify starts a thread whose run
 * loop steps the static state byte about every 130 ms while paint draws the matching screen.
 * States cover the startup logos, the menu, staged level loading, play, the return to the menu and
 * a closing logo. Key events become action codes that set static flags polled by the menu and game
 * code, and in play one key is latched per frame. saveSettings writes settings, scores and
 * progress in one record format that loadSettings reads, and fonts, strings, images, sprite sets
 * and wave tables come from resources.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Implements Runnable so that the canvas itself is the body of gameThread. Nearly all state is
 * static and shared with the menu and game classes.
 */
public class GameCanvas extends FullScreenCanvas implements Runnable {
    /**
     * Set true inside the loop and cleared only after the loop ends. While it is true, run returns
     * at once, so a second thread started by onResume cannot run a second loop.
     */
    private static boolean running = false;
    /**
     * Drives run, paint and key handling: 0 and 1 show the startup logos, 2 the menu, 3 level
     * loading, 4 play, 5 a one-pass step from menu to loading, 12 the return to the menu and 15
     * the closing logo. States 11 and 13 are held versions of 3 and 12: run has no case for them,
     * so loading does not advance until action 16 switches back.
     */
    public static byte state;
    /**
     * Set by hideNotify and by the loop when the canvas is no longer shown; the loop tests it
     * before each pass. onResume clears it.
     */
    public static boolean paused;
    public static msmiiplay midlet;
    public static MenuScreen screen;
    private static GameScene stage;
    /**
     * Flat array of pairs, key code then action code, built by loadKeyMap and scanned two entries
     * at a time by lookupKeyAction.
     */
    private static byte[] keyMap;
    /**
     * The key flags below are set by handleKeyPress, cleared by handleKeyRelease or resetFlags,
     * and polled by other code. Actions below 11 belong to play and actions from 11 up to the
     * menus.
     */
    public static boolean keyUp;
    public static boolean keyDown;
    public static boolean keyLeft;
    public static boolean keyRight;
    public static boolean keyFire;
    public static boolean keyBomb;
    public static boolean keyJump;
    public static boolean keySoftLeft;
    public static boolean keySoftRight;
    public static boolean keyMenu;
    public static boolean keyMenuUp;
    public static boolean keyMenuDown;
    public static boolean keyMenuSelect;
    public static boolean keyMenuLeft;
    public static boolean keyMenuRight;
    public static boolean keyMenuSoftLeft;
    public static boolean keyMenuSoftRight = false;
    /**
     * Set together with keyFire, but neither handleKeyRelease nor resetFlags clears it.
     */
    public static boolean firePressed;
    public static boolean keyNum1;
    public static boolean keyNum3;
    /**
     * In play keyPressed only stores the key here, and run compares it with activeKey once per
     * frame; -1 means no key.
     */
    private static int pendingKey = -1;
    /**
     * Key whose press has been applied in play; run releases it before applying a different
     * pendingKey.
     */
    private static int activeKey = -1;
    /**
     * Time of the previous play frame, used to detect a stalled loop.
     */
    private static long lastTickTime = 0L;
    /**
     * Persisted in the settings record. The constructor starts it at 2 or 0 from Sound-Default,
     * and a level starts sound 0 only when it is 1.
     */
    public static byte soundMode;
    public static boolean soundOn;
    /**
     * The cheat fields: action 10 starts entry, cheatDigitsLeft counts from 3 down past 0, and
     * cheatCode accumulates the entered digits.
     */
    private static boolean cheatEntryActive;
    private static int cheatDigitsLeft = 3;
    private static int cheatCode;
    public static boolean cheatInvincible;
    public static String appVersion = "0.0.0";
    public static String vendorName = "Unkown";
    public static String appName = "Unknown";
    public static boolean networkSupport;
    public static boolean soundPresent;
    public static boolean soundDefault;
    public static boolean softkeySwap;
    public static int menuIndexA = -1;
    public static int menuIndexB = -1;
    /**
     * Incremented once per loop pass and reset when a level starts or the menu is entered; the fps
     * sample is its growth over one second.
     */
    public static int frameCounter;
    private static long fpsLastTime;
    private static int fpsLastFrame;
    private static int fps;
    public static boolean showFps;
    public static int scrollX;
    public static int scrollY;
    public static byte levelNumber;
    public static boolean hardMode;
    public static boolean retryMode;
    /**
     * Set to 5, or 3 in hard mode, when a game or retry starts; a value below zero at stage end
     * means the game is over.
     */
    public static byte continues = -1;
    public static int score;
    public static String statusText = "";
    public static String statusTextB = "";
    /**
     * Drawn by drawProgressBar while loading, clamped there to 100.
     */
    public static byte loadPercent;
    /**
     * Step index for states 3 and 12; run advances it by one after each pass in those states.
     */
    public static byte loadPhase;
    /**
     * Step of advanceStartupLoad. The constructor sets it to 0, and it stays at 4 once it gets
     * there.
     */
    private static byte loadSubPhase;
    public static int loadBarY;
    public static int loadBarWidth;
    private static Image logoImage;
    /**
     * Time in milliseconds at which the current logo ends; state 15 also uses it as the time to
     * exit.
     */
    private static long logoDeadline;
    public static Image arrowImage;
    public static byte arrowWidth;
    public static byte arrowHeight;
    public static Image hudImage;
    public static Image iconImage;
    public static AnimatedSprite hudIcons;
    public static AnimatedSprite spriteSetB;
    public static AnimatedSprite floatingScore;
    private static Image silverFont;
    private static Image goldFont;
    private static boolean fontLoaded = false;
    /**
     * The font tables are indexed by a character's position in the charset string used by
     * measureText, drawChar and drawCenteredText.
     */
    private static short[] fontOffsetX;
    private static short[] fontOffsetY;
    public static byte[] fontAdvance;
    public static byte fontHeight;
    public static byte fontMaxAdvance;
    private static byte fontSpacing;
    /**
     * Lines read by readLines; unloadStrings(true) keeps the first 33.
     */
    public static String[] strings;
    public static byte language = -1;
    public static boolean pendingRestart = false;
    private static int stringCount;
    private static boolean stringsLoaded = false;
    /**
     * Defaults until loadSettings replaces them. handleStageEnd compares a final score only with
     * the last entry.
     */
    public static int[] highScores = new int[] { 1000, 900, 800, 700, 600 };
    public static String[] highScoreNames = new String[] { "A K", "B L", "D N", "E P", "F Q" };
    /**
     * -2 after the game is completed and -1 after continues run out; otherwise it holds the
     * continues at the last level start.
     */
    public static byte savedContinues = -2;
    public static byte savedLevel = -1;
    public static int savedScore = -1;
    public static byte maxLevelReached = 1;
    /**
     * Wave tables for up to 7 categories, filled by loadWaves. Each inner array holds one value
     * per entry of that category's list, and categories whose flag is 0 stay null.
     */
    public static byte[] waveFlags;
    public static short[][] waveIds;
    public static byte[][] waveXs;
    public static byte[][] waveYs;
    public static byte[][] waveDelays;
    public static byte[][] waveCounts;
    public static int[][] waveStarts;
    public static int[][] waveEnds;
    /**
     * Stream cursor for loadSpriteSet: recordsRead is twice the next set index, and recordCount is
     * the header count, with -1 forcing a fresh read.
     */
    public static int recordsRead;
    public static int recordCount = 0;
    /**
     * Set 5 seconds ahead when the completion and time-out screens are created.
     */
    public static long timerDeadline;
    public static boolean gameCompleted;
    public static boolean timeRanOut;
    public static Thread gameThread;
    public static boolean quitRequested = false;
    public static boolean destroyRequested = false;
    /**
     * Compared with 0 in onResume and in the stall test of the play state.
     */
    public static byte startFrames = 0;
    public long lastInputTime = 0;

    /**
     * Each Y/N property is true only for "Y" or "y" after trimming, and false when absent. The
     * sound defaults set here are overwritten when loadSettings finds a record.
     */
    public GameCanvas(msmiiplay midlet) {
        super(true);
        GameCanvas.midlet = midlet;
        GameCanvas.running = false;
        language = 0;
        String vers = midlet.getAppProperty("MIDlet-Version");
        if (vers != null) {
            appVersion = vers.trim();
        }
        String vend = midlet.getAppProperty("MIDlet-Vendor");
        if (vend != null) {
            vendorName = vend.trim().toUpperCase();
        }
        String name = midlet.getAppProperty("MIDlet-Name");
        if (name != null) {
            appName = name.trim().toUpperCase();
        }
        networkSupport = false;
        String net = midlet.getAppProperty("Network-Support");
        if (net != null) {
            net = net.trim();
            if (net.equals("Y") || net.equals("y")) {
                networkSupport = true;
            }
        }
        soundPresent = false;
        String sp = midlet.getAppProperty("Sound-Present");
        if (sp != null) {
            sp = sp.trim();
            if (sp.equals("Y") || sp.equals("y")) {
                soundPresent = true;
            }
        }
        soundDefault = false;
        String sd = midlet.getAppProperty("Sound-Default");
        if (sd != null) {
            sd = sd.trim();
            if (sd.equals("Y") || sd.equals("y")) {
                soundDefault = true;
            }
        }
        softkeySwap = false;
        String ss = midlet.getAppProperty("SOFTKEY_SWAP");
        if (ss != null) {
            ss = ss.trim();
            if (ss.equals("Y") || ss.equals("y")) {
                softkeySwap = true;
            }
        }
        soundOn = soundDefault;
        if (soundDefault) {
            soundMode = 2;
        } else {
            soundMode = 0;
        }
        cheatInvincible = false;
        // When no record can be read, the defaults just set, including the default high scores,
        // are written so that the store and record 1 exist.
        if (!loadSettings()) {
            saveSettings();
        }
        // Must follow the SOFTKEY_SWAP read, because the swap is applied while the map is built.
        loadKeyMap();
        loadSubPhase = 0;
        fps = 0;
        frameCounter = 0;
        fpsLastFrame = 0;
        fpsLastTime = 0;
        scrollY = 0;
        scrollX = 0;
        levelNumber = 0;
        loadPercent = 0;
        state = 0;
        // Making the canvas current leads to showNotify, which starts the game thread through
        // onResume.
        midlet.display.setCurrent(this);
    }

    /**
     * Does nothing unless destroyRequested is set, which run does just before destroying the
     * midlet. It drops the images, font, strings, menu, scene and the three sprites, and
     * unregisters the four sprite slots that loadImages registers.
     */
    public static final void releaseResources() {
        if (!destroyRequested) {
            return;
        }
        iconImage = null;
        hudImage = null;
        arrowImage = null;
        silverFont = null;
        goldFont = null;
        fontOffsetY = null;
        fontOffsetX = null;
        fontAdvance = null;
        fontLoaded = false;
        unloadStrings(false);
        if (screen != null) {
            MenuScreen.releaseResources();
            screen = null;
        }
        if (stage != null) {
            GameScene.unload();
            stage = null;
        }
        if (hudIcons != null) {
            hudIcons.releaseFrames();
            hudIcons = null;
        }
        if (spriteSetB != null) {
            spriteSetB.releaseFrames();
            spriteSetB = null;
        }
        if (floatingScore != null) {
            floatingScore.releaseFrames();
            floatingScore = null;
        }
        AnimatedSprite.unregister(26);
        AnimatedSprite.unregister(25);
        AnimatedSprite.unregister(18);
        AnimatedSprite.unregister(14);
    }

    /**
     * The run loop sees the flag at its next pass, leaves, and then calls resetFlags.
     */
    public void hideNotify() {
        paused = true;
    }

    /**
     * Runs when the loop ends. Clearing gameThread lets the next onResume start a new thread, and
     * clearing every key flag keeps a key that was held during the interruption from staying down.
     * Loading moves to its held state 11, dropping the stage when loadPhase is 2; the return to
     * the menu moves to 13; play sets the scene's state to 1 when it is 0.
     */
    public static final void resetFlags() {
        gameThread = null;
        SoundManager.clearSounds();
        keyUp = false;
        keyDown = false;
        keyLeft = false;
        keyRight = false;
        keyFire = false;
        keyBomb = false;
        keyJump = false;
        keySoftLeft = false;
        keySoftRight = false;
        keyMenu = false;
        keyMenuUp = false;
        keyMenuDown = false;
        keyMenuSelect = false;
        keyMenuLeft = false;
        keyMenuRight = false;
        keyMenuSoftLeft = false;
        keyMenuSoftRight = false;
        keyNum1 = false;
        keyNum3 = false;
        switch(state) {
	        case 3:
	            if (loadPhase == 2) {
	                stage = null;
	            }
	            state = 11;
	            break;
	        case 4:
	            if (GameScene.state == 0) {
	                GameScene.state = 1;
	            }
	            break;
	        case 12:
	            state = 13;
	            break;
	        default:
	            break;
        }
    }

    /**
     * Clears a key latched before the interruption. A level still loading is held in state 11, so
     * loading continues only after action 16.
     */
    public final void onResume() {
        paused = false;
        pendingKey = -1;
        switch(state) {
	        case 3:
	            state = 11;
	            break;
	        case 4:
	            // Returning to a running game after its first frames sets the exit flag, unless one
	            // is already set.
	            if (0 == startFrames && GameScene.state == 0) {
	                GameScene.state = 1;
	            }
	            break;
	        default:
	            break;
        }
        if (0 == startFrames) {
            SoundManager.resetSounds();
        }
        // resetFlags sets gameThread to null when a loop ends, so a new thread is started only
        // when none has been started since.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
        // Forces the menu to redraw fully, since the screen may have been covered.
        MenuScreen.needsRedraw = true;
        repaint();
        // MicroEmulator calls showNotify before the canvas is current, and its serviceRepaints
        // then fails instead of doing nothing, so it is asked for only once the canvas is shown.
        if (isShown()) {
            serviceRepaints();
        }
    }

    public void showNotify() {
        onResume();
    }

    public final void run() {
        if (running) {
            return;
        }
        // Each pass is one frame: dispatch on state, fps sampling, repaint, the exit check, then a
        // sleep that fills the frame to about 130 ms.
        while (!paused) {
            running = true;
            long frameStart = System.currentTimeMillis();
            switch(state) {
                // On the first pass the first logo is loaded with a 3 second deadline. While it
                // shows, fonts and strings load, and both return at once after the first load.
                // After the deadline the second logo gets its own 3 seconds and state 1 takes
                // over.
                case 0:
                    if (logoImage == null) {
                        logoImage = loadImage("/iplaylogo.png", null);
                        logoDeadline = System.currentTimeMillis() + 3000L;
                    }
                    if (logoDeadline < System.currentTimeMillis()) {
                        logoImage = null;
                        logoImage = GameCanvas.loadImage("/snklogo.png", null);
                        logoDeadline = System.currentTimeMillis() + 3000L;
                        state = 1;
                    } else {
                        loadFonts();
                        loadStrings();
                    }
                    break;
                // Sound loading is called on every pass until the second logo's deadline, and then
                // the menu screen is created in its first mode.
                case 1:
                    if (logoDeadline < System.currentTimeMillis()) {
                        logoImage = null;
                        screen = new MenuScreen((byte)0);
                        state = 2;
                    } else {
                        SoundManager.loadSounds();
                    }
                    break;
                // Menu screen state 1 drives one startup load step per pass and repaints at once
                // so that the bar moves. State 0 does nothing, and other states hand input to the
                // menu.
                case 2:
                    switch(MenuScreen.screenState) {
                        case 0:
                            break;
                        case 1:
                            advanceStartupLoad();
                            repaint();
                            serviceRepaints();
                            break;
                        default:
                            MenuScreen.handleInput();
                            break;
                    }
                    break;
                // Trace: phase 0 unloads any old scene, 1 saves settings, 2 creates the scene and
                // adds 6 percent, and 3 to 15 make thirteen updateLoad calls. Phase 16 starts the
                // game and sets 99, which the increment below turns into 100, so the next pass
                // reaches case 100, enters play and resets the timers and keys.
                case 3: // loading
                    switch(loadPhase) {
                        case 0:
                            if (stage != null) {
                                GameScene.unload();
                            }
                            loadPercent = 0;
                            break;
                        case 1:
                            frameCounter = 0;
                            stage = null;
                            saveSettings();
                            break;
                        case 2:
                            stage = new GameScene();
                            loadPercent += 6;
                            break;
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                            GameScene.updateLoad();
                            break;
                        case 16:
                            lastInputTime = System.currentTimeMillis();
                            GameScene.startGame();
                            loadPercent = 100;
                            loadPhase = 99;
                            break;
                        case 100:
                            loadPercent = 100;
                            state = 4;
                            lastTickTime = System.currentTimeMillis();
                            pendingKey = -1;
                            activeKey = -1;
                            if (soundMode == 1) {
                                SoundManager.playSound(0);
                            }
                            break;
                    }
                    // Paints the new percentage before the next step; the increment after the
                    // switch moves to the next phase.
                    repaint();
                    serviceRepaints();
                    loadPhase++;
                    break;
                case 4: // running
                    // A gap longer than one second, or two seconds in a level's first frames, means
                    // the loop was stalled. Input is dropped and the display is reclaimed.
                    if ((0 == startFrames && 1000L < System.currentTimeMillis() - lastTickTime)
                    	|| 2000L < System.currentTimeMillis() - lastTickTime) { // long pause since the last frame
                        pendingKey = -1;
                        MenuScreen.needsRedraw = true;
                        // MicroEmulator answers setCurrent of the current canvas with showNotify
                        // and then hideNotify, which would stop this loop, so the display is
                        // reclaimed only when another screen holds it.
                        if (midlet.display.getCurrent() != this) {
                            midlet.display.setCurrent(this);
                        }
                    }
                    // Updated after the stall test, so the next frame measures its gap from here.
                    lastTickTime = System.currentTimeMillis();
                    // At most one key change is applied per frame, and the previous key is
                    // released first, so only one key is held in play. A key whose action makes
                    // handleKeyPress return false has pendingKey cleared, so the next frame
                    // releases it and the action lasts one frame. Movement and fire stay held
                    // until keyReleased clears pendingKey.
                    if (pendingKey != activeKey) {
                        if (-1 != activeKey) {
                            handleKeyRelease(activeKey);
                        }
                        activeKey = pendingKey;
                        if (-1 != activeKey && !handleKeyPress(activeKey)) {
                            pendingKey = -1;
                        }
                    }
                    GameScene.update();
                    break;
                // Leaves the menu: its resources are released and loading starts at phase 0 and 0
                // percent.
                case 5:
                    MenuScreen.releaseResources();
                    screen = null;
                    state = 3;
                    loadPercent = 0;
                    loadPhase = 0;
                    break;
                // Trace: phase 0 unloads the scene (25), 1 drops it and saves settings (50), 2
                // creates the main menu screen (75), and 3 shows 100, enters the menu and plays
                // sound 0 when sound is on.
                case 12:
                    switch(loadPhase) {
                        case 0:
                            GameScene.unload();
                            loadPercent = 25;
                            break;
                        case 1:
                            stage = null;
                            saveSettings();
                            loadPercent = 50;
                            break;
                        case 2:
                            screen = new MenuScreen((byte)3);
                            loadPercent = 75;
                            break;
                        case 3:
                            loadPercent = 100;
                            state = 2;
                            frameCounter = 0;
                            if (soundOn) {
                                SoundManager.playSound(0);
                            }
                            break;
                        case 4:
                            loadPercent = 100;
                            state = 2;
                            break;
                    }
                    repaint();
                    serviceRepaints();
                    loadPhase++;
                    break;
                // Shows the first logo until its deadline and then requests exit; the check below
                // destroys the midlet in the same pass.
                case 15:
                    if (logoDeadline < System.currentTimeMillis()) {
                        msmiiplay.exitRequested = true;
                        paused = true;
                    }
                    break;
            }
            // About once a second, fps becomes the number of frames since the last sample; for
            // example frameCounter 40 now and 32 at the last sample give 8.
            long timeNow = System.currentTimeMillis();
            if (timeNow - fpsLastTime >= 1000) {
                fps = frameCounter - fpsLastFrame;
                fpsLastTime = timeNow;
                fpsLastFrame = frameCounter;
            }
            repaint();
            serviceRepaints();
            frameCounter++;
            // Once exitRequested is set, for example by state 15 after the logo time runs out,
            // the loop destroys the midlet and returns without running resetFlags.
            if (msmiiplay.exitRequested) {
                destroyRequested = true;
                midlet.destroyApp(true);
                return;
            }
            // Sleeps whatever remains of a 130 ms frame, with 5 ms as the least: a 100 ms frame
            // sleeps 30 ms, and a frame of 125 ms or more sleeps 5 ms.
            int frameTime = (int)(System.currentTimeMillis() - frameStart);
            if (130 - frameTime > 5) {
                try {
                    Thread.sleep(130 - frameTime);
                } catch (Exception exception) {}
            } else {
                try {
                    Thread.sleep(5L);
                } catch (Exception exception) {}
            }
            // Another displayable now holds the screen, so the loop stops as it would after
            // hideNotify.
            if (!isShown()) {
                paused = true;
            }
        }
        // Cleared before resetFlags, so a following onResume can start a fresh loop.
        running = false;
        resetFlags();
    }

    /**
     * Puts the canvas in state 15, in which run shows the first logo and requests exit after 3
     * seconds.
     */
    public static final void startLogo() {
        logoDeadline = System.currentTimeMillis() + 3000L;
        logoImage = loadImage("/iplaylogo.png", null);
        state = 15;
    }

    /**
     * Called once per pass while the menu screen is in its loading state. It loads images and
     * sprite sets (33 percent), then waves (66), then spends two passes at 100 so the full bar is
     * shown. At step 4 it switches the menu to its state 3 without advancing the step, so later
     * calls repeat that switch.
     */
    public static final void advanceStartupLoad() {
        switch(loadSubPhase) {
            case 0:
                loadImages();
                loadPercent = 33;
                break;
            case 1:
                loadWaves();
                loadPercent = 66;
                break;
            case 2:
            case 3:
                loadPercent = 100;
                break;
            case 4:
                frameCounter = 0;
                MenuScreen.enterState((byte)3);
                if (soundOn) {
                    SoundManager.playSound(0);
                }
                return;
        }
        loadSubPhase++;
    }

    /**
     * Draws the screen matching state. Every branch sets its own clip, and the fps overlay is
     * drawn last.
     */
    public void paint(Graphics g) {
        switch(state) {
            case 0:
            case 1:
            case 15:
                // Logo states fill the 128-pixel square before drawing the logo.
                g.setClip(0, 0, 128, 128);
                g.setColor(16777215);
                g.fillRect(0, 0, 128, 128);
                if (logoImage != null) {
                    // The logo is centred on the 128x128 area. The shift applies to the whole
                    // subtraction because of operator precedence.
                    g.drawImage(logoImage, 128 - logoImage.getWidth() >> 1, 128 - logoImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 2:
                screen.paint(g);
                break;
            case 3: // loading
            case 11:
            case 12:
            case 13:
                drawBars(g);
                int textY = 64;
                drawCenteredText(g, strings[12], textY - (fontHeight + 1), false);
                textY++;
                int barWidth = 76;
                switch (state) {
	                case 3:
	                    drawProgressBar(g, (128 - barWidth) / 2, textY, barWidth, 7, loadPercent);
	                    textY += 10;
	                    drawCenteredText(g, new StringBuffer().append(strings[13]).append(" ").append(levelNumber).toString(), textY, false);
	                    MenuScreen.leftLabel = 0;
	                    break;
	                case 11:
	                case 13:
	                    drawCenteredText(g, strings[1], textY, false);
	                    MenuScreen.leftLabel = 2;
	                    break;
	                case 12:
	                    drawProgressBar(g, (128 - barWidth) / 2, textY, barWidth, 7, loadPercent);
	                    // Returning from held state 13 to 12 resets the soft key label that state
	                    // 13 set to 2.
	                    if (MenuScreen.leftLabel != 2) break;
	                    MenuScreen.leftLabel = 0;
	                    break;
                }
                MenuScreen.paintSoftKey(g, true);
                break;
            case 4: // running
                GameScene.drawScene(g);
                break;
        }
        // Toggled by a cheat code; the clip limits the number to a 20 by 20 box.
        if (showFps) {
            g.setClip(5, 20, 20, 20);
            g.setColor(16711935);
            g.drawString(Integer.toString(fps), 5, 20, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Codes are taken as absolute values, so a code and its negation map to the same entry. In
     * play the key is queued for the run loop; otherwise it is handled on the event thread at
     * once.
     */
    public void keyPressed(int keyCode) {
        if (state == 4) { // running
            pendingKey = Math.abs(keyCode);
        } else {
            handleKeyPress(Math.abs(keyCode));
        }
    }

    /**
     * Returns whether the key should stay latched in play: true for movement, fire, bomb, jump,
     * menu up and down, and unmapped keys, and false for one-shot actions. The loading and held
     * states accept only action 16, which toggles 3 with 11 and 12 with 13, and they swallow other
     * keys.
     */
    private static final boolean handleKeyPress(int keyCode) {
        byte mapped = lookupKeyAction(keyCode);
        if (state == 3) { // loading
            if (mapped == 16) {
                state = 11;
            }
            return true;
        }
        if (state == 11) {
            if (mapped == 16) {
                state = 3;
            }
            return true;
        }
        if (state == 12) {
            if (mapped == 16) {
                state = 13;
            }
            return true;
        }
        if (state == 13) {
            if (mapped == 16) {
                state = 12;
            }
            return true;
        }
        if (cheatEntryActive) {
            int place = 0;
            // Digits are entered from the thousands place down; the post-decrement means four
            // digits are taken before the count goes below zero. Keys other than 0 to 9 still add
            // place * (keyCode - KEY_NUM0).
            switch(cheatDigitsLeft--) {
                case 0: place = 1; break;
                case 1: place = 10; break;
                case 2: place = 100; break;
                case 3: place = 1000; break;
            }
            cheatCode += place * (keyCode - KEY_NUM0);
            if (cheatDigitsLeft < 0) {
                switch(cheatCode) {
                    case 1415: cheatInvincible = !cheatInvincible; break;
                    case 2005: showFps = !showFps; break;
                    case 3589: GameScene.startGame(); break;
                    case 7932: maxLevelReached = 7; break;
                    case 9265: GameScene.skipLevel(); break;
                }
                cheatEntryActive = false;
            }
        }
        switch(mapped) {
            case -99: return true;
            case 0: keyUp = true; return true;
            case 1: keyDown = true; return true;
            case 2: keyLeft = true; return true;
            case 3: keyRight = true; return true;
            case 4: keyFire = true; firePressed = true; return true;
            case 5: keyBomb = true; return true;
            case 6: keyJump = true; return true;
            case 7: keySoftLeft = true; return false;
            case 8: keySoftRight = true; return false;
            case 9: keyMenu = true; return false;
            // Starts a fresh four-digit cheat entry with the thousands place first.
            case 10: cheatEntryActive = true; cheatCode = 0; cheatDigitsLeft = 3; return false;
            case 11: keyMenuUp = true; return true;
            case 12: keyMenuDown = true; return true;
            case 13: keyMenuSelect = true; return false;
            case 14: keyMenuLeft = true; return false;
            case 15: keyMenuRight = true; return false;
            case 16: keyMenuSoftLeft = true; return false;
            case 17: keyMenuSoftRight = true; return false;
            case 18: keyNum1 = true; return false;
            case 19: keyNum3 = true; return false;
            default:  
        }
        return true;
    }

        /**
         * In play any release clears pendingKey, so the run loop releases the latched key on its
         * next frame. Elsewhere the release is applied at once.
         */
        public void keyReleased(int keyCode) {
        if (state == 4) { // running
            pendingKey = -1;
        } else {
            handleKeyRelease(Math.abs(keyCode));
        }
    }

    /**
     * Clears the flag of the mapped action. Action 10 and unmapped keys have nothing to clear, and
     * firePressed stays set.
     */
    private static final void handleKeyRelease(int keyCode) {
        switch(lookupKeyAction(keyCode)) {
            case 0:
	            keyUp = false;
	            break;
	        case 1:
	            keyDown = false;
	            break;
	        case 2:
	            keyLeft = false;
	            break;
	        case 3:
	            keyRight = false;
	            break;
	        case 4:
	            keyFire = false;
	            break;
	        case 5:
	            keyBomb = false;
	            break;
	        case 6:
	            keyJump = false;
	            break;
	        case 7:
	            keySoftLeft = false;
	            break;
	        case 8:
	            keySoftRight = false;
	            break;
	        case 9:
	            keyMenu = false;
	            break;
	        case 11:
	            keyMenuUp = false;
	            break;
	        case 12:
	            keyMenuDown = false;
	            break;
	        case 13:
	            keyMenuSelect = false;
	            break;
	        case 14:
	            keyMenuLeft = false;
	            break;
	        case 15:
	            keyMenuRight = false;
	            break;
	        case 16:
	            keyMenuSoftLeft = false;
	            break;
	        case 17:
	            keyMenuSoftRight = false;
	            break;
	        case 18:
	            keyNum1 = false;
	            break;
	        case 19:
	            keyNum3 = false;
	            break;
	    }
    }

    /**
     * Sets level 1, score 0 and 5 continues, or 3 in hard mode, and copies them into the saved
     * fields and the record, so a later resume starts from here.
     */
    public static final void startNewGame() {
        retryMode = false;
        levelNumber = 1;
        score = 0;
        continues = 5;
        if (hardMode) {
            continues = 3;
        }
        savedLevel = levelNumber;
        savedScore = score;
        savedContinues = continues;
        saveSettings();
        MenuScreen.goToMainMenu();
    }

    /**
     * Rereads the record so the saved fields hold stored values; if reading fails, the values in
     * memory are used instead.
     */
    public static final void resumeFromSave() {
        retryMode = false;
        loadSettings();
        levelNumber = savedLevel;
        continues = savedContinues;
        score = savedScore;
        MenuScreen.goToMainMenu();
    }

    /**
     * Retry mode saves nothing, and advanceStage and handleStageEnd return straight to the menu
     * after the stage.
     */
    public static final void startRetry(byte startLevel) {
        retryMode = true;
        levelNumber = startLevel;
        score = 0;
        continues = 5;
        if (hardMode) {
            continues = 3;
        }
        MenuScreen.goToMainMenu();
    }

    /**
     * Starts the return to the menu in state 12. Outside retry mode the current score becomes
     * savedScore, which the record receives when phase 1 of that state saves settings.
     */
    public static final void startLoadingScreen() {
        loadPhase = 0;
        loadPercent = 0;
        if (!retryMode) {
            savedScore = score;
        }
        state = 12;
        MenuScreen.leftLabel = 0;
    }

    /**
     * In retry mode, finishing the stage goes straight back to the main menu. Otherwise the next
     * level starts loading from phase 0, the highest level reached is raised, and the saved fields
     * are updated so that phase 1 of loading saves them.
     */
    public static final void advanceStage() {
        score = GameScene.finalScore;
        if (retryMode) {
            GameScene.unload();
            stage = null;
            screen = new MenuScreen((byte)3);
            state = 2;
        } else {
            levelNumber++;
            if (levelNumber > maxLevelReached) {
                maxLevelReached = levelNumber;
            }
            savedContinues = continues;
            savedLevel = levelNumber;
            savedScore = score;
            loadPhase = 0;
            loadPercent = 0;
            state = 3; // loading
        }
    }

    /**
     * prevScore keeps the score held before this stage's final score replaced it. The cases are
     * tested in order: retry, completion, time out, then the normal end. Completion marks
     * savedContinues -2, unlocks level 7 and shows screen 16 for 5 seconds. Continues below zero
     * mark -1 and clear the saved score. High score entry opens only when no continues are left
     * and the score beats the last table entry.
     */
    public static final void handleStageEnd() {
        int prevScore = score;
        state = 2;
        score = GameScene.finalScore;
        GameScene.unload();
        stage = null;
        if (retryMode) {
            screen = new MenuScreen((byte)3);
            if (soundOn) {
                SoundManager.playSound(0);
            }
        } else if (gameCompleted) {
            savedContinues = -2;
            savedLevel = levelNumber;
            savedScore = 0;
            maxLevelReached = 7;
            saveSettings();
            screen = new MenuScreen((byte)16);
            timerDeadline = System.currentTimeMillis() + 5000L;
        } else if (timeRanOut) {
            screen = new MenuScreen((byte)17);
            timerDeadline = System.currentTimeMillis() + 5000L;
        } else {
            if (continues < 0) {
                savedContinues = -1;
                savedLevel = levelNumber;
                savedScore = 0;
                saveSettings();
            } else {
                savedScore = prevScore;
                saveSettings();
            }
            if (continues <= 0 && score > highScores[highScores.length - 1]) {
                screen = new MenuScreen((byte)9); // high score entry
            } else {
                screen = new MenuScreen((byte)3); // main menu
                if (soundOn) {
                    SoundManager.playSound(0);
                }
            }
        }
        frameCounter = 0;
    }

    /**
     * Each non-empty line must hold two integers in byte range separated by '='; otherwise parsing
     * throws out of the constructor. With SOFTKEY_SWAP on, actions 8 and 9 are exchanged, and so
     * are 16 and 17, so a line that maps a key to 8 is stored as 9.
     */
    private static final void loadKeyMap() {
        String[] lines = readLines("/keys.txt");
        keyMap = new byte[lines.length * 2];
        int idx = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].length() > 0) {
                int eq = lines[i].indexOf('=');
                String keyCode = lines[i].substring(0, eq).trim();
                String action = lines[i].substring(eq + 1).trim();
                keyMap[idx++] = Byte.parseByte(keyCode);
                keyMap[idx++] = Byte.parseByte(action);
                if (softkeySwap) {
                    switch(keyMap[idx - 1]) {
                        case 8: keyMap[idx - 1] = 9; break;
                        case 9: keyMap[idx - 1] = 8; break;
                        case 16: keyMap[idx - 1] = 17; break;
                        case 17: keyMap[idx - 1] = 16; break;
                    }
                }
            }
        }
        lines = null;
    }

    /**
     * Returns -99 for an unknown key. A key may appear more than once, and the scan stops at the
     * first match that fits the state: actions below 11 in play, 11 and up in the menu; otherwise
     * the last match wins. Example: a key listed as 4 then 13 gives 4 in play, 13 in the menu and
     * 13 while loading.
     */
    private static final byte lookupKeyAction(int keyCode) {
        byte mapped = -99;
        for (int i = 0; i < keyMap.length; i += 2) {
            if (keyCode == keyMap[i]) {
                mapped = keyMap[i + 1];
                if ((state == 4 && mapped < 11) // running
                 || (state == 2 && mapped >= 11)) {
                    break;
                }
            }
        }
        return mapped;
    }

    /**
     * Fills the square, then draws three bands mirrored at top and bottom with heights 20, 3 and 2
     * and gaps of 1 and 2. It returns the first row below the top bands: 0 + 21 + 5 + 2 = 28.
     */
    public static final int drawBars(Graphics g) {
        g.setClip(0, 0, 128, 128);
        g.setColor(5596757);
        g.fillRect(0, 0, 128, 128);
        g.setColor(2245666);
        int y = 0;
        int h1 = 20;
        g.fillRect(0, y, 128, h1);
        g.fillRect(0, 128 - (y + h1), 128, h1);
        y += h1 + 1;
        int h2 = 3;
        g.fillRect(0, y, 128, h2);
        g.fillRect(0, 128 - (y + h2), 128, h2);
        y += h2 + 2;
        int h3 = 2;
        g.fillRect(0, y, 128, h3);
        g.fillRect(0, 128 - (y + h3), 128, h3);
        return y + h3;
    }

    /**
     * Draws a border rectangle, shaded rows inward from both edges while space remains, a body
     * colour for the middle rows, then the fill. The fill spans percent of the interior width:
     * width 76 at 50 percent gives 50 * 74 / 100 = 37 pixels. A negative percent draws no fill.
     * The clip is one pixel larger than the bar in each direction.
     */
    public static final void drawProgressBar(Graphics g, int x, int y, int width, int height, int percent) {
        if (percent > 100) {
            percent = 100;
        }
        g.setClip(x, y, width + 1, height + 1);
        g.setColor(0, 0, 0); // Border
        g.fillRect(x, y, width, height);
        int top = y + 1;
        int bottom = y + height - 1 - 1;
        int left = x + 1;
        int right = x + width - 1 - 1;
        g.setColor(0x992200); // Outer layer
        g.drawLine(left, top, right, top);
        g.setColor(0xFFCC00);
        g.drawLine(left, bottom, right, bottom);
        top++;
        bottom--;
        // With height 7 the outer rows are y + 1 and y + 5, the inner rows y + 2 and y + 4, and a
        // single body row is left at y + 3.
        if (top < bottom) {
            g.setColor(0xCC5500); // Inner layer
            g.drawLine(left, top, right, top);
            g.setColor(0xFF9911);
            g.drawLine(left, bottom, right, bottom);
            top++;
            bottom--;
        }
        if (top <= bottom) {
            g.setColor(0xEE7700); // Main color
            for (int i = top; i <= bottom; i++) {
                g.drawLine(left, i, right, i);
            }
        }
        int fillWidth = percent * (width - 1 - 1) / 100;
        if (fillWidth > 0) {
            g.setColor(0xFFFFBB); // Fill color
            g.fillRect(left, y + 1, fillWidth, height - 1 - 1);
        }
    }

    /**
     * Both fonts come from the same glyph image combined with a different palette. The data holds
     * a character count byte, a height byte, then per character an x offset short, a y offset
     * short and an advance byte, in charset string order. fontLoaded is set after the finally
     * block whether or not reading succeeded, so loading runs at most once.
     */
    private static final void loadFonts() {
        if (fontLoaded) {
            return;
        }
        silverFont = loadImage("/font.img", "/silver.plt");
        goldFont = loadImage("/font.img", "/gold.plt");
        DataInputStream is = null;
        try {
            is = new DataInputStream("/font.dat".getClass().getResourceAsStream("/font.dat"));
            int charCount = is.readByte();
            fontOffsetX = new short[charCount];
            fontOffsetY = new short[charCount];
            fontAdvance = new byte[charCount];
            fontHeight = is.readByte();
            fontMaxAdvance = 0;
            for (int i = 0; i < charCount; i++) {
                fontOffsetX[i] = is.readShort();
                fontOffsetY[i] = is.readShort();
                fontAdvance[i] = is.readByte();
                if (fontAdvance[i] > fontMaxAdvance) {
                    fontMaxAdvance = fontAdvance[i];
                }
            }
            fontSpacing = 1;
        } catch (IOException e) {}
        finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {}
                is = null;
            }
        }
        fontLoaded = true;
    }

    /**
     * Sums the advances of known characters plus fontSpacing between each neighbouring pair.
     * Characters outside the table, including lowercase letters, add no advance but still count
     * for spacing. Example: "AB" with advances 5 and 6 and spacing 1 gives 12; an empty string
     * gives minus fontSpacing.
     */
    public static final int measureText(String text) {
        int width = (text.length() - 1) * fontSpacing;
        int i = text.length();
        while (i-- > 0) {
            int charIdx = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ!#%()*,-.:?@\\$©/".indexOf(text.charAt(i));
            if (charIdx != -1) {
                width += fontAdvance[charIdx];
            }
        }
        return width;
    }

    /**
     * A '~' forces a line break, and an empty piece between two '~' gives a blank line; "A~~B"
     * yields "A", "" and "B". Words are packed greedily, and a word starts a new line when
     * appending a space and the word would exceed maxWidth. A single word wider than maxWidth is
     * kept whole on its own line. Blank text gives one empty line.
     */
    public static final String[] wrapText(String text, int maxWidth) {
        if (text == null && maxWidth > 0) {
            return null;
        }
        Vector lines = new Vector();
        if (text.trim().length() == 0) {
            lines.addElement("");
            String[] result = new String[lines.size()];
            lines.copyInto(result);
            lines.setSize(0);
            return result;
        }
        Vector paragraphs = splitString(text, '~');
        for (int p = 0; p < paragraphs.size(); p++) {
            // Check new line      
            if (((String)paragraphs.elementAt(p)).length() == 0) {
            	lines.addElement("");
            
            // Separate string into words
            } else {
                 Vector words = splitString((String) paragraphs.elementAt(p), ' ');
                 StringBuffer sb = new StringBuffer();
                 sb.append((String) words.elementAt(0));
                 for (short w = 1; w < words.size(); w++) {
		             String word = (String) words.elementAt(w);
		             if (measureText(new StringBuffer().append(sb.toString()).append(" ").append(word).toString()) > maxWidth) {
		                 lines.addElement(sb.toString());
		                 sb.setLength(0);
		             } else {
		                 sb.append(" ");
		             }
		             sb.append(word);
		         }
		         lines.addElement(sb.toString());
		         sb.setLength(0);
		         words.setSize(0);
	        }
            lines.trimToSize();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        lines.setSize(0);
        lines = null;
        paragraphs = null;
        return result;
    }

    /**
     * Trims the text and appends one delimiter when it does not already end with one, so the last
     * piece is emitted. Each delimiter ends one piece, so adjacent delimiters give empty pieces,
     * and a trailing delimiter adds none. Null or empty text gives an empty vector. Positions are
     * held in shorts.
     */
    private static final Vector splitString(String text, char delim) {
        Vector result = new Vector();
        if (text == null || text.length() == 0) {
            return result;
        }
        String trimmed = text.trim();
        if (!trimmed.endsWith(String.valueOf(delim))) {
            trimmed = new StringBuffer().append(trimmed).append(delim).toString();
        }
        short pos = 0;
        for (short i = (short)trimmed.indexOf(delim, pos); i >= 0; pos = (short)(i + 1), i = (short) trimmed.indexOf(delim, pos)) {
            result.addElement(trimmed.substring(pos, i));
        }
        return result;
    }

    /**
     * The width used for centring is the advances plus one pixel per character; for example "AB"
     * with advances 5 and 6 gives 13 and x = (128 - 13) / 2 = 57.
     */
    public static final void drawCenteredText(Graphics g, String text, int y, boolean cyan) {
        int width = text.length();
        for (int i = text.length() - 1; i >= 0; i--) {
            width += fontAdvance["+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ!#%()*,-.:?@\\$©/".indexOf(text.charAt(i))];
        }
        drawText(g, text, (128 - width) / 2, y, cyan);
    }

    /**
     * drawChar changes the clip for each glyph, so the caller's clip is saved here and restored at
     * the end. Characters outside the table draw nothing but still move x by fontSpacing.
     */
    public static final void drawText(Graphics g, String text, int x, int y, boolean cyan) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int cx = x;
        for (int i = 0; i < text.length(); i++) {
            cx += drawChar(g, text.charAt(i), cx, y, cyan) + fontSpacing;
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Draws one glyph by clipping to an advance by fontHeight box at (x, y) and drawing the whole
     * font image shifted by the glyph's offsets, so that only that glyph lands in the box. Returns
     * the advance, or 0 for a character outside the table.
     */
    public static final int drawChar(Graphics g, char ch, int x, int y, boolean cyan) {
        int idx = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ!#%()*,-.:?@\\$©/".indexOf(ch);
        if (idx == -1) {
            return 0;
        }
        byte advance = fontAdvance[idx];
        g.setClip(x, y, advance, fontHeight);
        int drawX = x - fontOffsetX[idx];
        int drawY = y - fontOffsetY[idx];
        Image img = goldFont;
        if (cyan) {
            img = silverFont;
        }
        g.drawImage(img, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        return advance;
    }

    /**
     * The language file is probed by opening and closing it, and any Throwable counts as absent.
     * The first line of the chosen file gives the number of strings, as readLines requires.
     */
    public static final void loadStrings() {
        if (stringsLoaded) {
            return;
        }
        String resName = "/EN.txt";
        String langPath = "/L.txt";
        InputStream is = null;
        try {
            is = "".getClass().getResourceAsStream(langPath);
        } catch (Throwable th) {}
        if (is != null) {
            try {
                is.close();
            } catch (Throwable t) {}
            is = null;
        } else {
            langPath = resName;
        }
        // The strings are read from the language file when the probe above finds it, and from the
        // English file otherwise.
        strings = readLines(langPath);
        stringCount = strings.length;
        is = null;
        stringsLoaded = true;
    }

    /**
     * keepMenu requires at least 33 loaded strings, since the first 33 are copied into a new
     * array. stringsLoaded is cleared either way, so the next loadStrings rereads the whole file.
     */
    public static final void unloadStrings(boolean keepMenu) {
        String[] saved = null;
        if (keepMenu) {
            saved = new String[33];
            System.arraycopy(strings, 0, saved, 0, 33);
        }
        for (int i = 0; i < stringCount; i++) {
            strings[i] = null;
        }
        if (keepMenu) {
            strings = saved;
            saved = null;
            stringCount = 33;
        } else {
            strings = null;
            stringCount = 0;
        }
        stringsLoaded = false;
    }

    /**
     * Opens the store without creating it and reads record 1 in the exact field order saveSettings
     * writes. It returns false when the store is missing or reading fails, and fields read before
     * a failure keep their new values. The finally blocks close the stream and the store even
     * after the early return.
     */
    public static final boolean loadSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore("MetalSlug2", false);
            try {
                byte[] data = store.getRecord(1);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                try {
                    for (int i = 0; i < highScoreNames.length; i++) {
                        highScoreNames[i] = dis.readUTF();
                        highScores[i] = dis.readInt();
                    }
                    soundMode = dis.readByte();
                    soundOn = dis.readBoolean();
                    hardMode = dis.readBoolean();
                    savedContinues = dis.readByte();
                    savedLevel = dis.readByte();
                    savedScore = dis.readInt();
                    maxLevelReached = dis.readByte();
                    return true;
                } finally {
                    if (dis != null) {
                        dis.close();
                    }
                }
            } finally {
                if (store != null) {
                    store.closeRecordStore();
                }
            }
        } catch(IOException e) {} catch (RecordStoreFullException e) {}   
         catch(RecordStoreNotFoundException e) {} catch(RecordStoreException e) {}
        return false;
    }

    /**
     * Creates the store if needed. In a new store the first added record gets ID 1, which later
     * saves overwrite. Any exception is swallowed, so a failed save leaves the previous record.
     * Layout: five pairs of UTF name and int score, then a byte, two booleans, two bytes, an int
     * and a byte.
     */
    public static final void saveSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore("MetalSlug2", true);
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                for (int i = 0; i < highScoreNames.length; i++) {
                    dos.writeUTF(highScoreNames[i]);
                    dos.writeInt(highScores[i]);
                }
                dos.writeByte(soundMode);
                dos.writeBoolean(soundOn);
                dos.writeBoolean(hardMode);
                dos.writeByte(savedContinues);
                dos.writeByte(savedLevel);
                dos.writeInt(savedScore);
                dos.writeByte(maxLevelReached);
                dos.flush();
                byte[] data = bos.toByteArray();
                dos.close();
                dos = null;
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
                data = null;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {}
    }

    /**
     * IOException is caught for the whole load, so a failure leaves every image from that point on
     * null.
     */
    private static final void loadImages() {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream("/m4.bin".getClass().getResourceAsStream("/m4.bin"));
            try {
                // A leading short in the resource is skipped; three length-prefixed images follow,
                // in the order scroll arrows, HUD, icon.
                dis.readShort();
                int len = dis.readInt();
                byte[] buf = new byte[len];
                for (int i = 0; i < len; i++) {
                    buf[i] = dis.readByte();
                }
                arrowImage = Image.createImage(buf, 0, buf.length);
                // The arrow image size is stored as a byte, so widths or heights above 127 wrap
                // to negative values.
                arrowWidth = (byte)arrowImage.getWidth();
                arrowHeight = (byte)arrowImage.getHeight();
                buf = null;
                len = dis.readInt();
                buf = new byte[len];
                for (int i = 0; i < len; i++) {
                    buf[i] = dis.readByte();
                }
                hudImage = Image.createImage(buf, 0, buf.length);
                buf = null;
                len = dis.readInt();
                buf = new byte[len];
                for (int i = 0; i < len; i++) {
                    buf[i] = dis.readByte();
                }
                iconImage = Image.createImage(buf, 0, buf.length);
                buf = null;
                dis.close();
                dis = null;
                // Resetting the cursor makes loadSpriteSet read the record count of the new
                // stream. Sets 0 to 3 are read in ascending order into slots 26, 14, 25 and 18,
                // and the three sprites are then built from slots 26, 18 and 25.
                recordsRead = 0;
                recordCount = -1;
                dis = new DataInputStream("/static.bin".getClass().getResourceAsStream("/static.bin"));
                loadSpriteSet(26, 0, false, dis);
                loadSpriteSet(14, 1, false, dis);
                loadSpriteSet(25, 2, false, dis);
                loadSpriteSet(18, 3, false, dis);
                dis.close();
                dis = null;
                hudIcons = new AnimatedSprite(26);
                floatingScore = new AnimatedSprite(18);
                spriteSetB = new AnimatedSprite(25);
            } finally {
                if (dis != null) {
                    dis.close();
                }
            }
        } catch(IOException e) {}
    }

    /**
     * Each set is an image block followed by a frame block. An index past the header count returns
     * without reading. The frame block's length L gives (L - 1) / 2 shorts after one skipped
     * short, so L = 9 gives 4. The load flag is passed straight to register.
     */
    public static final void loadSpriteSet(int slot, int index, boolean load, DataInputStream dis) throws IOException {
        int dataLen = 0;
        byte[] data = null;
        int idx = index * 2;
        int recordSize = 0;
        // The record-count header is read only at the start of the stream, when index is 0 or the
        // count was reset to -1 by a loader. Later calls reuse it, so calls must use ascending
        // indexes on the same stream.
        if (idx == 0 || recordCount == -1) {
            recordCount = dis.readShort();
        }
        if (idx > recordCount) {
            return;
        }
        // Records between the last one read and the requested one are skipped by their length
        // prefix. recordsRead counts in steps of two, matching idx = index * 2.
        if (idx > recordsRead) {
            for (int j = recordsRead; j < idx; j++) {
                recordSize = dis.readInt();
                dis.skip(recordSize);
            }
        }
        dataLen = dis.readInt();
        data = new byte[dataLen];
        for (int j = 0; j < dataLen; j++) {
            data[j] = dis.readByte();
        }
        recordSize = dis.readInt();
        dis.readShort();
        recordSize--;
        int pointCount = recordSize / 2;
        short[] frameData = new short[pointCount];
        for (int j = 0; j < pointCount; j++) {
            frameData[j] = dis.readShort();
        }
        AnimatedSprite.register(slot, Image.createImage(data, 0, data.length), frameData, load);
        data = null;
        // Points the cursor at the next set, so an immediately following call with index + 1 reads
        // without skipping.
        recordsRead = idx + 2;
    }

    /**
     * The first line must be the number of lines that follow. Each byte becomes one char, a
     * carriage return is dropped, and a line feed ends the line, so the last counted line needs
     * its line feed. If the data ends early, the end-of-file exception is caught and the array is
     * returned with null entries, or null when the count line was never read.
     */
    private static final String[] readLines(String resPath) {
        String[] buf = null;
        int totalLines = -1;
        int lineIdx = 0;
        StringBuffer line = new StringBuffer();
        int ch = 0;
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(resPath.getClass().getResourceAsStream(resPath));
            try {
                while (lineIdx != totalLines) {
                    boolean lineEnd = false;
                    line.setLength(0);
                    while (!lineEnd) {
                        ch = dis.readByte() & 255;
                        switch(ch) {
                            case 10: lineEnd = true; break;
                            case 13: break;
                            default:
                                line.append((char)ch);
                        }
                    }
                    if (totalLines == -1) {
                        totalLines = Integer.parseInt(line.toString().trim());
                        buf = new String[totalLines];
                        continue;
                    }
                    buf[lineIdx++] = line.toString();
                }
            } finally {
                if (dis != null) {
                    dis.close();
                }
            }
        } catch (IOException e) {}
        return buf;
    }

    /**
     * Without a palette the image is created from its resource path. With one, the .img data
     * starts with the total length and the header size as ints, and the palette file starts with
     * its length. Any IOException makes the method return null.
     */
    public static final Image loadImage(String imagePath, String palettePath) {
        Image img = null;
        DataInputStream dis = null;
        try {
            if (palettePath == null) {
                img = Image.createImage(imagePath);
            } else {
                dis = new DataInputStream(imagePath.getClass().getResourceAsStream(imagePath));
                try {
                    byte[] imageData = new byte[dis.readInt()];
                    int headerSize = dis.readInt();
                    dis.readFully(imageData);
                    dis.close();
                    dis = null;
                    dis = new DataInputStream(imagePath.getClass().getResourceAsStream(palettePath));
                    byte[] paletteData = new byte[dis.readInt()];
                    dis.readFully(paletteData);
                    dis.close();
                    dis = null;
                    byte[] combined = new byte[imageData.length + paletteData.length];
                    // The combined image is the first headerSize bytes of the .img data, then
                    // all of the palette data, then the rest of the .img data. Example: 100 image
                    // bytes with a 40-byte header and 30 palette bytes give 130 bytes laid out 40
                    // + 30 + 60.
                    System.arraycopy(imageData, 0, combined, 0, headerSize);
                    System.arraycopy(paletteData, 0, combined, headerSize, paletteData.length);
                    System.arraycopy(imageData, headerSize, combined, headerSize + paletteData.length, imageData.length - headerSize);
                    imageData = null;
                    paletteData = null;
                    img = Image.createImage(combined, 0, combined.length);
                    combined = null;
                } finally {
                    if (dis != null) {
                        dis.close();
                    }
                }
            }
        } catch (IOException e) {}
        return img;
    }

    /**
     * Reads up to seven categories in order. A category starts with a flag line; a flag of 0, or a
     * line with several values in that position, leaves the category's lists null and moves to the
     * next category. A nonzero flag is followed by seven comma lists: ids, x values, y values,
     * delays, counts, starts and ends. Example: lines "0", then "1" and seven lists, fill category
     * 1 and leave category 0 empty.
     */
    private static final void loadWaves() {
        String[] lines = readLines("/waves.txt");
        int totalLines = lines.length;
        int lineType = 0;
        byte category = 0;
        waveFlags = new byte[7];
        waveIds = new short[7][];
        waveXs = new byte[7][];
        waveYs = new byte[7][];
        waveDelays = new byte[7][];
        waveCounts = new byte[7][];
        waveStarts = new int[7][];
        waveEnds = new int[7][];
        for (int i = 0; i < totalLines; i++) {
            Vector values = splitString(lines[i], ',');
            int valueCount = values.size();
            // Empty lines give no values and are skipped in every position.
            if (valueCount == 0) continue;
            switch(lineType) {
                case 0:
                    if (valueCount == 1) {
                        waveFlags[category] = Byte.parseByte(((String)values.elementAt(0)).trim());
                    }
                    if (waveFlags[category] == 0) {
                        category++; break;
                    }
                    lineType = 1;
                    break;
                case 1:
                    waveIds[category] = new short[valueCount];
                    for (int j = 0; j < valueCount; j++) {
                        waveIds[category][j] = Short.parseShort(((String)values.elementAt(j)).trim());
                    }
                    lineType = 2;
                    break;
                case 2:
                    waveXs[category] = new byte[valueCount];
                    for (int j = 0; j < valueCount; j++) {
                        waveXs[category][j] = Byte.parseByte(((String)values.elementAt(j)).trim());
                    }
                    lineType = 3;
                    break;
                case 3:
                    waveYs[category] = new byte[valueCount];
                    for (int j = 0; j < valueCount; j++) {
                        waveYs[category][j] = Byte.parseByte(((String)values.elementAt(j)).trim());
                    }
                    lineType = 4;
                    break;
                case 4:
                    waveDelays[category] = new byte[valueCount];
                    for (int j = 0; j < valueCount; j++) {
                        waveDelays[category][j] = Byte.parseByte(((String)values.elementAt(j)).trim());
                    }
                    lineType = 5;
                    break;
                case 5:
                    waveCounts[category] = new byte[valueCount];
                    for (int j = 0; j < valueCount; j++) {
                        waveCounts[category][j] = Byte.parseByte(((String)values.elementAt(j)).trim());
                    }
                    lineType = 6;
                    break;
                case 6:
                    waveStarts[category] = new int[valueCount];
                    for (int j = 0; j < valueCount; j++) {
                        waveStarts[category][j] = Integer.parseInt(((String)values.elementAt(j)).trim());
                    }
                    lineType = 7;
                    break;
                case 7:
                    waveEnds[category] = new int[valueCount];
                    for (int j = 0; j < valueCount; j++) {
                        waveEnds[category][j] = Integer.parseInt(((String)values.elementAt(j)).trim());
                    }
                    lineType = 0;
                    category++;
            }
        }
        lines = null;
    }
}
