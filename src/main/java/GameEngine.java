import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * All state is static, so only one game exists at a time; creating an instance clears whatever the
 * previous one left loaded.
 */
public final class GameEngine {
    private static final Random random = new Random();
    private static int timer;
    private static int spawnTimer;
    private static int playerAnchorX;
    private static int animTick;
    private static int cameraShake;
    private static int shakeTimer;
    private static byte tileset;
    private static int playerAnchorY;
    private static int levelLength;
    private static int maxScrollY;
    private static int mapWidth;
    private static int mapHeight;
    private static int bgOffset;
    private static int maxScrollX;
    private static int bgScroll;
    private static byte stageType;
    private static int vehicle;
    private static int deathTimer;
    private static int flashTimer;
    private static int bossState;
    private static int bossTimer;
    private static int bossHealth;
    private static Image hudImage;
    private static int hudWidth;
    private static int hudHeight;
    private static Image backgroundImage;
    private static int backgroundWidth;
    private static int backgroundHeight;
    /**
     * Three header bytes, then one byte per tile, row by row.
     */
    private static byte[] mapData;
    private static byte objectCount;
    private static int[] enemyX;
    private static int[] enemyY;
    private static short[] enemyTypes;
    private static boolean[] enemyActive;
    private static int enemyTotal;
    private static short[] itemTypes;
    private static int[] itemX;
    private static int[] itemY;
    private static boolean[] itemActive;
    private static AnimatedSprite player;
    private static AnimatedSprite turret;
    private static AnimatedSprite bulletSprite;
    private static AnimatedSprite grenadeSprite;
    private static AnimatedSprite[] enemies;
    private static AnimatedSprite[] effects;
    private static AnimatedSprite[] projectiles;
    private static AnimatedSprite[] explosions;
    private static int hitCount;
    private static int killCount;
    private static int comboTimer;
    private static int backgroundY;
    /**
     * Shared by primary fire and bombs.
     */
    private static int lastFireTime;
    private static int weapon;
    private static byte weaponLevel;
    private static int rescuedCount = 0;
    private static int score;
    private static int ammo;
    private static int ammoMax;
    private static int bombs;
    private static Image iconImage;
    private static boolean paused = false;
    private static boolean levelLoaded = false;
    private static boolean bossActive = false;
    private static boolean bombsChanged = false;
    private static boolean levelComplete = false;
    private static int waveIndex;
    private static int waveTimer;
    private static int spawnX;
    private static int spawnY;
    private static int spawnCount;
    private static int spawnDelay;
    private static int cameraX;
    private static int cameraY;
    public static int gameState;
    private static int stateTimer;
    private static int pendingAction;
    private static int deathCount;
    private static int moveSpeed;
    /**
     * Scroll position at the last rightward step, used to shift enemies and items only on real
     * progress.
     */
    private static int lastScrollX;
    private static int hostagesRescued;
    private static byte bonusItems;
    private static boolean victory;
    public static int finalScore;
    private static int displayedScore;
    private static int scoreTimer;
    private static boolean scrollLocked = false;
    private static int mapRow;
    private static byte messageId;
    /**
     * Range 0 to 4; only the tank reads it.
     */
    private static int turretDirection;
    private static byte levelIndex;
    private static byte areaIndex;
    private static byte checkpoint;
    private static int checkpointX;
    private static byte musicId;
    private static boolean bossWarning;
    private static boolean gameOver;
    private static boolean[] triggers;
    private static int scrollMode;
    private static byte introStep;
    private static int[] checkpoints;
    private static int triggerCount;
    private static byte flashCount = 0;
    private static boolean blink = false;
    private static long blinkTime;
    private static String[] menuLabels;
    private static byte menuSelection = 0;
    private static byte menuCount;
    private static byte[] menuItems;
    private static long startTime;
    private static boolean timeUp;
    private static boolean loading = false;
    private static int timeLeft;
    private static int bossPhase;
    private static int bossAttackTimer;
    private static int bossTargetX;
    private static int bossTargetY;
    private static int bossSpeed;
    private static int truckX;
    private static int truckY;
    private static int truckHealth;
    private static int helicopterX;
    private static int helicopterY;
    private static int helicopterHealth;
    private static int helicopterTimer;
    private static int explosionX;
    private static int explosionY;
    private static int explosionTimer;
    private static int bonusTimer;
    private static byte resultStep;
    private static long resultTime;
    public static String statusText = "";
    /**
     * Fourteen level files in A/B pairs, seven pairs.
     */
    private static final String[] LEVEL_FILES = {"/trainingA.dat", "/trainingB.dat", "/jungleA.dat", "/jungleB.dat",
            "/undergroundA.dat", "/undergroundB.dat", "/hideoutA.dat", "/hideoutB.dat", "/villageA.dat",
            "/villageB.dat", "/caveA.dat", "/caveB.dat", "/controlroomA.dat", "/controlroomB.dat"};

