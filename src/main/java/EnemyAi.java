import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EnemyAi {

    private static final Random random = new Random();
    private static int groundLevel;
    private static int fallSpeed;
    private static int scrollX;
    private static byte backgroundType;
    private static int spawnCursor;
    private static int cameraMaxX;
    private static byte levelType;
    private static int mode;
    private static int spawnTimer;
    private static int coinCount;
    private static int jumpCount;
    private static int jumpHeight;
    private static Image hudImage;
    private static int tileCount;
    private static Image backdrop;
    private static int backdropWidth;
    private static int backdropHeight;
    private static int[] tileOffsets;
    private static boolean[] tileFlags;
    private static int[] tileIndices;
    private static AnimatedSprite player;
    private static AnimatedSprite companion;
    private static AnimatedSprite bulletSprite;
    private static AnimatedSprite grenadeSprite;
    private static AnimatedSprite[] enemies;
    private static AnimatedSprite[] bullets2;
    private static AnimatedSprite[] bullets;
    private static int gameTimer;
    private static int healthTimer;
    private static int bgTop;
    private static int comboLevel;
    private static int bonusPoints;
    private static Image bossImage;

    private static boolean paused2 = false;
    private static boolean hasBonusRow = false;
    private static int lineHeight;
    private static int comboCount;
    public static int state;
    private static int hitCooldown;

    private static int cutsceneId;
    private static int actionFlag;
    private static int animDelay;
    private static int bonusLevel;
    private static byte lives;
    private static boolean paused;
    public static int finalScore;
    private static byte bonusType;
    private static boolean bonusActive;
    private static int grabbedLedge;
    private static byte lastKey;

    /** Index of the next dialog trigger */
    private static byte bossPhase = 0;
    private static boolean loaded = false;
    private static long messageExpiry;

    /** Wrapped dialog lines for on-screen messages */
    private static String[] messageLines;

    /** Index of the currently selected menu item */
    private static byte menuCursor = 0;
    private static byte menuTitle;

    /** Menu item string indices */
    private static byte[] menuItems;
    private static long stateDeadline;
    private static boolean endingFlag;
    private static int activeCount;
    private static int clipStartY;
    private static int animFrame;
    private static int cameraMode;
    private static int stageTimer;
    private static byte hintIndex;
    private static long frameNanos;
    public static String statusText = "";

    private static final void updateEnemies2() {
        // Counts down from 15, so enemies must hold at least 15 sprites. velocityY is used only as
        // a kind code selecting the behaviour below. velocityX is added to bottomY (vertical
        // motion) and speed to rightX (horizontal motion).
        for (int ei = 15; ei != 0; ) {
            AnimatedSprite enemy = enemies[--ei];

            if (enemy.enabled) {
                // Positions are kept in hundredths of a pixel; dividing by 100 gives screen
                // pixels.
                int x = enemy.posX / 100;
                int y = enemy.posY / 100;

                int x1 = x + (enemy.getCurrentWidth() / 2);
                int y1 = y + (enemy.getCurrentHeight() / 2);
                // The hazard test uses the sprite's centre. Kinds 3, 4 and 6 survive it, and so do
                // sprites moving upward. Kinds 2 and 5 also spawn a bullet at their top-left
                // corner.
                if (isHazardAt(x1, y1)) {
                    if (enemy.velocityX >= 0) {
                        if (enemy.velocityY != 3
                            && enemy.velocityY != 6
                            && enemy.velocityY != 4) {
                            enemy.enabled = false;
                        }
                    }
                    switch (enemy.velocityY) {
                        case 2:
                            spawnBullet(0, x, y, true);
                            break;
                        case 5:
                            spawnBullet(0, x, y, true);
                            break;
                    }
                }
                byte vf;
                int ldy;
                switch (enemy.velocityY) {
                    case 2:
                        enemy.state++;
                        // The boost is applied only while state is 4 or 5, two frames in all. With
                        // no horizontal speed it pushes 333 upward each of those frames; otherwise
                        // it adds 333 in the facing direction.
                        if (enemy.state > 3 && enemy.state < 6) {
                            if (enemy.speed == 0) {
                                enemy.velocityX -= 333;
                            }
                            else {
                                if (enemy.flipped) {
                                    enemy.speed -= 333;
                                }
                                else {
                                    enemy.speed += 333;
                                }
                            }
                        }
                        if (enemy.speed != 0) {
                            if (GameCanvas.frameCounter % 4 < 2) {
                                enemy.currentFrame = GameTables.flyFramesRight[0];
                                if (enemy.flipped) {
                                    enemy.currentFrame = GameTables.flyFramesLeft[0];
                                }
                            }
                            else {
                                enemy.currentFrame = GameTables.flyFramesRight[1];
                                if (enemy.flipped) {
                                    enemy.currentFrame = GameTables.flyFramesLeft[1];
                                }
                            }
                        }
                        else {
                            enemy.currentFrame = GameTables.hoverFrames[1];
                            if (GameCanvas.frameCounter % 4 < 2) {
                                enemy.currentFrame = GameTables.hoverFrames[0];
                            }
                        }
                        break;
                    case 3:
                        if (enemy.speed != 0) {
                            if (enemy.timer == 1) {
                                if (enemy.speed < 0) {
                                    enemy.setBottomY(enemy.bottomY - sixtyPercent(120));
                                }
                                else {
                                    enemy.setBottomY(enemy.bottomY - sixtyPercent(200));
                                }
                            }
                            else {
                                if (enemy.speed < 0) {
                                    enemy.setBottomY(enemy.bottomY - sixtyPercent(200));
                                }
                                else {
                                    enemy.setBottomY(enemy.bottomY - sixtyPercent(120));
                                }
                            }
                        }
                        enemy.selectFrame(16);
                        enemy.currentFrame = GameTables.splashFrames[1];
                        if (GameCanvas.frameCounter % 2 == 0) {
                            enemy.currentFrame = GameTables.splashFrames[0];
                        }
                        // state holds the frame at which the splash started, so each test is an
                        // age in frames. Timer 0 dies after 4 frames. Timer 1 holds
                        // splashFrames[0] from age 5 and is only removed by the age-6 check below,
                        // so it lasts 7 frames. Any other timer dies after 6 frames.
                        if (enemy.timer == 0 && GameCanvas.frameCounter - enemy.state > 3) {
                            enemy.enabled = false;
                        }
                        else if (enemy.timer == 1 && GameCanvas.frameCounter - enemy.state > 4) {
                            enemy.currentFrame = GameTables.splashFrames[0];
                        }
                        else if (GameCanvas.frameCounter - enemy.state > 5) {
                            enemy.enabled = false;
                        }
                        if (GameCanvas.frameCounter - enemy.state > 6) {
                            enemy.enabled = false;
                        }
                        break;
                    case 4:
                        enemy.enabled = true;
                        enemy.advanceFrame();
                        ldy = enemy.getBottomEdge() / 100;
                        vf = tileAt(x, ldy);
                        if (vf > GameTables.hazardTileMin[backgroundType]
                            && vf < GameTables.hazardTileMax[backgroundType]
                            && enemy.speed != 0) {
                            spawnBullet(0,
                                        (x - (bullets2[0].getFrameWidth()
                                              / 2)),
                                        (ldy - bullets2[0].getFrameHeight()),
                                        true);
                            enemy.enabled = false;
                        }
                        else if (enemy.bottomY / 100 + enemy.getCurrentHeight() >= groundLevel) {
                            if (enemy.velocityX > 0) {
                                if (enemy.state > 0) {
                                    spawnBullet(0,
                                                (x - (bullets2[0].getFrameWidth()
                                                      / 2)),
                                                (ldy - bullets2[0].getFrameHeight()),
                                                true);
                                    enemy.enabled = false;
                                }
                                else {
                                    enemy.velocityX = -1000;
                                    enemy.state++;
                                    enemy.speed = 666;
                                    if (enemy.flipped) {
                                        enemy.speed = -enemy.speed;
                                    }
                                }
                            }
                        }
                        // Gravity is added every frame and capped at 1000, which is 10 px per
                        // frame.
                        enemy.velocityX += sixtyPercent(700);
                        if (enemy.velocityX > 1000) {
                            enemy.velocityX = 1000;
                        }
                        // Horizontal friction of 100 per frame, clamped so it stops at 0 instead
                        // of reversing.
                        if (enemy.speed > 0) {
                            enemy.speed -= 100;
                            if (enemy.speed < 0) {
                                enemy.speed = 0;
                            }
                        }
                        else if (enemy.speed < 0) {
                            enemy.speed += 100;
                            if (enemy.speed > 0) {
                                enemy.speed = 0;
                            }
                        }
                        break;
                    case 5:
                        // fly diagonally
                        if (GameCanvas.frameCounter - enemy.state > 2) {
                            enemy.state = GameCanvas.frameCounter;
                            enemy.speed -= 100;
                            enemy.velocityX += 333;
                            if (enemy.speed < 333) {
                                enemy.speed = 333;
                            }
                            if (enemy.velocityX > 1000) {
                                enemy.velocityX = 1000;
                            }
                            if (enemy.currentFrame < 4) {
                                enemy.currentFrame++;
                            }
                        }
                        // Bursts when its bottom reaches screen row 110.
                        if (y + enemy.getCurrentHeight() >= 110) {
                            spawnBullet(0, x, y, true);
                            enemy.enabled = false;
                        }
                        break;
                    case 6:
                        enemy.advanceFrame();
                        enemy.velocityX += sixtyPercent(600);
                        if (enemy.velocityX > 1000) {
                            enemy.velocityX = 1000;
                        }
                        int lx = x;
                        int ldy1 = enemy.getBottomEdge() / 100;
                        // Bursts only while falling, once its bottom edge reaches row 104; a
                        // sprite still rising passes through.
                        if (ldy1 >= 104) {
                            if (enemy.velocityX > 0) {
                                spawnBullet(0,
                                            (lx - (bullets2[0].getFrameWidth()
                                                   / 2)),
                                            (ldy1 - bullets2[0].getFrameHeight()),
                                            false);
                                enemy.enabled = false;
                            }
                        }
                        break;
                    case 7:
                        enemy.currentFrame = GameTables.idleFrames[1];
                        if (GameCanvas.frameCounter % 4 < 2) {
                            enemy.currentFrame = GameTables.idleFrames[0];
                        }
                        break;
                    case 8:
                        enemy.selectFrame(16);
                        if (GameCanvas.frameCounter % 4 < 2) {
                            // Moves 1 px down and back up on alternate 2-frame halves, so there is
                            // no net drift over 4 frames.
                            enemy.setBottomY(enemy.bottomY + 100);
                            enemy.currentFrame = GameTables.bobFrames[0];
                        }
                        else {
                            enemy.setBottomY(enemy.bottomY - 100);
                            enemy.currentFrame = GameTables.bobFrames[1];
                        }
                        break;
                    case 9:
                        // Removed once its vertical midpoint passes groundLevel.
                        ldy = (enemy.bottomY / 100) + (enemy.getCurrentHeight() / 2);
                        if (ldy > groundLevel) {
                            enemy.enabled = false;
                            spawnBullet(0, x, y, false);
                        }
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 15:
                        enemy.currentFrame = GameTables.idleFrames[1];
                        if (GameCanvas.frameCounter % 4 < 2) {
                            enemy.currentFrame = GameTables.idleFrames[0];
                        }
                        break;
                }
                // Movement is applied after the kind-specific logic, so changes made above take
                // effect this frame.
                enemy.rightX += enemy.speed;
                enemy.bottomY += enemy.velocityX;
                // Screen position is world position minus the scroll offsets loadStep and
                // loadCounter, scaled by 100.
                enemy.posX = enemy.rightX - (GameCanvas.loadStep * 100);
                enemy.posY = enemy.bottomY - (GameCanvas.loadCounter * 100);

                x = enemy.posX / 100;
                y = enemy.posY / 100;

                // Disabled only once completely outside the 128x128 screen; partially visible
                // sprites stay alive.
                if (x < -enemy.getCurrentWidth()
                    || x > 128
                    || y < -enemy.getCurrentHeight()
                    || y > 128) {
                    enemy.enabled = false;
                }
            }
        }
    }

    private static final void updatePlayer() {
        // gameTimer is a frame number. renderPlayer flickers the player until frameCounter reaches
        // it.
        if (GameCanvas.frameCounter >= gameTimer) {
            paused = false;
        }
        animDelay = 6;
        if (player.flashing) {
            animDelay = 3;
        }

        // While a cutscene runs, the player is scripted here and the jump logic further down still
        // applies unless a branch returns early.
        if (cutsceneId != -1) {
            if (mode == 0) {
                // Mode 0 death pose: hold frame 18 until frame actionFlag, then hand over to
                // advanceDeath. Returning skips physics, collision and dialog triggers.
                if (player.animId == -1) {
                    player.currentFrame = 18;

                    if (GameCanvas.frameCounter > actionFlag) {
                        advanceDeath();
                    }
                    return;
                }
                switch (player.currentFrame) {
                    case 16:
                        player.setPosX(player.posX - 2);
                        player.setPosY(player.posY - 8);
                        break;
                    case 17:
                        player.setPosX(player.posX - 1);
                        player.setPosY(player.posY - 5);
                        break;
                    case 18:
                        if (player.offsetX != 0) {
                            player.setPosX(player.posX - 0);
                            player.setPosY(player.posY + 1);
                        }
                        break;
                }
            }
            else if (mode == 1) {
                player.currentFrame = 0;
                // anchorX holds the frame the sequence started. Ages 0-17 spawn one bullet per
                // frame in the top-left quarter of the player. Ages 18-19 drop five pickups per
                // frame anywhere over the player. Ages 20-27 wait, and age 28 ends the sequence.
                int locT = GameCanvas.frameCounter - player.anchorX;
                if (locT < 9) {
                    spawnBullet(0,
                            player.posX + randomInt(player.getCurrentWidth() / 2),
                            player.posY + randomInt(player.getCurrentHeight() / 2),
                            false);
                } else if (locT < 14) {
                    spawnBullet(0,
                            player.posX + randomInt(player.getCurrentWidth() / 2),
                            player.posY + randomInt(player.getCurrentHeight() / 2),
                            false);
                } else if (locT < 18) {
                    spawnBullet(0,
                            player.posX + randomInt(player.getCurrentWidth() / 2),
                            player.posY + randomInt(player.getCurrentHeight() / 2),
                            false);
                } else if (locT < 20) {
                    placePickup(player.posX + randomInt(player.getCurrentWidth()),
                            player.posY + randomInt(player.getCurrentHeight()));

                    placePickup(player.posX + randomInt(player.getCurrentWidth()),
                            player.posY + randomInt(player.getCurrentHeight()));

                    placePickup(player.posX + randomInt(player.getCurrentWidth()),
                            player.posY + randomInt(player.getCurrentHeight()));

                    placePickup(player.posX + randomInt(player.getCurrentWidth()),
                            player.posY + randomInt(player.getCurrentHeight()));

                    placePickup(player.posX + randomInt(player.getCurrentWidth()),
                            player.posY + randomInt(player.getCurrentHeight()));
                } else if (locT < 28) {
                } else {
                    advanceDeath();
                    return;
                }

                // The visible flag makes this run once: the sound, the transition and hiding both
                // sprites happen on the first frame at age 18 or more.
                if (locT >= 18 && player.visible) {
                    SoundManager.playSound(1);
                    startTransition(0);
                    player.visible = false;
                    companion.visible = false;
                }
            }
        }

        // offsetX acts as the jump phase: 0 on the ground, 1 rising, 2 one frame at the top, 3
        // falling. timer counts frames within the jump.
        if (player.offsetX == 0) {
            // paused is set only when standing, so an unsupported player that was not standing
            // enters the falling phase at timer 5.
            if (!player.paused) {
                player.timer = 5;
                player.offsetX = 3;
            }
        } else {
            if (mode == 0) {
                player.currentFrame = 3;
            }
            else if (mode == 1) {
                player.currentFrame = 2;
                player.paused = false;
            }
            int t = player.timer;
            // Timer values 3 to 8 show the airborne frame for the current mode.
            if (t > 2 && t < 9) {
                player.currentFrame = 3;
                if (mode == 1) {
                    player.currentFrame = 2;
                }
            }
            if (t > 5) {
                player.offsetX = 3;
            }
            else if (t > 4) {
                player.offsetX = 2;
            }
            else {
                player.offsetX = 1;
                // Rises by jumpHeight only while timer is 4 or less. If isSafeBelow fails, timer
                // becomes 4, increments to 5 below, and the next frame moves to the top phase.
                if (isSafeBelow()) {
                    player.setPosY(player.posY - jumpHeight);
                }
                else {
                    player.timer = 4;
                    player.offsetX = 2;
                }
            }
            player.timer++;
        }

        // -------
        // physics
        // -------
        int i = findGroundLane(player);
        // In mode 0, animId 7 ignores platforms, so only groundLevel can stop the fall.
        if (mode == 0 && player.animId == 7) {
            i = -1;
        }
        // Snaps the player so its bottom sits exactly on groundLevel. The landing frame is set
        // only outside a cutscene, so the death script keeps its frames.
        if (player.getLowerEdge() >= groundLevel) {
            player.setBottomY(groundLevel - player.getFrameHeight());
            if (player.offsetX > 0) {
                player.offsetX = 0;
                player.timer = 0;
                if (cutsceneId == -1) {
                    player.animId = -1;
                    player.currentFrame = GameTables.landingFrames[mode];
                }
            }
            player.paused = true;
        }
        else if (i == -1 && player.offsetX == 0) {
            // walking off edge
            player.offsetX = 3;
            player.timer = 8;
        }
        else if (i == -1 && player.offsetX != 1) {
            if (player.getLowerEdge() < groundLevel) {
                // falling
                player.setPosY(player.posY + fallSpeed);
            }
        }
        // Checked again after the fall step so a player who drops into a platform is lifted out by
        // the overlap in the same frame. The rising phase is exempt so jumps can pass up through
        // platforms.
        i = findGroundLane(player);
        if (i != -1 && player.offsetX != 1) {
            player.setPosY(player.posY - i);
            player.offsetX = 0;
            player.timer = 0;
            player.paused = true;
        }

        byte ni = findHitPlatform(player, 0);
        if (ni != -1) {
            // Contact damage is looked up by the enemy's kind code.
            damagePlayer(GameTables.contactDamage[enemies[ni].velocityY]);
        }

        // Levels 0 and 3 share one trigger table. bossPhase indexes both the trigger x (multiplied
        // by 12 before comparing with loadStep + player.posX) and the message string 21 +
        // bossPhase. The message is wrapped to 124 px and shown for 3000 ms. bossPhase is not
        // reset in this method.
        if (levelType == 0 && bossPhase < GameTables.dialogTriggerX.length) {
          if (GameCanvas.loadStep + player.posX >=
                GameTables.dialogTriggerX[bossPhase] * 12) {
              messageLines = GameCanvas.wrapText(
                      GameCanvas.strings[21 + bossPhase],
                      124);
              loaded = true;
              messageExpiry = System.currentTimeMillis() + 3000L;
              bossPhase++;
          }
        } else if (levelType == 3 && bossPhase < GameTables.dialogTriggerX.length) {
            if (GameCanvas.loadStep + player.posX >=
                GameTables.dialogTriggerX[bossPhase] * 12) {
                messageLines = GameCanvas.wrapText(
                        GameCanvas.strings[21 + bossPhase],
                        124);
                loaded = true;
                messageExpiry = System.currentTimeMillis() + 3000L;
                bossPhase++;
            }
        }
    }

    public static final void update() {
        // Any exception aborts the rest of this frame's update silently, so later steps in the
        // same case are skipped for that frame.
        try {
            switch (state) {
                case 5:
                    handleGameState();
                    break;
                case 2:
                    handleGameState();
                    break;
                case 9:
                // End-of-phase states keep the world animating, with no player input or physics,
                // until stateDeadline in currentTimeMillis terms.
                case 7:
                case 4:
                    updateEnemies();
                    updateEnemies2();
                    updateBullets();
                    updateShots();
                    updateMessage();
                    player.advanceFrame();
                    if (stateDeadline <= System.currentTimeMillis()) {
                        if (state == 9) {
                            // frameNanos is set from currentTimeMillis, so it holds a millisecond
                            // timestamp, here one second ahead.
                            frameNanos = System.currentTimeMillis() + 1000L;
                            hintIndex = 0;
                            state = 2;
                        }
                        else if (state == 4) {
                            GameCanvas.handleStageEnd();
                        }
                        else if (state == 7) {
                            // Example: 2500 bonus points, bonus level 3 and 2 lives give 2500 +
                            // 3000 + 10000 = 15500.
                            finalScore = bonusPoints + (1000 * bonusLevel) + (5000 * lives);
                            GameCanvas.handleStageEnd();
                        }
                    }
                    break;
                case 8:
                    handleGameState();
                    break;
                case 1:
                    handleGameState();
                    break;
                case 0:
                    // Order matters: spawns and triggers first, then the player, then enemies, so
                    // collisions use the player's new position.
                    spawnPending();
                    updateTriggers();
                    handleGameState();
                    updatePlayer();
                    updateEnemies();
                    updateEnemies2();
                    updateBullets();
                    updateShots();
                    updateMessage();
                    // Background offset scrolls at half speed and wraps every 128 px of scroll.
                    // loadStep 300 gives 300 % 128 = 44, so the offset is -22.
                    coinCount = -(GameCanvas.loadStep % 128) / 2;
                    jumpCount = -(GameCanvas.loadCounter % 128) / 2;
                    player.advanceFrame();
                    updateTransition();
                    if (GameCanvas.gameMode == 7) {
                        // In game mode 7 the stage ends when nothing is active and the player
                        // reaches cameraMaxX. Otherwise lastKey must reach the level's wave flag,
                        // and level 0 also needs lives == 1.
                        if (activeCount == 0 && player.rightX >= cameraMaxX) {
                            startStage();
                        }
                    }
                    else if (player.rightX >= cameraMaxX
                             && lastKey >= GameCanvas.waveFlags[levelType]
                             && (levelType > 0 || levelType == 0 && lives == 1)) {
                        startStage();
                    }
                    // paint draws nothing in the gameplay states until this has run once.
                    endingFlag = true;
                    if (0 != GameCanvas.demoMode) {
                        GameCanvas.demoMode--;
                    }
                    // -2 lasts only one frame and is cleared to -1 here.
                    if (grabbedLedge == -2) {
                        grabbedLedge = -1;
                    }
                    break;
            }
        }
        catch (Throwable t) {
            // ignore
        }
    }

    private static final void renderPlayer(Graphics g) {
        // Skips every third frame while gameTimer is ahead, giving the flicker. Weapon overlays
        // are skipped too.
        if (gameTimer > GameCanvas.frameCounter) {
            if (GameCanvas.frameCounter % 3 == 0) {
                return;
            }
        }
        player.drawAtPosition(g);
        AnimatedSprite s = null;
        int tx = 0;  // holds x offset
        int ty = 0;                            // holds y offset
        int i = player.currentFrame;

        if (mode == 0) {
            tx = 0;
            bulletSprite.flipped = player.flipped;
            if (player.flipped) {
                // When flipped, the overlay shifts left by two thirds of the player's width so it
                // sits on the facing side.
                tx = 2 * player.getCurrentWidth() / 3;
            }
            // Weapon overlays exist only for animPos 1 and 2 of animIds 0-4; any other combination
            // draws the bare player.
            if (player.animPos == 1 || player.animPos == 2) {
                switch (player.animId) {
                    case 0:
                        if (player.animPos == 1) {
                            bulletSprite.currentFrame = 0;
                            // The attack frame applies only until currentFrame is restored to i
                            // below. Anything read in between, such as getScreenX and getScreenY,
                            // sees it; the drawn player keeps frame i.
                            player.currentFrame = 20;
                        }
                        else if (player.animPos == 2) {
                            bulletSprite.currentFrame = 0;
                            player.currentFrame = 21;
                        }
                        tx = (player.getScreenX()) - tx;
                        ty = player.getScreenY();
                        s = bulletSprite;
                        break;
                    case 1:
                        if (player.animPos == 1) {
                            bulletSprite.currentFrame = 0;
                            player.currentFrame = 24;
                        }
                        else if (player.animPos == 2) {
                            bulletSprite.currentFrame = 0;
                            player.currentFrame = 25;
                        }
                        tx = (player.getScreenX()) - tx;
                        ty = player.getScreenY();
                        s = bulletSprite;
                        break;
                    case 2:
                        if (player.animPos == 1) {
                            bulletSprite.currentFrame = 0;
                            player.currentFrame = 28;
                        }
                        else if (player.animPos == 2) {
                            bulletSprite.currentFrame = 0;
                            player.currentFrame = 29;
                        }
                        tx = (player.getScreenX()) - tx;
                        ty = player.getScreenY();
                        s = bulletSprite;
                        break;
                    case 3:
                        if (player.animPos == 1) {
                            grenadeSprite.currentFrame = 0;
                            player.currentFrame = 22;
                        }
                        else if (player.animPos == 2) {
                            grenadeSprite.currentFrame = 0;
                            player.currentFrame = 23;
                        }
                        tx = (player.getScreenX()) - tx;
                        ty = player.getScreenY();
                        s = grenadeSprite;
                        break;
                    case 4:
                        if (player.animPos == 1) {
                            grenadeSprite.currentFrame = 0;
                            player.currentFrame = 26;
                        }
                        else if (player.animPos == 2) {
                            grenadeSprite.currentFrame = 0;
                            player.currentFrame = 27;
                        }
                        tx = (player.getScreenX()) - tx;
                        ty = player.getScreenY();
                        s = grenadeSprite;
                        break;
                    default:
                        return;
                }
            }
            else {
                return;
            }
            player.currentFrame = i;
            s.setPosX(tx);
            s.setPosY(ty);
            s.drawAtPosition(g);
        }
        else if (mode == 1) {
            // Mode 1 draws frame 4 again on top of the already drawn player during those animation
            // steps, then draws the helper.
            if (player.currentFrame == 3 && player.animPos == 1) {
                player.currentFrame = 4;
                player.drawAtPosition(g);
            }
            else if (player.currentFrame == 4 && player.animPos == 2) {
                player.currentFrame = 4;
                player.drawAtPosition(g);
            }
            drawHelper(g);
        }
    }

    public static void paint(Graphics g) {
        try {
            switch (state) {
                case 1:
                    // menu
                    g.setClip(0, 0, 128, 128);
                    g.setColor(100, 100, 100);
                    g.fillRect(0, 0, 128, 128);
                    int tx = 5;
                    GameCanvas.drawCenteredText(g, GameCanvas.strings[menuTitle],
                                                tx, false);
                    // The title underline is two 1 px lines, orange then black directly beneath
                    // it, spanning the title width.
                    tx += GameCanvas.fontHeight;
                    int sw = GameCanvas.measureText(GameCanvas.strings[menuTitle]);
                    int sx = ((128 - sw) / 2) - 1;
                    g.clipRect(0,
                               tx,
                               128,
                               tx + 3);

                    g.setColor(0xffbb22);
                    g.drawLine(sx, tx, sx + sw, tx);
                    tx++;
                    g.setColor(0x000000);
                    g.drawLine(sx, tx, sx + sw, tx);
                    // Items start 10 px below the underline plus one font height and are spaced
                    // fontHeight + 2.
                    tx += (10 + GameCanvas.fontHeight);
                    String st;
                    for (int i = 0; i < menuItems.length; i++) {
                        st = GameCanvas.strings[menuItems[i]];
                        // The item with string index 3 shows the current sound mode (strings 7, 8
                        // or 9) only when sound is present.
                        if (GameCanvas.soundPresent && menuItems[i] == 3) {
                            switch (GameCanvas.soundMode) {
                                case 0:
                                    st += (" : " + GameCanvas.strings[7]);
                                    break;
                                case 1:
                                    st += (" : " + GameCanvas.strings[8]);
                                    break;
                                case 2:
                                    st += (" : " + GameCanvas.strings[9]);
                                    break;
                            }
                        }
                        boolean f = false;
                        if (menuCursor == i) {
                            f = true;
                        }
                        GameCanvas.drawCenteredText(g, st, tx, f);
                        tx += (2 + GameCanvas.fontHeight);
                    }
                    MenuScreen.leftLabel = 10;
                    MenuScreen.paintSoftKey(g, true);
                    break;
                case 2:
                    // intro
                    g.setClip(0, 0, 128, 128);
                    // The static layers are repainted only when needsRedraw is set; the intro
                    // overlay is drawn every time.
                    if (MenuScreen.needsRedraw) {
                        try {
                            g.setColor(0, 0, 0);
                            g.fillRect(0, 0, 128, 128);
                            drawBackground(g);
                            drawTilemap(g, true);
                            drawTilemap(g, false);
                        }
                        catch (Exception ex) {
                            statusText = ("3" + ex.getMessage());
                        }
                    }
                    drawIntro(g);
                    break;
                case 0:
                case 4:
                case 7:
                case 5:
                case 8:
                case 9:
                    // Skipped until the first gameplay update has set endingFlag, so nothing is
                    // painted from uninitialised state.
                    if (endingFlag == false) {
                        break;
                    }
                    // Back-to-front order: background, rear tiles, shots, enemies, player,
                    // effects, bullets, front tiles, then HUD and text on top.
                    drawBackground(g);
                    drawTilemap(g, true);
                    drawShots(g);
                    drawEnemies(g);
                    renderPlayer(g);
                    drawEffects(g);
                    drawBullets(g);
                    drawTilemap(g, false);
                    paintHud(g);
                    drawHud(g);
                    drawOverlayText(g);
                    break;
            }

        }
        catch (Throwable t) {
        }
    }

    private static final void drawBackground(Graphics g) {
        g.setClip(0, 0, 128, 128);
        int tx = coinCount;
        // A positive offset is pulled back by one image width so the left edge of the screen is
        // always covered.
        if (tx > 0) {
            tx -= backdropWidth;
        }
        int ty;
        int i;
        switch (backgroundType) {
            case 0:
                // background image
                g.setColor(170, 204, 221);
                g.fillRect(0, 0, 128, 128);
                // Type 0 draws one backdrop strip tiled horizontally at bgTop over a flat sky
                // colour, clipped to the strip's height.
                g.clipRect(0, bgTop, 128, backdropHeight);
                while (tx < 128) {
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                    g.drawImage(backdrop, tx, bgTop, 20);
                    tx += backdropWidth;
                }
                break;
            case 1:
                // background image (full)
                if (null == backdrop) {
                    g.setColor(0xf09008);
                    g.fillRect(0, 0, 128, 128);
                }
                else {
                    ty = jumpCount;
                    if (ty > 0) {
                        ty -= backdropHeight;
                    }
                    i = ty;
                    // Tiles in both directions. ty is reset to its start value i for each column.
                    while (tx < 128) {
                        while (ty < 128) {
                            g.drawImage(backdrop, tx, ty, 20);
                            ty += backdropHeight;
                        }
                        ty = i;
                        tx += backdropWidth;
                    }
                }
                break;
        }
    }

}
