import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EnemyAi {
    private static final Random random = new Random();
    private static int groundLevel;
    private static int fallSpeed;
    private static byte backgroundType;
    private static int mapWidth;
    private static int mode;
    private static int animTimer;
    private static int barWarnLevel;
    private static int coinCount;
    private static Image backdrop;
    private static short[] entryCodes;
    private static int[] colorTable;
    private static AnimatedSprite player;
    private static AnimatedSprite[] enemies;
    private static AnimatedSprite[] enemies2;
    private static AnimatedSprite[] bullets;
    private static int healthTimer;
    private static int comboLevel;
    private static int health;
    private static int ammoCount;
    private static int bounceCount;
    private static boolean paused2 = false;
    private static boolean gameOver = false;
    private static boolean ammoDirty = false;
    private static boolean firedThisFrame = false;
    private static int cameraX3;
    private static int hitCooldown;
    private static int blinkLimit;
    private static int actionFlag;
    private static int cameraMode;
    private static byte lives;
    private static boolean paused;
    private static byte charSet;
    private static byte enemyLayer;
    private static byte lastEvent;
    private static byte extraPhase;
    private static boolean loaded2;
    private static boolean bossSpawned;
    private static boolean dirty = false;
    private static int activeCount;
    private static int comboCount;
    private static int clipStartY;
    private static int animFrame;

    /**
     * Steps the 8 pooled items each frame, in this order: gravity and landing, idle animations,
     * pickup by the player, hits on enemies, and removal past the left edge. velocityY is used as
     * the item type throughout.
     */
    private static final void updateShots() {
        int i4 = 8;
        while (i4 != 0) {
            AnimatedSprite ws = bullets[--i4];
            if (ws.enabled) {
                ws.advanceFrame();
                if (ws.hidden) {
                    if (!ws.paused) {
                        int leftX = ws.posX;
                        int rightX = ws.posX + ws.getCurrentWidth();
                        int bottomEdge = ws.getBottomEdge() + 1;
                        // Landing probes one pixel below both bottom corners. If neither probe
                        // hits a solid tile, the item is clamped to groundLevel. A landed (paused)
                        // item no longer falls.
                        if (isSolidAt(leftX, bottomEdge) || isSolidAt(rightX, bottomEdge)) {
                            ws.paused = true;
                        } else if (ws.getLowerEdge() >= groundLevel) {
                            ws.paused = true;
                            ws.setBottomY(groundLevel - ws.getFrameHeight());
                        }
                    }
                    if (!ws.paused) {
                        ws.setPosY(ws.posY + fallSpeed);
                    }
                }
                // One roll per frame: types 6, 7 and 9 start their animation with a 12 in 100
                // chance, and type 10 moves 4 pixels left every frame.
                int step = randomInt(100);
                switch (ws.velocityY) {
                    case 6:
                        if (step < 12) {
                            ws.play(1, GameTables.lookup55, GameTables.lookup55.length, false);
                            break;
                        }
                        break;
                    case 7:
                        if (step < 12) {
                            ws.play(2, GameTables.lookup56, GameTables.lookup56.length, false);
                            break;
                        }
                        break;
                    case 9:
                        if (step < 12) {
                            ws.play(0, GameTables.lookup54, GameTables.lookup54.length, false);
                            break;
                        }
                        break;
                    case 10:
                        ws.setRightX(ws.rightX - 4);
                        break;
                }
                // Types 8 and 4 are never collected. Nothing is collected while the player runs
                // animation 7 or actionFlag is non-zero.
                if (overlaps(player, ws) && ws.velocityY != 8 && ws.velocityY != 4 && player.animId != 7 && actionFlag == 0) {
                    if (ws.velocityY == 6) {
                        // The blocks below do not test enabled, so a type 6 pickup can also show a
                        // message, add health and get the typed effects further down in the same
                        // frame.
                        lives++;
                        ws.enabled = false;
                        SoundManager.playSound(3);
                    }
                    // lookup52, lookup53 and lookup11 are indexed by type, so every type in use
                    // must be within those tables.
                    int step2 = GameTables.lookup52[ws.velocityY];
                    if (step2 != 0) {
                        showMessage(step2, ws.posX, ws.posY - (ws.getCurrentHeight() / 2));
                        ws.enabled = false;
                        SoundManager.playSound(3);
                    }
                    // The gain is a percentage of animTimer, which is also the health cap. With
                    // animTimer 80 and a table value of 25 the gain is 20, and health 70 + 20 is
                    // clamped to 80.
                    int healthGain = ((animTimer * GameTables.lookup53[ws.velocityY]) / 100);
                    if (healthGain != 0) {
                        health += healthGain;
                        int step3 = health;
                        int maxHealth = animTimer;
                        if (step3 > maxHealth) {
                            health = maxHealth;
                        }
                        paused2 = true;
                        ammoDirty = true;
                        ws.enabled = false;
                        SoundManager.playSound(3);
                    }
                    // Typed pickups act only while the item plays no animation (animId -1).
                    if (ws.animId == -1) {
                        switch (ws.velocityY) {
                            case 0:
                                SoundManager.playSound(4);
                                // In mode 0, type 0 sets ammo 100 and combo level 1, type 1 sets
                                // 15 and 3, and type 2 sets 10 and 2. In other modes the item is
                                // still consumed and its sound plays.
                                if (mode == 0) {
                                    ammoCount = 100;
                                    comboLevel = 1;
                                    gameOver = true;
                                    ammoDirty = true;
                                }
                                ws.enabled = false;
                                break;
                            case 1:
                                SoundManager.playSound(6);
                                if (mode == 0) {
                                    ammoCount = 15;
                                    comboLevel = 3;
                                    gameOver = true;
                                    ammoDirty = true;
                                }
                                ws.enabled = false;
                                break;
                            case 2:
                                SoundManager.playSound(5);
                                if (mode == 0) {
                                    ammoCount = 10;
                                    comboLevel = 2;
                                    gameOver = true;
                                    ammoDirty = true;
                                }
                                ws.enabled = false;
                                break;
                            case 3:
                                SoundManager.playSound(7);
                                bounceCount += 3;
                                firedThisFrame = true;
                                ws.enabled = false;
                                break;
                            default:
                                if (ws.velocityY != 8 && ws.velocityY != 4) {
                                    ws.enabled = false;
                                    break;
                                }
                        }
                    }
                }
                // In mode 2, findHitPlatform reports only accel 0 enemies, and it has already
                // disabled them.
                if (ws.enabled && (ws.velocityY == 8 || ws.velocityY == 4) && ws.animId == -1) {
                    byte b = findHitPlatform(ws, 2);
                    if (b != -1) {
                        if (ws.velocityY == 8) {
                            AnimatedSprite enemy = enemies[b];
                            // loopCount acts as hit points. Each hit subtracts a value looked up
                            // by the enemy's type. At zero or below the item triggers; otherwise
                            // it shows frame 15.
                            ws.loopCount -= GameTables.lookup11[enemy.velocityY];
                            if (ws.loopCount <= 0) {
                                SoundManager.playSound(1);
                                startTransition(1);
                                placeItem(i4);
                                int i6 = 8;
                                while (i6 != 0) {
                                    AnimatedSprite other = bullets[--i6];
                                    // Triggering chains to every other enabled type 8 item whose
                                    // centre is within 35 pixels of this one on both axes, which
                                    // is a square and not a circle. Chained items are placed
                                    // without running their own chain check.
                                    if (i6 != i4 && other.enabled && other.velocityY == 8) {
                                        int centerX = ws.posX + (ws.getCurrentWidth() / 2);
                                        int centerY = ws.posY + (ws.getCurrentHeight() / 2);
                                        int dx = Math.abs(centerX - (other.posX + (other.getCurrentWidth() / 2)));
                                        int dy = Math.abs(centerY - (other.posY + (other.getCurrentHeight() / 2)));
                                        if (dx < 36 && dy < 36) {
                                            placeItem(i6);
                                        }
                                    }
                                }
                            } else {
                                ws.currentFrame = 15;
                            }
                        } else if (ws.velocityY == 4) {
                            ws.play(4, GameTables.lookup57, GameTables.lookup57.length, false);
                        }
                    }
                    // In mode 1, a type 4 item also starts animation 4 when the player touches it.
                    if (mode == 1 && ws.velocityY == 4 && overlaps(ws, player)) {
                        ws.play(4, GameTables.lookup57, GameTables.lookup57.length, false);
                    }
                }
                // Animation 4 of a type 4 item runs until animPos passes 3. The item then spawns a
                // particle, passing its accel as the first argument, and is removed.
                if (ws.enabled && ws.velocityY == 4 && ws.animId == 4 && ws.animPos > 3) {
                    spawnParticle(ws.accel, 0, ws.posX, ws.posY);
                    ws.enabled = false;
                }
                if (ws.enabled) {
                    // This loop removes items only once they are fully past the left edge.
                    if (ws.posX < (-ws.getCurrentWidth())) {
                        ws.enabled = false;
                    }
                }
            }
        }
    }

    /**
     * Re-applies the stored rightX and bottomY before drawing, so the drawn position follows them.
     */
    private static final void drawShots(Graphics graphics) {
        int i4 = 8;
        while (i4 != 0) {
            AnimatedSprite ws = bullets[--i4];
            if (ws.enabled) {
                ws.setRightX(ws.rightX);
                ws.setBottomY(ws.bottomY);
                ws.drawAtPosition(graphics);
            }
        }
    }

    /**
     * blocked false probes cameraMode pixels past the right edge, and true probes cameraMode
     * pixels before the left edge. The upper probe sits at the sprite top in mode 0, or half the
     * frame height above the bottom in other modes. The lower probe sits a quarter of the current
     * height above the bottom.
     */
    private static final boolean isClearAhead(boolean blocked) {
        int bottom = player.getBottomEdge();
        int upperY;
        if (mode == 0) {
            upperY = bottom - player.getCurrentHeight();
        } else {
            upperY = bottom - (player.getFrameHeight() / 2);
        }
        int lowerY = player.getBottomEdge() - (player.getCurrentHeight() / 4);
        if (mode == 1) {
            lowerY = player.getBottomEdge() - (player.getCurrentHeight() / 4);
        }
        int step = player.posX;
        int step2;
        if (!blocked) {
            step2 = step + (player.getCurrentWidth() + cameraMode);
        } else {
            step2 = step - cameraMode;
        }
        byte b = tileAt(step2, upperY);
        byte b2 = tileAt(step2, lowerY);
        boolean flag = false;
        if (backgroundType == 1) {
            for (int i5 = 0; i5 < GameTables.lookup8.length; i5++) {
                if (b == GameTables.lookup8[i5] || b2 == GameTables.lookup8[i5]) {
                    flag = true;
                    break;
                }
            }
        }
        // A tile strictly between lookup6 and lookup7 blocks the way. So does any lookup8 tile
        // when backgroundType is 1, and any enabled type 7 entity that overlaps the player.
        if (!flag && !((b > GameTables.lookup6[backgroundType] && b < GameTables.lookup7[backgroundType]) || (b2 > GameTables.lookup6[backgroundType] && b2 < GameTables.lookup7[backgroundType]))) {
            int i6 = 16;
            while (i6 != 0) {
                AnimatedSprite other = enemies2[--i6];
                if (other.velocityY == 7 && other.enabled && overlaps(player, other)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the tile at the player's horizontal centre on the posY row. Returns true unless it
     * lies strictly between lookup4 and lookup5.
     */
    private static final boolean isSafeBelow() {
        int step = player.posY;
        byte b = tileAt(player.posX + (player.getCurrentWidth() / 2), step);
        if ((b <= GameTables.lookup4[backgroundType] || b >= GameTables.lookup5[backgroundType]))
             return true;
            return false;
    }

    /**
     * Only a flashing player is checked; a non-flashing player always passes. Probes 3 pixels
     * above posY at one fifth and four fifths of the width, so width 20 gives posX + 4 and posX +
     * 16.
     */
    private static final boolean checkFalling() {
        if (!player.flashing) {
            return true;
        }
        int step = player.posY - 3;
        int step2 = player.posX + (player.getCurrentWidth() / 5);
        int step3 = player.posX + (player.getCurrentWidth() - (player.getCurrentWidth() / 5));
        byte b = tileAt(step2, step);
        byte b2 = tileAt(step3, step);
        // A probe inside (lookup4, lookup5) or (lookup6, lookup7) keeps flashing on with frame 8.
        // Flashing clears only when both probes are outside both ranges.
        if ((b <= GameTables.lookup4[backgroundType] || b >= GameTables.lookup5[backgroundType]) && (b <= GameTables.lookup6[backgroundType] || b >= GameTables.lookup7[backgroundType])) {
            if ((b2 > GameTables.lookup4[backgroundType] && b2 < GameTables.lookup5[backgroundType]) || (b2 > GameTables.lookup6[backgroundType] && b2 < GameTables.lookup7[backgroundType])) {
                player.flashing = true;
                player.currentFrame = 8;
                return false;
            }
            player.flashing = false;
            return true;
        }
        player.flashing = true;
        player.currentFrame = 8;
        return false;
    }

    /**
     * Side effect: once animation 3 or 0 has moved past position 1, it is cancelled (animId -1)
     * and false is returned.
     */
    private static final boolean isIdle() {
        if (player.animId != 3 && player.animId != 0) {
            return false;
        }
        if (player.animPos > 1) {
            player.animId = -1;
            return false;
        }
        return true;
    }

    /**
     * Uses screen coordinates and inclusive edges, so sprites that only touch count as
     * overlapping.
     */
    private static final boolean overlaps(AnimatedSprite a, AnimatedSprite b) {
        int x1 = a.getScreenX();
        int x2 = b.getScreenX();
        int y1 = a.getScreenY();
        int y2 = b.getScreenY();
        int w1 = a.getCurrentWidth();
        int w2 = b.getCurrentWidth();
        int h1 = a.getCurrentHeight();
        int h2 = b.getCurrentHeight();
        if (x1 <= x2 + w2 && x1 + w1 >= x2 && y1 <= y2 + h2 && y1 + h1 >= y2) {
            return true;
        }
        return false;
    }

    // Returns the index of the enemy hit by the given sprite, or -1 if none.
    private static final byte findHitPlatform(AnimatedSprite shot, int mode) {
        byte b = 15;
        while (b != 0) {
            AnimatedSprite enemy = enemies[--b];
            // mode here is the parameter, not the static field. Mode 0 skips enemies whose accel
            // is 0; modes 1 and 2 consider every enabled enemy.
            if (enemy.enabled && (mode != 0 || enemy.accel != 0) && overlaps(shot, enemy)) {
                // A type 9 shot ends the whole scan with -1 at the first overlapping enemy that
                // stands still, or whose speed is below zero when the shot is not flipped or above
                // zero when it is. Enemies later in the scan are not checked.
                if (shot.velocityY == 9 && (enemy.speed == 0 || ((!shot.flipped && enemy.speed < 0) || (shot.flipped && enemy.speed > 0))))
                    return -1;
                // Mode 0 kills only accel 1 enemies and mode 1 only accel 0 enemies. Enemy types
                // 6, 9 and 17 drop a bullet with flag false, and types 2 and 4 with flag true.
                // Enemy coordinates are passed to spawnBullet divided by 100.
                if ((mode == 0 && enemy.accel == 1) || (mode == 1 && enemy.accel == 0)) {
                    enemy.enabled = false;
                    boolean step4 = true;
                    switch (enemy.velocityY) {
                        case 6:
                        case 9:
                        case 17:
                            step4 = false;
                            // fall through
                        case 2:
                        case 4:
                            spawnBullet(0, enemy.posX / 100, enemy.posY / 100, step4);
                            break;
                        case 3:
                            // Type 3 is re-enabled at once, so it survives the hit. The shot only
                            // gets state 1.
                            enemy.enabled = true;
                            shot.state = 1;
                            break;
                        case 8:
                            // Type 8 dies only if the player is to its right when it is flipped,
                            // or to its left when it is not. Otherwise it is restored and no hit
                            // is reported.
                            if ((enemy.flipped && player.posX > enemy.posX) || (!enemy.flipped && player.posX < enemy.posX)) {
                                spawnBullet(0, shot.posX + (shot.getCurrentWidth() / 2), enemy.posY / 100, false);
                                break;
                            } else {
                                enemy.enabled = true;
                                return -1;
                            }
                        default:
                            break;
                    }
                    return b;
                }
                // Mode 2 disables accel 0 enemies hit by shot types 8 or 4 without dropping
                // anything.
                if (enemy.accel == 0 && mode == 2 && (shot.velocityY == 8 || shot.velocityY == 4)) {
                    enemy.enabled = false;
                    return b;
                }
            }
        }
        return -1;
    }

    private static final void updateEnemies() {
        // Entities more than 24 pixels plus their frame width left of GameCanvas.lookupStep are
        // despawned before counting, so activeCount excludes them.
        for (int idx = 16; idx != 0;) {
            AnimatedSprite es = enemies2[--idx];
            if (es.enabled && es.rightX < GameCanvas.lookupStep - (24 + es.getFrameWidth()))
                deactivate(idx);
        }
        int idx2 = 16;
        activeCount = 0;
        while (idx2 != 0) {
            AnimatedSprite es2 = enemies2[--idx2];
            if (es2.enabled) {
                activeCount++;
                // Gravity for hidden entities. A lane result other than -1 lifts the entity by its
                // absolute value and lands it; -1 makes it fall by fallSpeed. Animation 8 and type
                // 6 always fall. The groundLevel clamp runs last and takes precedence.
                if (es2.hidden) {
                    int i4 = -1;
                    if (!(es2.animId == 8 || es2.velocityY == 6)) {
                        i4 = findGroundLane(es2);
                    }
                    if (i4 != -1) {
                        es2.setPosY(es2.posY - Math.abs(i4));
                        es2.paused = true;
                    } else {
                        es2.setPosY(es2.posY + fallSpeed);
                        es2.paused = false;
                    }
                    if (es2.getLowerEdge() >= groundLevel) {
                        es2.setBottomY(groundLevel - es2.getFrameHeight());
                        es2.paused = true;
                    }
                }
                // Behaviour runs only for -60 < posX < 188. Entities outside that band still count
                // as active and still fall. Types 4 and 5 have no update here.
                if (es2.posX > -60 && es2.posX < 188) {
                    switch (es2.velocityY) {
                        case 1:
                            updateJumper(idx2);
                            break;
                        case 0:
                            updateWalker(idx2);
                            break;
                        case 2:
                            updateStatic(idx2);
                            break;
                        case 3:
                            updateGuard(idx2);
                            break;
                        case 6:
                            updateWanderer(idx2);
                            break;
                        case 7:
                            updateChaser(idx2);
                            break;
                        case 8:
                            updateFlyer(idx2);
                            break;
                        case 9:
                            updateSwinger(idx2);
                            break;
                        case 10:
                            updateTrapper(idx2);
                            break;
                        case 11:
                            updateShooter(idx2);
                            break;
                        case 12:
                            updateBoss(idx2);
                            break;
                        case 13:
                            updateCaptain(idx2);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Takes the highest free slot of the 16. Returns -1 when all slots are in use, for an unlisted
     * type, or on the first type 13 request, which only sets bossSpawned so that the next request
     * spawns. For an unlisted type the slot's fields are already reset but it stays disabled.
     */
    private static final int spawnEntity(int type, byte facing, int x, int y) {
        int slot = -1;
        for (int i6 = 16; i6 != 0;) {
            if (!enemies2[--i6].enabled) {
                slot = i6;
                break;
            }
        }
        if (slot != -1) {
            AnimatedSprite sprite = enemies2[slot];
            sprite.lastFrame = -1;
            sprite.loopCount = GameTables.lookup60[type];
            sprite.currentFrame = 0;
            sprite.state = 0;
            sprite.speed = -1;
            sprite.velocityX = -1;
            sprite.animId = -1;
            sprite.delay = -1;
            sprite.hidden = true;
            switch (type) {
                case 0:
                    sprite.currentFrame = 3;
                    sprite.selectFrame(6);
                    sprite.accel = facing;
                    // Facing 3 is stored as accel 1.
                    if (sprite.accel == 3) {
                        sprite.accel = 1;
                    }
                    if (facing == 1 || facing == 3) {
                        sprite.tick = 0;
                    }
                    if (facing == 0) {
                        sprite.tick = 0;
                    }
                    if (facing == 2) {
                        sprite.tick = 0;
                    }
                    sprite.hitFlag = GameCanvas.frameCounter + 1;
                    // y is taken as a bottom position and the sprite is raised by its height minus
                    // 12.
                    y = (y - sprite.getCurrentHeight()) + 12;
                    break;
                case 1:
                    sprite.selectFrame(7);
                    sprite.hidden = false;
                    sprite.phase = -1;
                    sprite.state = 0;
                    sprite.setPosY(125);
                    sprite.tick = 0;
                    break;
                case 2:
                    sprite.selectFrame(8);
                    sprite.tick = 0;
                    sprite.play(0, GameTables.lookup70, GameTables.lookup70.length, true);
                    sprite.accel = facing;
                    y = (y - sprite.getCurrentHeight()) + 12;
                    break;
                case 3:
                    sprite.selectFrame(9);
                    sprite.currentFrame = 0;
                    // Types 3 and 4 overwrite the shared hitCooldown with their own height, so the
                    // last such spawn wins.
                    hitCooldown = sprite.getCurrentHeight();
                    sprite.tick = 0;
                    sprite.flashing = false;
                    sprite.counter = -1;
                    sprite.anchorX = -1;
                    sprite.hidden = false;
                    break;
                case 4:
                    sprite.selectFrame(9);
                    sprite.currentFrame = 0;
                    hitCooldown = sprite.getCurrentHeight();
                    sprite.tick = 0;
                    sprite.flashing = false;
                    sprite.counter = -1;
                    sprite.anchorX = -1;
                    sprite.hidden = false;
                    break;
                case 6:
                    sprite.selectFrame(13);
                    sprite.tick = 0;
                    sprite.currentFrame = 0;
                    sprite.counter = -1;
                    sprite.anchorX = -1;
                    break;
                case 7:
                    sprite.selectFrame(12);
                    sprite.tick = 0;
                    sprite.currentFrame = 0;
                    sprite.counter = -1;
                    sprite.anchorX = -1;
                    break;
                case 8:
                    sprite.selectFrame(27);
                    sprite.tick = 0;
                    sprite.currentFrame = 0;
                    sprite.counter = -1;
                    sprite.anchorX = -1;
                    sprite.hidden = false;
                    break;
                case 9:
                    sprite.selectFrame(28);
                    sprite.tick = 0;
                    sprite.currentFrame = 0;
                    sprite.counter = -1;
                    sprite.anchorX = -1;
                    sprite.hidden = false;
                    sprite.speed = -1;
                    break;
                case 10:
                    sprite.selectFrame(30);
                    sprite.tick = 0;
                    sprite.currentFrame = 3;
                    sprite.counter = charSet;
                    sprite.anchorX = -1;
                    sprite.hidden = false;
                    // Types 10, 11 and 12 line up in rows from fixed coordinates, using a counter
                    // that each spawn advances and that is also stored in the sprite. charSet 2
                    // gives x = 432 + 8 + 32 = 472 at y 216.
                    int slotWidth = 16;
                    x = 432 + (slotWidth / 2) + (charSet * slotWidth);
                    y = 216;
                    charSet++;
                    break;
                case 11:
                    sprite.selectFrame(30);
                    sprite.tick = 0;
                    sprite.currentFrame = 1;
                    sprite.counter = enemyLayer;
                    sprite.anchorX = -1;
                    sprite.hidden = false;
                    int columnWidth = 28;
                    // enemyLayer 1 gives x = 432 + 14 + 28 = 474.
                    x = 432 + (columnWidth / 2) + (enemyLayer * columnWidth);
                    y = 199;
                    enemyLayer++;
                    break;
                case 12:
                    sprite.selectFrame(30);
                    sprite.tick = 0;
                    sprite.currentFrame = 0;
                    sprite.counter = lastEvent;
                    sprite.anchorX = -1;
                    sprite.hidden = false;
                    sprite.phase = 0;
                    int cellWidth = 21;
                    // 21 / 2 rounds down to 10, so lastEvent 0 gives x = 430.
                    x = 420 + (cellWidth / 2) + (lastEvent * cellWidth);
                    y = 235;
                    lastEvent++;
                    break;
                case 13:
                    if (!bossSpawned) {
                        bossSpawned = true;
                        return -1;
                    }
                    sprite.selectFrame(30);
                    sprite.tick = 0;
                    sprite.currentFrame = 1;
                    sprite.counter = 81;
                    sprite.anchorX = -1;
                    sprite.hidden = false;
                    sprite.phase = 0;
                    x = 468;
                    y = 180;
                    break;
                default:
                    return -1;
            }
            sprite.velocityY = type;
            sprite.animPos = 0;
            sprite.enabled = true;
            sprite.setRightX(x);
            sprite.flipped = false;
            sprite.setBottomY(y);
            // Frames chosen in the switch affect only the heights read there and the placement
            // calls above. Every entity leaves with frame 0.
            sprite.currentFrame = 0;
            sprite.visible = true;
        }
        return slot;
    }

    private static final void deactivate(int idx) {
        enemies2[idx].enabled = false;
    }

    /**
     * Draws each enabled entity by type. Several types draw twice or add overlays, and type 4 is
     * never drawn.
     */
    private static final void drawEnemies(Graphics graphics) {
        int i5 = 16;
        while (i5 != 0) {
            AnimatedSprite es = enemies2[--i5];
            if (es.enabled) {
                es.setRightX(es.rightX);
                es.setBottomY(es.bottomY);
                switch (es.velocityY) {
                    case 0:
                        if (es.accel == 2) {
                            // During animation 2, accel 2 walkers get an extra frame 13 overlay,
                            // offset animPos pixels right and 3 * animPos down. The overlay shows
                            // for animPos 0 to 3 and, from 2 on, only on even frames. Position and
                            // frame are restored afterwards.
                            int sX = es.currentFrame;
                            int sAX = es.posX;
                            int sAY = es.posY;
                            es.drawAtPosition(graphics);
                            es.currentFrame = sX;
                            if (es.animId == 2 && es.currentFrame != 99 && (es.animPos < 2 || GameCanvas.frameCounter % 2 == 0) && es.animPos < 4) {
                                es.currentFrame = 0;
                                es.posX = es.getScreenX() + es.animPos;
                                es.posY = es.getScreenY() + (es.animPos * 3);
                                es.currentFrame = 13;
                                es.draw(graphics);
                            }
                            es.posX = sAX;
                            es.posY = sAY;
                        }
                        // velocityX holds a frame stamp here. The walker is not drawn for 20
                        // frames after it unless speed is -1, the value set at spawn.
                        if (es.speed == -1 || GameCanvas.frameCounter - es.velocityX >= 20) {
                            if (es.animId == 8) {
                                es.flipped = false;
                            }
                            es.drawAtPosition(graphics);
                            break;
                        }
                        break;
                    case 3:
                        // Type 3 draws a layer alternating between frames 1 and 2 beneath its
                        // current frame.
                        int i15 = es.currentFrame;
                        es.currentFrame = (GameCanvas.frameCounter % 2) + 1;
                        es.drawAtPosition(graphics);
                        es.currentFrame = i15;
                        es.drawAtPosition(graphics);
                        break;
                        case 4:
                        break;
                    case 6:
                        // Ticks 0, 1, 3, 4 and 5 add a flickering layer and set hitFlag to 1.
                        // Every tick then draws the current frame.
                        switch (es.tick) {
                            case 0:
                            case 1:
                            case 3:
                            case 4:
                            case 5:
                                int frame;
                                frame = es.currentFrame;
                                int sx;
                                sx = es.posX;
                                es.currentFrame = 2;
                                if ((GameCanvas.frameCounter % 2) == 0) {
                                    es.currentFrame = 1;
                                }
                                if (es.flipped) {
                                }
                                es.drawAtPosition(graphics);
                                es.posX = sx;
                                es.currentFrame = frame;
                                es.hitFlag = 1;
                                break;
                        }
                        es.drawAtPosition(graphics);
                        break;
                    case 7:
                        // Tick 0 without an animation, and tick 2, draw frame sets 6 and 12
                        // together and leave set 12 selected. Other ticks draw the same frame
                        // twice.
                        switch (es.tick) {
                            case 0:
                                if (es.animId == -1) {
                                    es.selectFrame(6);
                                    es.currentFrame = 3;
                                    es.drawAtPosition(graphics);
                                    es.selectFrame(12);
                                    es.currentFrame = 4;
                                    es.drawAtPosition(graphics);
                                } else {
                                    es.drawAtPosition(graphics);
                                }
                                break;
                            case 2:
                                es.selectFrame(6);
                                es.drawAtPosition(graphics);
                                es.selectFrame(12);
                                es.currentFrame = 4;
                                es.drawAtPosition(graphics);
                                break;
                            default:
                                es.drawAtPosition(graphics);
                                es.drawAtPosition(graphics);
                                break;
                        }
                        break;
                    case 9:
                        int i10 = es.currentFrame;
                        es.currentFrame = 0;
                        es.drawAtPosition(graphics);
                        es.currentFrame = i10;
                        if (es.animId == 0) {
                            // A one-pixel beam at mid height runs from the left screen edge to the
                            // sprite, or 128 wide to the right of it when flipped. animPos picks
                            // its colour and offset, and other positions draw nothing. The clip
                            // stays narrowed to the beam afterwards.
                            int lineY = es.getScreenY() + (es.getCurrentHeight() / 2);
                            int lineHeight = 1;
                            int lineWidth;
                            int lineX;
                            if (es.flipped) {
                                lineX = es.getScreenX();
                                lineWidth = 128;
                            } else {
                                lineX = 0;
                                lineWidth = es.getScreenX();
                            }
                            switch (es.animPos) {
                                case 4:
                                case 8:
                                case 11:
                                    lineY++;
                                    graphics.setColor(204, 0, 0);
                                    graphics.setClip(0, 0, 128, 128);
                                    graphics.clipRect(lineX, lineY, lineWidth + 1, lineHeight + 1);
                                    graphics.fillRect(lineX, lineY, lineWidth, lineHeight);
                                    break;
                                case 5:
                                case 7:
                                case 9:
                                    lineHeight++;
                                    graphics.setColor(204, 0, 0);
                                    graphics.setClip(0, 0, 128, 128);
                                    graphics.clipRect(lineX, lineY, lineWidth + 1, lineHeight + 1);
                                    graphics.fillRect(lineX, lineY, lineWidth, lineHeight);
                                    break;
                                    case 6:
                                    case 10:
                                    lineY++;
                                    graphics.setColor(255, 204, 34);
                                    graphics.setClip(0, 0, 128, 128);
                                    graphics.clipRect(lineX, lineY, lineWidth + 1, lineHeight + 1);
                                    graphics.fillRect(lineX, lineY, lineWidth, lineHeight);
                                    break;
                            }
                        }
                        es.currentFrame = i10;
                        es.drawAtPosition(graphics);
                        break;
                    case 10:
                        es.currentFrame = 3;
                        es.drawAtPosition(graphics);
                        if (es.animId == 0) {
                            // Type 10's beam runs 128 pixels down from the bottom centre and uses
                            // the same animPos scheme.
                            int lineX = es.getScreenX() + (es.getCurrentWidth() / 2) - 1;
                            int lineY = es.getScreenY() + es.getCurrentHeight();
                            int lineWidth = 1;
                            int lineLength = 128;
                            switch (es.animPos) {
                                case 4:
                                case 8:
                                case 11:
                                    lineX++;
                                    graphics.setColor(204, 0, 0);
                                    graphics.setClip(0, 0, 128, 128);
                                    graphics.clipRect(lineX, lineY, lineWidth + 1, 128 + 1);
                                    graphics.fillRect(lineX, lineY, lineWidth, 128);
                                    break;
                                case 5:
                                case 7:
                                case 9:
                                    lineWidth++;
                                    graphics.setColor(204, 0, 0);
                                    graphics.setClip(0, 0, 128, 128);
                                    graphics.clipRect(lineX, lineY, lineWidth + 1, 128 + 1);
                                    graphics.fillRect(lineX, lineY, lineWidth, 128);
                                    break;
                                    case 6:
                                    case 10:
                                    lineX++;
                                    graphics.setColor(255, 204, 34);
                                    graphics.setClip(0, 0, 128, 128);
                                    graphics.clipRect(lineX, lineY, lineWidth + 1, 128 + 1);
                                    graphics.fillRect(lineX, lineY, lineWidth, 128);
                                    break;
                            }
                        }
                        break;
                    case 11:
                        if (es.tick == 0) {
                            es.currentFrame = 1;
                        }
                        es.drawAtPosition(graphics);
                        break;
                    case 13:
                        // The two-digit counter is split around posX + 12. The first digit ends
                        // there and the second starts one pixel to the right. Glyph widths come
                        // from fontAdvance, indexed by the character's position in the font
                        // string. With advances of 5, the box spans posX + 7 to posX + 18, which
                        // is 11 wide.
                        char[] chars = padString(Integer.toString(es.counter), 2, '0');
                        int mY = es.posY;
                        int mYX = es.posX + 12;
                        int mYX2 = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ!#%()*,-.:?@\\$\u00a9/".indexOf(chars[0]);
                        int advance1 = GameCanvas.fontAdvance[mYX2];
                        int mX = mYX - advance1;
                        int mYX3 = es.posX + 12 + 1;
                        int mYX4 = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ!#%()*,-.:?@\\$\u00a9/".indexOf(chars[1]);
                        int advance2 = GameCanvas.fontAdvance[mYX4];
                        int mX2 = mYX3 + advance2;
                        int boxWidth = mX2 - mX;
                        if (dirty) {
                            // -1 sets white, since only the low 24 bits (0xFFFFFF) are used as the
                            // colour.
                            graphics.setColor(-1);
                            graphics.setClip(0, 0, 128, 128);
                            graphics.clipRect(mX, mY, boxWidth, GameCanvas.fontHeight);
                            graphics.fillRect(mX, mY, boxWidth, GameCanvas.fontHeight);
                        }
                        GameCanvas.drawChar(graphics, chars[0], mX, mY, false);
                        int secondCharX = es.posX + 12 + 1;
                        GameCanvas.drawChar(graphics, chars[1], secondCharX, mY, false);
                        break;
                    default:
                        es.drawAtPosition(graphics);
                        break;
                }
            }
        }
    }
}