    public GameEngine() {
        releaseResources();
    }

    /**
     * Loop bounds 15, 10, 16 and 8 must equal the lengths the sprite arrays were created with, and
     * every slot must hold a sprite, since each element is released without a null check.
     */
    public static final void releaseResources() {
        enemyX = null;
        enemyY = null;
        enemyTypes = null;
        enemyActive = null;
        itemTypes = null;
        itemX = null;
        itemY = null;
        itemActive = null;
        triggers = null;
        menuLabels = null;
        menuItems = null;
        hudImage = null;
        backgroundImage = null;
        iconImage = null;
        mapData = null;
        checkpoints = null;
        if (player != null) {
            player.release();
            player = null;
        }
        if (turret != null) {
            turret.release();
            turret = null;
        }
        if (bulletSprite != null) {
            bulletSprite.release();
            bulletSprite = null;
        }
        if (grenadeSprite != null) {
            grenadeSprite.release();
            grenadeSprite = null;
        }
        if (enemies != null) {
            for (int index = 0; index < 15; index++) {
                enemies[index].release();
            }
            enemies = null;
        }
        if (effects != null) {
            for (int index = 0; index < 10; index++) {
                effects[index].release();
            }
            effects = null;
        }
        if (projectiles != null) {
            for (int index = 0; index < 16; index++) {
                projectiles[index].release();
            }
            projectiles = null;
        }
        if (explosions != null) {
            for (int index = 0; index < 8; index++) {
                explosions[index].release();
            }
            explosions = null;
        }
        // Frame sets are freed by id; an id that loadSprites starts filling needs a matching call
        // here.
        AnimatedSprite.freeFrames(0);
        AnimatedSprite.freeFrames(1);
        AnimatedSprite.freeFrames(2);
        AnimatedSprite.freeFrames(3);
        AnimatedSprite.freeFrames(4);
        AnimatedSprite.freeFrames(5);
        AnimatedSprite.freeFrames(15);
        AnimatedSprite.freeFrames(16);
        AnimatedSprite.freeFrames(6);
        AnimatedSprite.freeFrames(7);
        AnimatedSprite.freeFrames(17);
        AnimatedSprite.freeFrames(8);
        AnimatedSprite.freeFrames(9);
        AnimatedSprite.freeFrames(10);
        AnimatedSprite.freeFrames(13);
        AnimatedSprite.freeFrames(12);
        AnimatedSprite.freeFrames(27);
        AnimatedSprite.freeFrames(28);
        AnimatedSprite.freeFrames(29);
        AnimatedSprite.freeFrames(30);
    }

    private static final void loadBackground() {
        // Only tilesets 0 and 1 pick an image here; tileset must be one of them before the size
        // reads below.
        if (tileset == 0) {
            backgroundImage = GameCanvas.loadImage("/bj.png", null);
        } else if (tileset == 1) {
            backgroundImage = GameCanvas.loadImage("/bu.png", null);
        }
        backgroundWidth = backgroundImage.getWidth();
        backgroundHeight = backgroundImage.getHeight();
        // The base position uses a 128-pixel height: a 60-pixel image gives 128 - 60 - 24 + 4 =
        // 48. updatePlayer resets backgroundY to this same expression when vertical scroll hits
        // maxScrollY, so the two must change together.
        backgroundY = 128 - backgroundHeight - 24 + 4;
    }

    // Loads the sprite frame sets needed by the current loading step.
    private static final void loadSprites() {
        DataInputStream stream = null;
        try {
            // The loaded-frame counter and current set are reset on every call, so each loading
            // step counts on its own.
            GameCanvas.loadedFrames = 0;
            GameCanvas.currentFrameSet = -1;
            // Each loadStep opens one resource file and takes numbered frame sets from it; the
            // first argument is the id that releaseResources frees.
            if (GameCanvas.loadStep == 6) {
                if (vehicle == 0) {
                    stream = new DataInputStream("".getClass().getResourceAsStream("/marco.bin"));
                    GameCanvas.loadFrameSet(0, 0, true, stream);
                    GameCanvas.loadFrameSet(1, 1, true, stream);
                    GameCanvas.loadFrameSet(2, 2, false, stream);
                    // Bullet and grenade sprites are made only on foot; updatePlayer touches them
                    // only when vehicle is 0.
                    bulletSprite = new AnimatedSprite(1);
                    grenadeSprite = new AnimatedSprite(2);
                } else if (vehicle == 1) {
                    stream = new DataInputStream("".getClass().getResourceAsStream("/tank.bin"));
                    GameCanvas.loadFrameSet(3, 0, false, stream);
                    GameCanvas.loadFrameSet(4, 1, false, stream);
                    GameCanvas.loadFrameSet(5, 2, false, stream);
                }
            }
            if (GameCanvas.loadStep == 7) {
                stream = new DataInputStream("".getClass().getResourceAsStream("/s.bin"));
                // Set 6 is shared: it loads if any of these enemy variants or enemy 7 is in the
                // level.
                if (levelUsesEnemy(0, 0) || levelUsesEnemy(0, 1) || levelUsesEnemy(0, 2) || levelUsesEnemy(0, 3)
                        || levelUsesEnemy(7, 0)) {
                    GameCanvas.loadFrameSet(6, 0, true, stream);
                }
            }
            if (GameCanvas.loadStep == 7) {
                stream = new DataInputStream("".getClass().getResourceAsStream("/e1.bin"));
                if (levelUsesEnemy(1, 0)) {
                    GameCanvas.loadFrameSet(7, 0, false, stream);
                }
                if (levelUsesEnemy(3, 0)) {
                    GameCanvas.loadFrameSet(9, 1, false, stream);
                    GameCanvas.loadFrameSet(10, 2, false, stream);
                }
            }
            if (GameCanvas.loadStep == 9) {
                stream = new DataInputStream("".getClass().getResourceAsStream("/e2.bin"));
                if (levelUsesEnemy(7, 0)) {
                    GameCanvas.loadFrameSet(12, 1, false, stream);
                }
                if (levelUsesEnemy(6, 0)) {
                    GameCanvas.loadFrameSet(13, 2, true, stream);
                }
            }
            if (GameCanvas.loadStep == 10) {
                stream = new DataInputStream("".getClass().getResourceAsStream("/e3.bin"));
                if (levelUsesEnemy(8, 0)) {
                    GameCanvas.loadFrameSet(27, 0, false, stream);
                }
                if (levelUsesEnemy(9, 0)) {
                    GameCanvas.loadFrameSet(28, 1, false, stream);
                }
                // Set 30 depends on the level number, not on the enemy list.
                if (GameCanvas.level == 7) {
                    GameCanvas.loadFrameSet(30, 2, false, stream);
                }
            }
            if (GameCanvas.loadStep == 11) {
                stream = new DataInputStream("".getClass().getResourceAsStream("/m1.bin"));
                GameCanvas.loadFrameSet(15, 0, false, stream);
                GameCanvas.loadFrameSet(16, 1, false, stream);
                GameCanvas.loadFrameSet(8, 2, false, stream);
            }
            if (GameCanvas.loadStep == 12) {
                stream = new DataInputStream("".getClass().getResourceAsStream("/m2.bin"));
                GameCanvas.loadFrameSet(17, 0, false, stream);
            }
        } catch (IOException ignored) {
            // a failed read leaves the remaining frame sets unloaded
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {}
        }
    }

    private static final void handleInput() {
        switch (gameState) {
            case 1:
                // Every key read here is cleared once acted on, so a held key moves the selection
                // or picks an item only once.
                if (!GameCanvas.keySoftLeft && !GameCanvas.keySoftRight && !GameCanvas.keyFire) {
                    if (!GameCanvas.keyUp && !GameCanvas.keyNum2) {
                        if (!GameCanvas.keyDown && !GameCanvas.keyNum8) {
                            break;
                        }
                        GameCanvas.keyDown = false;
                        GameCanvas.keyNum8 = false;
                        // Selection wraps at both ends of menuItems.
                        menuSelection++;
                        if (menuSelection > menuItems.length - 1) {
                            menuSelection = 0;
                        }
                        break;
                    }
                    GameCanvas.keyUp = false;
                    GameCanvas.keyNum2 = false;
                    menuSelection--;
                    if (menuSelection < 0) {
                        menuSelection = (byte) (menuItems.length - 1);
                    }
                    break;
                }
                GameCanvas.keySoftRight = false;
                GameCanvas.keySoftLeft = false;
                GameCanvas.keyFire = false;
                switch (menuItems[menuSelection]) {
                    case 2:
                        // Item 2 returns to play; music resumes only when soundMode is 1.
                        gameState = 0;
                        if (GameCanvas.soundMode == 1) {
                            SoundManager.play(0);
                        }
                        return;
                    case 3:
                        // cycle through the three sound settings
                        switch (GameCanvas.soundMode) {
                            case 0:
                                GameCanvas.soundMode = 1;
                                break;
                            case 1:
                                GameCanvas.soundMode = 2;
                                break;
                            case 2:
                                GameCanvas.soundMode = 0;
                                break;
                            default:
                                break;
                        }
                        // The new sound setting is saved on every change.
                        GameCanvas.saveState();
                        return;
                    case 5:
                        GameCanvas.exitGame();
                        return;
                    default:
                        return;
                }
            case 2:
                // Input is taken only once resultStep reaches 7. Score 12000 with 3 hostages and 1
                // bonus item gives 12000 + 3000 + 5000 = 20000.
                if (resultStep == 7 && GameCanvas.keyAny) {
                    GameCanvas.keyFire = false;
                    GameCanvas.keyAny = false;
                    finalScore = score + 1000 * hostagesRescued + 5000 * bonusItems;
                    // Level 7 and above ends the game as completed; below that, negative lives end
                    // it and anything else continues.
                    if (GameCanvas.level >= 7) {
                        GameCanvas.gameCompleted = true;
                        GameCanvas.endGame();
                        break;
                    }
                    if (GameCanvas.lives < 0) {
                        finalScore = score + 1000 * hostagesRescued + 5000 * bonusItems;
                        GameCanvas.endGame();
                        break;
                    }
                    GameCanvas.continueGame();
                }
                break;
            case 5:
                if (!GameCanvas.keySoftLeft && !GameCanvas.keySoftRight) {
                    // Soft keys go forward; back ends the game.
                    if (GameCanvas.keyBack) {
                        GameCanvas.keyBack = false;
                        GameCanvas.endGame();
                    }
                    break;
                }
                GameCanvas.keySoftLeft = false;
                GameCanvas.keySoftRight = false;
                proceedFromBriefing();
                break;
            case 8:
                if (!GameCanvas.keySoftLeft && !GameCanvas.keySoftRight) {
                    if (GameCanvas.keyBack) {
                        GameCanvas.keyBack = false;
                        GameCanvas.endGame();
                    }
                    break;
                }
                GameCanvas.keySoftLeft = false;
                GameCanvas.keySoftRight = false;
                proceedFromResults();
                break;
            // State 9 ignores all input.
            case 9:
                break;
            default:
                // a soft key pauses the game and opens the menu
                if (GameCanvas.keySoftLeft || GameCanvas.keySoftRight) {
                    GameCanvas.keySoftLeft = false;
                    GameCanvas.keySoftRight = false;
                    SoundManager.stop();
                    // Lives, level and score are recorded unless saving is disabled. Pausing still
                    // falls through to the controls and updatePlayer for this frame.
                    if (!GameCanvas.saveDisabled) {
                        GameCanvas.savedLives = GameCanvas.lives;
                        GameCanvas.savedLevel = GameCanvas.level;
                        GameCanvas.savedScore = score;
                        GameCanvas.saveState();
                    }
                    gameState = 1;
                    menuSelection = 0;
                }
                // Turret directions, as the speeds below show: 0 up, 1 up-right, 2 right, 3 left,
                // 4 up-left. Key 1 turns through 2, 1, 0, 4, 3 and key 3 turns back; at 3 or 2 the
                // key that would go further does nothing.
                if (vehicle == 1) {
                    if (GameCanvas.keyNum1) {
                        switch (turretDirection) {
                            case 0:
                                turretDirection = 4;
                                break;
                            case 1:
                                turretDirection = 0;
                                break;
                            case 2:
                                turretDirection = 1;
                                break;
                            case 4:
                                turretDirection = 3;
                                break;
                            default:
                                break;
                        }
                    } else if (GameCanvas.keyNum3) {
                        switch (turretDirection) {
                            case 0:
                                turretDirection = 1;
                                break;
                            case 1:
                                turretDirection = 2;
                                break;
                            case 3:
                                turretDirection = 4;
                                break;
                            case 4:
                                turretDirection = 0;
                                break;
                            default:
                                break;
                        }
                    } else if (GameCanvas.keyFire) {
                        turret.playAnimation(0, GameTables.turretFireFrames, GameTables.turretFireFrames.length, false);
                        int shotY = player.getDrawY();
                        int shotX = player.getDrawX();
                        // Turret frames step by two per direction: direction 0 shows frame 2,
                        // direction 4 shows frame 10.
                        turret.frame = turretDirection * 2 + 2;
                        int speedX = 0;
                        int speedY = 0;
                        // The spawn point is moved toward the barrel for each direction. Each axis
                        // speed is 1000, -1000 or 0, so diagonal shots move at the same per-axis
                        // rate as straight ones.
                        switch (turretDirection) {
                            case 0:
                                shotX += turret.getFrameWidth() / 4;
                                speedY = -1000;
                                break;
                            case 1:
                                shotX += turret.getFrameWidth() * 3 / 2;
                                shotY += turret.getFrameHeight() / 2;
                                speedX = 1000;
                                speedY = -1000;
                                break;
                            case 2:
                                shotX += turret.getFrameWidth() * 3 / 2;
                                shotY += turret.getFrameHeight() * 3 / 2;
                                speedX = 1000;
                                break;
                            case 3:
                                shotX -= turret.getFrameWidth() * 1 / 4;
                                shotY += turret.getFrameHeight() * 3 / 2;
                                speedX = -1000;
                                break;
                            case 4:
                                shotX -= turret.getFrameWidth() * 1 / 2;
                                shotY += turret.getFrameHeight() * 3 / 4;
                                speedX = -1000;
                                speedY = -1000;
                                break;
                            default:
                                break;
                        }
                        spawnProjectile(weapon, shotX, shotY, speedX, speedY, true);
                    }
                }
                updatePlayer();
                break;
        }
    }

    private static void updatePlayer() {
        // While an action is pending the player takes no input at all.
        if (pendingAction != -1) {
            return;
        }
        if (GameCanvas.keyNum2) {
            GameCanvas.keyNum2 = false;
            // tryStandUp always runs first; the jump starts only if it succeeds and the player is
            // not already jumping.
            if (tryStandUp() && player.jumpState == 0) {
                player.jumpState = 1;
            }
        }
        if (GameCanvas.keyNum8 && vehicle == 0) {
            GameCanvas.keyNum8 = false;
            if (player.crouching) {
                tryStandUp();
            } else {
                player.crouching = true;
            }
        }
        boolean moved = true;
        if (GameCanvas.keyLeft) {
            if (isMovementBlocked()) {
                return;
            }
            if (vehicle == 0) {
                // Turning left moves posX back by half a frame width, skipped when that would
                // reach or pass screen x 0.
                if (!player.facingLeft && player.posX > player.getFrameWidth() / 2) {
                    player.posX -= player.getFrameWidth() / 2;
                    player.setX(player.posX);
                }
                player.facingLeft = true;
            }
            moved = tryMove(true);
            if (moved) {
                int newX = player.posX - moveSpeed;
                // Walking left never scrolls the map; the player stops at screen x 0.
                if (newX >= 0) {
                    player.posX = newX;
                }
            }
            if (!moved) {
                int offset = getLandingOffset(player);
                // When the move is blocked, a solid tile under the feet ends any jump and snaps
                // the sprite onto it.
                if (offset != -1) {
                    player.setY(player.posY - offset);
                    player.jumpState = 0;
                    player.velocityY = 0;
                    player.grounded = true;
                    player.animation = -1;
                    player.frame = GameTables.idleFrames[vehicle];
                }
            }
        }
        if (GameCanvas.keyRight) {
            if (isMovementBlocked()) {
                return;
            }
            player.facingLeft = false;
            moved = tryMove(false);
            // In scroll modes -1 and -2 the map advances while the player is at or left of the
            // anchor, or once scrolling is at its maximum, where the clamp below turns the excess
            // into player movement.
            if (moved && (scrollMode == -1 || scrollMode == -2)) {
                if (player.posX <= playerAnchorX || GameCanvas.scrollX >= maxScrollX) {
                    if (player.crouching) {
                        GameCanvas.scrollX += moveSpeed;
                    } else {
                        GameCanvas.scrollX += moveSpeed;
                    }
                }
                // Enemies and items shift only when scrollX actually grew since the last step.
                if (GameCanvas.scrollX > lastScrollX) {
                    scrollEnemies();
                    scrollItems();
                }
                lastScrollX = GameCanvas.scrollX;
            }
            if (!moved) {
                int offset = getLandingOffset(player);
                if (offset != -1) {
                    player.setY(player.posY - offset);
                    player.jumpState = 0;
                    player.velocityY = 0;
                    player.grounded = true;
                    player.animation = -1;
                    player.frame = GameTables.idleFrames[vehicle];
                }
            }
        }
        // keep the player at the anchor row by scrolling the map vertically
        int shift = 0;
        if (player.posY < playerAnchorY) {
            shift = -(playerAnchorY - player.posY);
            player.setY(playerAnchorY);
            GameCanvas.scrollY += shift;
            backgroundY -= shift;
            scrollEnemies();
            scrollItems();
        } else if (player.posY > playerAnchorY && GameCanvas.scrollY < maxScrollY && !scrollLocked) {
            shift = player.posY - playerAnchorY;
            player.setY(playerAnchorY);
            GameCanvas.scrollY += shift;
            backgroundY -= shift;
            if (GameCanvas.scrollY > maxScrollY) {
                GameCanvas.scrollY = maxScrollY;
                // backgroundY goes back to its base so the background stays aligned when the
                // scroll is clamped.
                backgroundY = 128 - backgroundHeight - 24 + 4;
            }
            scrollEnemies();
            scrollItems();
        }
        if (GameCanvas.scrollY > maxScrollY) {
            GameCanvas.scrollY = maxScrollY;
        }
        if (shift != 0) {
            // Projectiles get the same shift so they keep their map position; 16 must match the
            // projectiles array length.
            int index = 16;
            while (index != 0) {
                AnimatedSprite projectile = projectiles[--index];
                projectile.setY(projectile.posY - shift);
            }
        }
        if (player.facingLeft && GameCanvas.keyLeft && scrollMode != -1) {}
        if (!player.facingLeft && GameCanvas.keyRight) {
            if (scrollMode != -1) {
                if (moved) {
                    player.setX(player.posX + moveSpeed);
                }
            } else if (GameCanvas.scrollX < maxScrollX) {
                if (player.posX > playerAnchorX) {
                    GameCanvas.scrollX += moveSpeed;
                    player.setX(player.posX - moveSpeed);
                } else if (player.posX < playerAnchorX && moved) {
                    int gap = playerAnchorX - player.posX;
                    if (gap < moveSpeed) {
                        player.setX(player.posX - gap);
                        GameCanvas.scrollX += gap;
                    } else {
                        player.setX(player.posX + moveSpeed);
                        GameCanvas.scrollX -= moveSpeed;
                    }
                }
            }
            if (GameCanvas.scrollX >= maxScrollX) {
                // Scroll past the maximum turns into player movement: maxScrollX 500 and scrollX
                // 503 leave the map at 500 and move the player 3 pixels right, then the player is
                // held inside the 128-pixel screen width.
                int overflow = GameCanvas.scrollX - maxScrollX;
                GameCanvas.scrollX = maxScrollX;
                player.setX(player.posX + overflow);
                if (player.posX > 128 - player.getWidth()) {
                    player.setX(128 - player.getWidth());
                }
            } else if (player.posX > 128 - player.getWidth()) {
                if (scrollMode == -1) {
                    GameCanvas.scrollX -= 128 - player.getWidth() - player.posX;
                }
                player.setX(128 - player.getWidth());
            }
        }
        if (!GameCanvas.keyLeft && !GameCanvas.keyRight) {
            // With no direction key, a walk animation (id 8) is stopped and the idle frame, or
            // crouch frame 8, is shown.
            if (player.animation == -1) {
                if (player.crouching) {
                    player.frame = 8;
                } else {
                    player.frame = GameTables.idleFrames[vehicle];
                }
            } else if (player.animation == 8) {
                player.animation = -1;
                player.frame = GameTables.idleFrames[vehicle];
            }
        } else if (GameCanvas.keyLeft) {
            // Crawling alternates frames 8 and 19 and returns early, so melee, shooting and bombs
            // are skipped for that frame.
            if (player.crouching) {
                if (player.frame == 19) {
                    player.frame = 8;
                } else {
                    player.frame = 19;
                }
                return;
            }
            if (vehicle == 0) {
                if (player.animation != 8 && player.jumpState == 0) {
                    player.playAnimation(8, GameTables.walkFrames, GameTables.walkFrames.length, true);
                }
            } else if (vehicle == 1) {
                // Tank tread frames alternate 0 and 1 on each step in either direction.
                player.frame++;
                if (player.frame > 1) {
                    player.frame = 0;
                }
            }
        } else if (GameCanvas.keyRight) {
            if (player.crouching) {
                if (player.frame == 19) {
                    player.frame = 8;
                } else {
                    player.frame = 19;
                }
                return;
            }
            if (vehicle == 0) {
                if (player.animation != 8 && player.jumpState == 0) {
                    player.playAnimation(8, GameTables.walkFrames, GameTables.walkFrames.length, true);
                }
            } else if (vehicle == 1) {
                player.frame++;
                if (player.frame > 1) {
                    player.frame = 0;
                }
            }
        } else if (player.animation == -1 && pendingAction == -1) {
            player.frame = GameTables.idleFrames[vehicle];
        }
        // A melee target in reach takes priority: the melee animation plays and nothing is queued
        // this frame. Crouching skips the melee check.
        if ((GameCanvas.keyFire || GameCanvas.keyNum1 || GameCanvas.keyNum3) && vehicle == 0) {
            boolean meleeHit = false;
            if (!player.crouching) {
                if (findMeleeEnemy() != -1) {
                    player.playAnimation(5, GameTables.meleeFrames, GameTables.meleeFrames.length, false);
                    meleeHit = true;
                }
                if (findMeleeObject() != -1) {
                    player.playAnimation(5, GameTables.meleeFrames, GameTables.meleeFrames.length, false);
                    meleeHit = true;
                }
                if (meleeHit) {
                    return;
                }
            }
        }
        // A new burst starts only when the queue is empty; weapon 1 queues three shots, any other
        // weapon one.
        if (0 >= player.shotsQueued) {
            if (vehicle == 0 && GameCanvas.keyFire) {
                player.shotType = 1;
                player.shotsQueued = 1;
                if (weapon == 1) {
                    player.shotsQueued = 3;
                }
            } else if (vehicle == 0 && (GameCanvas.keyNum1 || GameCanvas.keyNum3) && tryStandUp()) {
                player.shotType = 2;
                player.shotsQueued = 1;
                if (weapon == 1) {
                    player.shotsQueued = 3;
                }
            }
        }
        // lastFireTime is shared by shots and bombs, so each of them delays the next. Queued shots
        // leave one per fireDelay[weapon] interval, not all at once.
        if (vehicle == 0 && player.shotsQueued != 0 && GameCanvas.frameTime > lastFireTime + GameTables.fireDelay[weapon]) {
            player.shotsQueued--;
            lastFireTime = GameCanvas.frameTime;
            player.animation = -1;
            int shotX = player.posX;
            int shotY = player.posY;
            int speedX = 0;
            int speedY = 0;
            if (player.shotType == 1) {
                bulletSprite.frame = 0;
                bulletSprite.facingLeft = player.facingLeft;
                // Bullets start 13 pixels below the sprite top; facing right they start three
                // quarters of a frame width in.
                shotY += 13;
                speedX = 1000;
                if (player.facingLeft) {
                    speedX = -speedX;
                } else {
                    shotX += player.getFrameWidth() * 3 / 4;
                }
                if (player.crouching) {
                    player.playAnimation(2, GameTables.crouchFireFrames, GameTables.crouchFireFrames.length, false);
                } else if (player.jumpState == 0) {
                    player.playAnimation(0, GameTables.standFireFrames, GameTables.standFireFrames.length, false);
                } else {
                    player.playAnimation(1, GameTables.jumpFireFrames, GameTables.jumpFireFrames.length, false);
                }
            } else if (player.shotType == 2) {
                // A throw always stands the player up.
                player.crouching = false;
                if (player.jumpState == 0) {
                    player.playAnimation(3, GameTables.throwFrames, GameTables.throwFrames.length, false);
                } else {
                    player.playAnimation(4, GameTables.jumpThrowFrames, GameTables.jumpThrowFrames.length, false);
                }
                grenadeSprite.frame = 0;
                player.resetAnimation();
                shotX += player.getFrameWidth() / 4;
                shotY -= grenadeSprite.getHeight() / 2;
                speedX = 0;
                speedY = -1000;
                if (player.facingLeft) {
                    shotX += 2 * player.getFrameWidth() / 3 - player.getFrameWidth() / 4;
                }
            }
            spawnProjectile(weapon, shotX, shotY, speedX, speedY, true);
        }
        if (GameCanvas.keySecondary) {
            if (vehicle == 0) {
                // Bombs wait fireDelay[4] on foot and fireDelay[5] in the tank. The timer restarts
                // even with no bombs left, but a bomb is spent only when one is there.
                if (tryStandUp() && GameCanvas.frameTime > lastFireTime + GameTables.fireDelay[4]) {
                    lastFireTime = GameCanvas.frameTime;
                    player.playAnimation(6, GameTables.bombFrames, GameTables.bombFrames.length, false);
                    int bombX;
                    int bombY;
                    int bombSpeedX;
                    if (player.facingLeft) {
                        bombX = player.posX + player.getWidth() / 2;
                        bombY = player.posY + player.getHeight() / 2;
                        bombSpeedX = -1000;
                    } else {
                        bombX = player.posX + player.getFrameWidth() / 2;
                        bombY = player.posY + player.getFrameHeight() / 3;
                        bombSpeedX = 1000;
                    }
                    int bombSpeedY = -1500;
                    if (bombs > 0) {
                        spawnProjectile(4, bombX, bombY, bombSpeedX, bombSpeedY, true);
                        bombs--;
                        bombsChanged = true;
                    }
                }
            } else if (vehicle == 1 && GameCanvas.frameTime > lastFireTime + GameTables.fireDelay[5]) {
                lastFireTime = GameCanvas.frameTime;
                if (bombs > 0) {
                    player.playAnimation(0, GameTables.cannonFrames, GameTables.cannonFrames.length, false);
                    spawnProjectile(5, player.posX + player.getFrameWidth(), player.posY + player.getFrameHeight() / 4, 500, -400, true);
                    bombs--;
                    bombsChanged = true;
                }
            }
            // Cleared so one press fires at most one bomb.
            GameCanvas.keySecondary = false;
        }
    }

    // Returns how far the sprite's feet sink into a solid tile, or -1 when both probes are free.
    private static final int getLandingOffset(AnimatedSprite sprite) {
        int footY = sprite.getBottom();
        int left = sprite.posX;
        int probeNear;
        int probeMiddle;
        if (!sprite.facingLeft) {
            // One probe sits a fifth of the width in from the left edge, the other at the centre;
            // facing left mirrors the first. For width 20 at posX 40 the probes are 44 and 50
            // facing right, 56 and 50 facing left.
            probeNear = left + sprite.getWidth() / 5;
            probeMiddle = left + sprite.getWidth() / 2;
        } else {
            probeNear = left + (sprite.getWidth() - sprite.getWidth() / 5);
            probeMiddle = left + (sprite.getWidth() - sprite.getWidth() / 2);
        }
        byte nearTile = getTile(probeNear, footY);
        byte middleTile = getTile(probeMiddle, footY);
        // mapData holds signed bytes, so stored values above 127 read as negative and also pass
        // the below-limit test as solid.
        if (nearTile != 0 && nearTile < GameTables.solidTileLimit[tileset]
                || middleTile != 0 && middleTile < GameTables.solidTileLimit[tileset]) {
            // The result is how many pixels the feet sit below the top of the tile row they touch,
            // counted in map pixels, and callers lift the sprite by exactly that much. With footY
            // 53 and scrollY 10, 63 % 12 gives 3, so the sprite rises 3 pixels onto the tile top;
            // 0 means already flush.
            return (footY + GameCanvas.scrollY) % 12;
        }
        return -1;
    }

    private static final boolean isSolidTile(int screenX, int screenY) {
        byte tile = getTile(screenX, screenY);
        if (tile != 0 && tile < GameTables.solidTileLimit[tileset]) {
            return true;
        }
        return false;
    }

    private static final boolean isPlatformTile(int screenX, int screenY) {
        // Points less than one tile above the top of the screen are read at the top screen line
        // instead.
        if (screenY < 0 && screenY > -12) {
            screenY = 0;
        }
        byte tile = getTile(screenX, screenY);
        // Platform tiles lie strictly between the two per-tileset bounds; both bounds are
        // excluded.
        if (tile != 0 && tile > GameTables.platformTileMin[tileset] && tile < GameTables.platformTileMax[tileset]) {
            return true;
        }
        return false;
    }

    // Map tiles are 12 pixels square; the map data has a 3-byte header.
    private static final byte getTile(int screenX, int screenY) {
        // Screen pixels plus scroll give map pixels. Integer division truncates toward zero, so
        // map pixels -11 to -1 still land in row or column 0 instead of being rejected.
        int column = (screenX + GameCanvas.scrollX) / 12;
        int row = (screenY + GameCanvas.scrollY) / 12;
        if (column >= 0 && column < mapWidth && row >= 0 && row < mapHeight) {
            // Tiles are stored row by row after a 3-byte header: column 5, row 2 on a 40-wide map
            // is byte 2 * 40 + 5 + 3 = 88. Anything off the map reads as 0, the empty tile, so map
            // edges act as open space.
            return mapData[row * mapWidth + column + 3];
        }
        return 0;
    }
}
