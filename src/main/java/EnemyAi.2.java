import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EnemyAi {
    private static final Random random = new Random();
    private static int cameraX2;
    private static int hitFlash;
    private static int mapWidth;
    private static int mapHeight;
    private static int cameraMinX;
    private static int cameraMaxX;
    private static byte levelType;
    private static int mode;
    private static int animTimer;
    private static int barWarnLevel;
    private static Image backgroundImage;
    private static int tileFirst;
    private static int countdown;
    private static byte[] mapData;
    private static byte barrierCount;
    private static int[] baseScore;
    private static int[] colStarts;
    private static short[] entityType;
    private static boolean[] activeFlags;
    private static int entryCount;
    private static short[] entryCodes;
    private static int[] colorTable;
    private static int[] colorIndex;
    private static boolean[] launched;
    private static AnimatedSprite player;
    private static AnimatedSprite[] enemies;
    private static AnimatedSprite[] bullets2;
    private static AnimatedSprite[] enemies2;
    private static AnimatedSprite[] bullets;
    private static int deathCount;
    private static int healthTimer;
    private static int comboLevel;
    private static byte powerLevel;
    private static int bonusPoints;
    private static int health;
    private static int ammoCount;
    private static int bounceCount;
    private static Image hudImage;
    private static boolean paused2 = false;
    private static boolean gameOver = false;
    private static boolean ammoDirty = false;
    private static boolean firedThisFrame = false;
    private static boolean hasBonusRow = false;
    private static int enemyKills;
    private static int hudTop;
    private static int barX;
    private static int barY;
    private static int hitPoints;
    private static int lifeY;
    private static int lineHeight;
    public static int state;
    private static int blinkLimit;
    private static boolean paused;
    private static byte extraPhase;
    private static int[] drawQueue;
    private static int drawCount;
    private static int spawnY;
    private static int fireRequested;
    private static int comboCounter;
    private static int gameMode;
    private static int clipStartX;
    private static int comboCount;
    private static int clipStartY;
    private static int clipSize;
    private static int animFrame;
    private static int burstCount;
    private static int ammoReserve;
    private static int mapX;
    private static int dropCount;
    private static int explosionCount;
    private static int targetX;
    private static int lastMapId;

    private static final void loadLevel() {
        int mapId;
        int group;
        DataInputStream stream = null;
        try {
            mapId = levelType;
            if (mapId > 3) {
                stream = new DataInputStream("".getClass().getResourceAsStream("/maps2.bin"));
                mapId = 4;
            } else {
                stream = new DataInputStream("".getClass().getResourceAsStream("/maps1.bin"));
                mapId = 0;
            }
            stream.readShort();
            group = (byte) (mapId * 2);
            // skip the two data blocks of every level stored before this one
            for (int packedGroupId = levelType * 2; packedGroupId > group; packedGroupId--) {
                mapId = stream.readInt();
                while (mapId > 0) {
                    stream.readByte();
                    mapId--;
                }
            }
            // The block length counts the int read next, so only length - 4 bytes of tile data
            // follow. For example, 484 leaves 480 bytes.
            int mapLength = stream.readInt();
            stream.readInt();
            mapLength -= 4;
            mapData = new byte[mapLength];
            for (int i = 0; i < mapLength; i++) {
                mapData[i] = stream.readByte();
            }
            group = stream.readInt();
            stream.readShort();
            // The length includes the short just skipped, so 40 bytes leave 19 shorts.
            group = group / 2 - 1;
            short[] pad = new short[group];
            for (int i = 0; i < group; i++) {
                pad[i] = stream.readShort();
            }
            if (true) {
                // mapData holds the width as the sum of the first two signed bytes and the height
                // in the third byte. Tiles then follow row by row from offset 3, so every lookup
                // is row * mapWidth + col + 3.
                mapWidth = (mapData[0] + mapData[1]);
                mapHeight = mapData[2];
                // Tiles are 12 px and the view is 128 px. A 40-column map gives cameraMinX 328 and
                // cameraMaxX 416.
                cameraMinX = ((mapWidth - 2) * 12 - 128);
                cameraMaxX = mapWidth * 12 - 64;
                // pad holds a camera value, hitFlash and the barrier count, then a (type, score,
                // column) triple per barrier, then the entry count and a triple per entry.
                // barrierCount is cast to a byte, so counts above 127 turn negative and the array
                // allocation throws.
                cameraX2 = pad[0];
                hitFlash = pad[1];
                barrierCount = (byte) pad[2];
                entityType = new short[barrierCount];
                baseScore = new int[barrierCount];
                colStarts = new int[barrierCount];
                activeFlags = new boolean[barrierCount];
                mapId = 3;
                int packedGroupId;
                for (packedGroupId = 0; packedGroupId < barrierCount; packedGroupId++) {
                    activeFlags[packedGroupId] = false;
                    entityType[packedGroupId] = pad[mapId];
                    mapId++;
                    baseScore[packedGroupId] = pad[mapId];
                    mapId++;
                    colStarts[packedGroupId] = pad[mapId];
                    mapId++;
                }
                entryCount = pad[mapId];
                int extraEntries = 0;
                // Mode 7 reserves 14 extra entries, filled below as five code 10, three code 11,
                // five code 12 and one code 13.
                if (GameCanvas.gameMode == 7) {
                    extraEntries = 14;
                    entryCount += extraEntries;
                }
                mapId++;
                entryCodes = new short[entryCount];
                colorTable = new int[entryCount];
                colorIndex = new int[entryCount];
                launched = new boolean[entryCount];
                for (packedGroupId = 0; packedGroupId < (entryCount - extraEntries); packedGroupId++) {
                    launched[packedGroupId] = false;
                    entryCodes[packedGroupId] = pad[mapId];
                    // Code 4 from the file is always stored as 3.
                    if (entryCodes[packedGroupId] == 4) {
                        entryCodes[packedGroupId] = 3;
                    }
                    mapId++;
                    colorTable[packedGroupId] = pad[mapId];
                    mapId++;
                    colorIndex[packedGroupId] = pad[mapId];
                    mapId++;
                }
                if (GameCanvas.gameMode == 7) {
                    // Mode 7 moves both camera limits 8 columns (96 px) to the left.
                    cameraMinX = ((mapWidth - 2 - 8) * 12 - 128);
                    cameraMaxX = (mapWidth - 8) * 12 - 64;
                    // shift the last columns of the map down by two rows
                    for (int col = mapWidth - 24; col < mapWidth; col++) {
                        // Rows are walked bottom-up so each source row, two above, is read before
                        // it is overwritten. Rows 0 to 2 and the last row keep their tiles.
                        for (int i = mapHeight - 2; i >= 3; i--) {
                            mapData[(i * mapWidth + col + 3)] = mapData[((i - 2) * mapWidth + col + 3)];
                        }
                    }
                }
                // packedGroupId continues from the end of the file entries, so these fourteen
                // writes fill exactly the reserved slots.
                if (GameCanvas.gameMode == 7) {
                    mapId = 0;
                    while (mapId < 5) {
                        launched[packedGroupId] = false;
                        entryCodes[packedGroupId] = 10;
                        colorTable[packedGroupId] = 0;
                        colorIndex[packedGroupId] = 0;
                        mapId++;
                        packedGroupId++;
                    }
                    mapId = 0;
                    while (mapId < 3) {
                        launched[packedGroupId] = false;
                        entryCodes[packedGroupId] = 11;
                        colorTable[packedGroupId] = 0;
                        colorIndex[packedGroupId] = 0;
                        mapId++;
                        packedGroupId++;
                    }
                    mapId = 0;
                    while (mapId < 5) {
                        launched[packedGroupId] = false;
                        entryCodes[packedGroupId] = 12;
                        colorTable[packedGroupId] = 0;
                        colorIndex[packedGroupId] = 0;
                        mapId++;
                        packedGroupId++;
                    }
                    extraPhase = 5;
                    launched[packedGroupId] = false;
                    entryCodes[packedGroupId] = 13;
                    colorTable[packedGroupId] = 0;
                    colorIndex[packedGroupId] = 0;
                }
                pad = null;
            }
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
            }
        } catch (Throwable th) {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e2) {
            }
        }
    }

    /**
     * Two-pass tile drawing. With z true, tiles outside the (tileFirst, countdown) range are drawn
     * and the rest are queued. With z false, the queued tiles are drawn.
     */
    private static final void drawTilemap(Graphics g, boolean z) {
        int i;
        int startCol;
        if (z) {
            // The camera pixel position is split into tile index and pixel offset, e.g. loadStep
            // 150 gives column 12 and offset 6. Java division truncates toward zero, so a negative
            // camera gives a negative start tile, and clipStartX/Y then skip the columns and rows
            // outside the map.
            spawnY = GameCanvas.loadStep / 12;
            fireRequested = GameCanvas.loadCounter / 12;
            comboCounter = GameCanvas.loadStep % 12;
            gameMode = GameCanvas.loadCounter % 12;
            drawCount = 0;
            clipStartX = 0;
            clipStartY = 0;
            if (spawnY < 0) {
                clipStartX = -spawnY;
            }
            if (fireRequested < 0) {
                clipStartY = -fireRequested;
            }
            // deathCount and healthTimer are the visible column and row counts. They are cut back
            // so indices stay inside the map.
            comboCount = deathCount;
            clipSize = healthTimer;
            if (spawnY + comboCount > mapWidth) {
                comboCount = mapWidth - spawnY;
            }
            if (fireRequested + clipSize > mapHeight) {
                clipSize = mapHeight - fireRequested;
            }
            for (explosionCount = clipStartX; explosionCount < comboCount; explosionCount++) {
                mapX = spawnY + explosionCount;
                for (targetX = clipStartY; targetX < clipSize; targetX++) {
                    dropCount = fireRequested + targetX;
                    animFrame = mapData[(dropCount * mapWidth + mapX + 3)];
                    if (animFrame != 0) {
                        burstCount = explosionCount * 12 - comboCounter;
                        ammoReserve = targetX * 12 - gameMode;
                        // Tile n is the 12x12 cell at y (n - 1) * 12 in a vertical strip image,
                        // and the clip exposes only that cell. Anchor 20 is TOP | LEFT.
                        if (animFrame <= tileFirst || animFrame >= countdown) {
                            g.setClip(0, 0, 128, 128);
                            g.clipRect(burstCount, ammoReserve, 12, 12);
                            i = 0;
                            startCol = (animFrame - 1) * 12;
                            g.drawImage(backgroundImage, burstCount - i, ammoReserve - startCol, 20);
                        } else {
                            // tiles in this range are queued and drawn in the second pass
                            drawQueue[drawCount++] = burstCount;
                            // Three ints go in per tile: x, y and the zero-based tile index.
                            // drawQueue must hold three per queued visible tile.
                            drawQueue[drawCount++] = ammoReserve;
                            drawQueue[drawCount++] = animFrame - 1;
                        }
                    }
                }
            }
            return;
        }
        // Entries are read backwards, so each triple comes out as index, y, x. drawCount is reset
        // only by the first pass.
        for (lastMapId = drawCount; lastMapId != 0; ) {
            lastMapId--;
            animFrame = drawQueue[lastMapId];
            lastMapId--;
            ammoReserve = drawQueue[lastMapId];
            lastMapId--;
            burstCount = drawQueue[lastMapId];
            i = 0;
            startCol = animFrame * 12;
            g.setClip(0, 0, 128, 128);
            g.clipRect(burstCount, ammoReserve, 12, 12);
            g.drawImage(backgroundImage, burstCount - i, ammoReserve - startCol, 20);
        }
    }

    /**
     * Integer maths truncates: 50 gives 30, 7 gives 4.
     */
    private static final int sixtyPercent(int value) {
        return (value * 60) / 100;
    }

    /**
     * Type 3 spawns two effects, both at 2/3 of the given speed. Only the second slot is returned,
     * and a -1 from the first spawn is ignored. A horizontal speed of magnitude 1 scales to 0, so
     * the pair is then placed as if fired vertically.
     */
    private static final int spawnEffectAt(int type, int x, int y, int velX, int velY, boolean countsTowardAmmo) {
        int palette = 0;
        if (type == 3) {
            // type 3 is spawned as two pieces, the first one slower and offset
            if (velX < 0) {
                x -= player.getFrameWidth();
            }
            velX = (velX * 2) / 3;
            velY = (velY * 2) / 3;
            if (velX == 0) {
                x -= 12;
            }
            spawnEffect(type, x, y, velX, velY, countsTowardAmmo, 0);
            palette = 1;
            if (velX == 0) {
                y -= 12;
            } else if (velX > 0) {
                x += 12;
            } else {
                x -= 12;
            }
        }
        return spawnEffect(type, x, y, velX, velY, countsTowardAmmo, palette);
    }

    /**
     * Takes the highest free slot of 15. When all slots are in use it returns -1 and spawns
     * nothing. The sprite fields are reused: velocityY holds the preset id, speed the horizontal
     * velocity and velocityX the vertical velocity.
     */
    private static final int spawnEffect(int presetId, int x, int y, int velX, int velY, boolean countsTowardAmmo, int palette) {
        int slot = -1;
        int i = 15;
        while (i != 0) {
            i--;
            if (!enemies[i].enabled) {
                slot = i;
                break;
            }
        }
        if (slot != -1) {
            AnimatedSprite sprite = enemies[slot];
            sprite.scaled = true;
            sprite.velocityY = presetId;
            sprite.enabled = true;
            sprite.speed = velX;
            sprite.velocityX = velY;
            sprite.currentFrame = 0;
            sprite.flipped = false;
            sprite.hidden = false;
            sprite.state = 0;
            sprite.animId = -1;
            switch (sprite.velocityY) {
                case 0:
                    sprite.selectFrame(15);
                    if (mode == 1) {
                        sprite.currentFrame = 19;
                        break;
                    } else if (sprite.speed == 0) {
                        sprite.currentFrame = 16;
                        break;
                    }
                    break;
                case 1:
                    sprite.selectFrame(15);
                    if (velX == 0) {
                        sprite.currentFrame = 3;
                        break;
                    }
                    sprite.currentFrame = 1;
                    if (velX < 0) {
                        sprite.currentFrame = 2;
                        break;
                    }
                    break;
                case 2:
                    if (velX == 0) {
                        sprite.selectFrame(15);
                        sprite.currentFrame = GameTables.lookup16[0];
                    } else if (velX > 0) {
                        sprite.selectFrame(16);
                        sprite.currentFrame = GameTables.lookup15[0];
                    } else {
                        x -= player.getFrameWidth();
                        sprite.selectFrame(16);
                        sprite.currentFrame = GameTables.lookup14[0];
                    }
                    // Type 2 moves at a tenth of the given speed, and integer division turns
                    // speeds under 10 into 0.
                    sprite.speed /= 10;
                    sprite.velocityX /= 10;
                    break;
                case 3:
                    sprite.selectFrame(16);
                    sprite.currentFrame = GameTables.lookup17[0] + palette;
                    sprite.state = GameCanvas.frameCounter;
                    sprite.timer = (byte) palette;
                    if (velX < 0) {
                        x -= player.getFrameWidth();
                        break;
                    }
                    break;
                case 4:
                    sprite.selectFrame(15);
                    sprite.hidden = true;
                    sprite.currentFrame = presetId;
                    sprite.play(0, GameTables.lookup18, GameTables.lookup18.length, true);
                    break;
                case 5:
                    sprite.selectFrame(5);
                    sprite.state = GameCanvas.frameCounter;
                    break;
                case 6:
                    sprite.selectFrame(15);
                    sprite.hidden = true;
                    sprite.currentFrame = presetId;
                    sprite.play(1, GameTables.lookup19, GameTables.lookup19.length, true);
                    break;
                case 7:
                    sprite.selectFrame(15);
                    sprite.currentFrame = GameTables.lookup12[0];
                    break;
                case 8:
                    sprite.selectFrame(16);
                    break;
                case 9:
                    sprite.selectFrame(10);
                    break;
                case 12:
                    sprite.selectFrame(15);
                    sprite.currentFrame = GameTables.lookup12[0];
                    break;
                case 17:
                    sprite.selectFrame(15);
                    sprite.hidden = true;
                    sprite.currentFrame = 11;
                    break;
                case 18:
                    sprite.selectFrame(15);
                    sprite.currentFrame = 19;
                    break;
                default:
                    sprite.selectFrame(15);
                    sprite.currentFrame = presetId;
                    break;
            }
            // Positions are kept in hundredths of a pixel: rightX/bottomY in world coordinates,
            // posX/posY relative to the camera.
            sprite.rightX = ((x + GameCanvas.loadStep) * 100);
            sprite.bottomY = ((y + GameCanvas.loadCounter) * 100);
            sprite.posX = x * 100;
            sprite.posY = y * 100;
            if (countsTowardAmmo) {
                sprite.accel = 0;
                if (player.flipped) {
                    sprite.flipped = true;
                    if (!(player.animId == 4 || player.animId == 3)) {
                        x -= sprite.getCurrentWidth();
                    }
                }
                // Only the first piece (palette 0) of a non-type-4 preset uses up ammo, so the
                // two-piece type 3 spawn costs one round. Reaching zero clamps the count and
                // zeroes comboLevel. It also sets gameOver, which drawHud only reads as a request
                // to redraw the combo icon, and then clears.
                if (palette == 0 && sprite.velocityY != 4) {
                    ammoCount--;
                    ammoDirty = true;
                    if (ammoCount <= 0) {
                        ammoCount = 0;
                        comboLevel = 0;
                        gameOver = true;
                    }
                }
                // powerLevel cycles through lookup22 and is advanced before use. Offsets are in
                // hundredths: an entry of 1 moves a vertical shot 5 px right, or a sideways shot 1
                // px up.
                if (sprite.velocityY == 1) {
                    powerLevel++;
                    if (powerLevel >= GameTables.lookup22.length) {
                        powerLevel = 0;
                    }
                    if (velX == 0) {
                        sprite.setRightX(sprite.rightX + GameTables.lookup22[powerLevel] * 200 + 300);
                    } else {
                        sprite.setBottomY(sprite.bottomY + GameTables.lookup22[powerLevel] * 200 - 300);
                    }
                }
            } else {
                sprite.accel = 1;
                if (sprite.velocityY == 6 && sprite.speed > 0) {
                    sprite.flipped = true;
                }
            }
        }
        return slot;
    }

    private static final void drawEffects(Graphics g) {
        int i = 15;
        while (i != 0) {
            i--;
            AnimatedSprite sprite = enemies[i];
            if (sprite.enabled) {
                // drawAt runs with flipped cleared, so effects are drawn unmirrored while the flag
                // stays set for the rest of the logic.
                if (sprite.flipped) {
                    sprite.flipped = false;
                    sprite.drawAt(g, sprite.posX / 100, sprite.posY / 100);
                    sprite.flipped = true;
                } else {
                    sprite.drawAt(g, sprite.posX / 100, sprite.posY / 100);
                }
            }
        }
    }

    /**
     * Eight slots. Unlike effects, positions here are whole pixels. Returns -1 when all are in
     * use.
     */
    private static final int spawnEntity(int type, int flag, int x, int y) {
        int slot = -1;
        int i = 8;
        while (i != 0) {
            i--;
            if (!bullets[i].enabled) {
                slot = i;
                break;
            }
        }
        if (slot != -1) {
            AnimatedSprite sprite = bullets[slot];
            sprite.enabled = true;
            sprite.rightX = x + GameCanvas.loadStep;
            sprite.bottomY = y + GameCanvas.loadCounter;
            sprite.velocityY = type;
            sprite.accel = flag;
            sprite.paused = false;
            sprite.currentFrame = GameTables.lookup51[type];
            sprite.animId = -1;
            sprite.animPos = 0;
            // In mode 2, type 1 is shown at screen y 20 while its world y still comes from y.
            if (GameCanvas.gameMode == 2 && sprite.velocityY == 1) {
                sprite.setPosX(x);
                sprite.setPosY(20);
            } else {
                sprite.setPosX(x);
                sprite.setPosY(y);
            }
            sprite.hidden = true;
            if (sprite.velocityY == 10) {
                sprite.play(5, GameTables.lookup58, GameTables.lookup58.length, true);
                sprite.hidden = false;
            } else if (sprite.velocityY == 8) {
                sprite.loopCount = 1;
            }
        }
        return slot;
    }

    /**
     * Ten slots. counter -1 means no time limit, so the bullet lives until its non-looping
     * animation ends.
     */
    private static final int spawnBullet(int type, int x, int y, boolean homing) {
        int i = -1;
        int slot = 10;
        while (slot != 0) {
            slot--;
            if (!bullets2[slot].enabled) {
                i = slot;
                break;
            }
        }
        if (i != -1) {
            AnimatedSprite bullet = bullets2[i];
            bullet.flipped = false;
            bullet.selectFrame(17);
            bullet.currentFrame = 0;
            bullet.enabled = true;
            bullet.rightX = x + GameCanvas.loadStep;
            bullet.bottomY = y + GameCanvas.loadCounter;
            bullet.setPosX(x);
            bullet.setPosY(y);
            bullet.speed = 0;
            bullet.velocityX = 0;
            bullet.velocityY = type;
            bullet.counter = -1;
            bullet.play(type, GameTables.lookup25, GameTables.lookup25.length, false);
            if (homing && type == 0) {
                // damage every nearby actor that is not already hit
                int j = 16;
                while (j != 0) {
                    j--;
                    AnimatedSprite enemy = enemies2[j];
                    if (enemy.enabled && enemy.velocityY == 0 && enemy.delay == -1) {
                        int dx = Math.abs((enemy.posX + enemy.getCurrentWidth() / 2) - ((bullet.posX + bullet.getFrameWidth() / 2)));
                        int dy = Math.abs((enemy.posY + enemy.getCurrentHeight() / 2) - ((bullet.posY + bullet.getFrameHeight() / 2)));
                        // Hits are measured centre to centre within 24 px on both axes, a 48 px
                        // square. Only actors with delay -1 are tested, and setting delay takes an
                        // actor out of this test.
                        if (dx < 24 && dy < 24) {
                            enemy.delay = GameCanvas.frameCounter + 4;
                            damageActor(j, 10);
                        }
                    }
                }
            }
        }
        return i;
    }

    private static final void updateBullets() {
        int i = 10;
        while (i != 0) {
            i--;
            AnimatedSprite sprite = bullets2[i];
            if (sprite.enabled) {
                // Movement is applied in world coordinates. The screen position is recomputed from
                // the camera every frame so bullets keep their place on the map while the view
                // scrolls.
                sprite.rightX += sprite.speed;
                sprite.bottomY += sprite.velocityX;
                sprite.setPosX(sprite.rightX - GameCanvas.loadStep);
                sprite.setPosY(sprite.bottomY - GameCanvas.loadCounter);
                sprite.advanceFrame();
                if (sprite.animId == -1 || (GameCanvas.frameCounter > sprite.counter && sprite.counter != -1)) {
                    sprite.enabled = false;
                }
            }
        }
    }

    private static final void drawBullets(Graphics g) {
        int i = 10;
        while (i != 0) {
            i--;
            AnimatedSprite sprite = bullets2[i];
            if (sprite.enabled) {
                sprite.drawAtPosition(g);
            }
        }
    }

    /**
     * Left-pads to targetLength, and a longer value is cut to its first targetLength characters:
     * ("7", 3, '0') gives "007" and ("1234", 3, '0') gives "123".
     */
    private static final char[] padString(String value, int targetLength, char padChar) {
        StringBuffer builder = new StringBuffer(value);
        char[] result = new char[targetLength];
        while (builder.length() < targetLength) {
            builder.insert(0, padChar);
        }
        builder.getChars(0, targetLength, result, 0);
        return result;
    }

    /**
     * Builds the fixed HUD into a 128x14 image, and drawHud then repaints only the flagged parts.
     * The left box is a 48x8 bevelled bar at (1, 6) with a 43x4 fill at (3, 8). The right box is
     * 63x13 at (64, 1).
     */
    private static final void createHud() {
        int highlight;
        Graphics gfx = null;
        hudImage = Image.createImage(128, 14);
        gfx = hudImage.getGraphics();
        gfx.setColor(0, 0, 0);
        gfx.fillRect(0, 0, hudImage.getWidth(), hudImage.getHeight());
        enemyKills = 64;
        hudTop = 1;
        barX = 1;
        barY = (hudTop + 13) - 8;
        hitPoints = enemyKills + 1;
        lifeY = hudTop + 4;
        lineHeight = enemyKills + 11;
        // Colours are 0xDDDDDD highlight, 0xBBBBBB light edge, 0x506070 shadow and 0xFF8800 bar
        // fill.
        highlight = 14540253;
        gfx.setColor(highlight);
        gfx.drawLine(barX + 1, barY, barX + 1, barY);
        gfx.drawLine(barX, barY + 1, barX, barY + 1);
        gfx.setColor(12303291);
        gfx.drawLine(barX + 2, barY, (barX + 48) - 3, barY);
        gfx.drawLine(barX, barY + 2, barX, (barY + 8) - 2);
        gfx.setColor(5267568);
        gfx.drawLine(barX + 1, (barY + 8) - 1, (barX + 48) - 3, (barY + 8) - 1);
        gfx.drawLine((barX + 48) - 2, barY + 1, (barX + 48) - 2, (barY + 8) - 2);
        gfx.setColor(16746496);
        gfx.fillRect(barX + 2, barY + 2, 43, 4);
        // This clip stays on the HUD graphics and limits all later drawing here to the right box.
        gfx.setClip(0 + enemyKills, 0 + hudTop, 63, 13);
        gfx.setColor(highlight);
        gfx.drawLine(enemyKills + 1, hudTop, enemyKills + 1, hudTop);
        gfx.drawLine(enemyKills, hudTop + 1, enemyKills, hudTop + 1);
        gfx.setColor(12303291);
        gfx.drawLine(enemyKills + 2, hudTop, (enemyKills + 63) - 2, hudTop);
        gfx.drawLine(enemyKills, hudTop + 2, enemyKills, (hudTop + 13) - 2);
        gfx.setColor(5267568);
        gfx.drawLine(enemyKills + 1, (hudTop + 13) - 1, (enemyKills + 63) - 2, (hudTop + 13) - 1);
        gfx.drawLine((enemyKills + 63) - 1, hudTop + 1, (enemyKills + 63) - 1, (hudTop + 13) - 2);
        gfx.drawImage(GameCanvas.iconImage, enemyKills + 35, hudTop + 1, 20);
    }

    /**
     * Each flag repaints its own part once and is then cleared: paused2 the health bar, gameOver
     * the combo icon, ammoDirty the ammo count, firedThisFrame the bounce count, hasBonusRow the
     * bonus points.
     */
    private static final void drawHud(Graphics g) {
        Graphics gfx = hudImage.getGraphics();
        int x;
        gfx.setClip(0, 0, 128, hudImage.getHeight() + 1);
        // The overlay shows from frame 21 up to blinkLimit + 19 and is visible three frames out of
        // every four.
        if (GameCanvas.frameCounter > 20 && GameCanvas.frameCounter < blinkLimit + 20 && GameCanvas.frameCounter % 4 < 3) {
            g.setClip(0, 0, 128, 128);
            g.drawImage(GameCanvas.hudImage, (128 - GameCanvas.hudImage.getWidth()) - 10, (hudTop + GameCanvas.spriteSetA.getFrameHeight()) + 10, 20);
        }
        if (paused2) {
            paused2 = false;
            gfx.setClip(barX + 2, barY + 2, 44, 4);
            gfx.setColor(16746496);
            gfx.fillRect(barX + 2, barY + 2, 44, 4);
            // the bar is filled from the right by the part that is lost
            int fillAmount = 43 - 43 * health / animTimer;
            int fillX = barX + 2 + (43 - fillAmount);
            int fillY = barY + 2;
            gfx.setColor(255, 0, 0);
            // The lost part is red while health is at or below barWarnLevel, and black otherwise.
            if (health > barWarnLevel) {
                gfx.setColor(0, 0, 0);
            }
            gfx.setClip(fillX + 1, fillY, fillAmount, 4);
            gfx.fillRect(fillX + 1, fillY, fillAmount, 4);
        }
        if (gameOver) {
            gameOver = false;
            GameCanvas.spriteSetA.currentFrame = comboLevel + 1;
            GameCanvas.spriteSetA.setPosX(hitPoints);
            GameCanvas.spriteSetA.setPosY(lifeY);
            GameCanvas.spriteSetA.drawAtPosition(gfx);
        }
        if (ammoDirty) {
            ammoDirty = false;
            x = lineHeight + 2;
            gfx.setClip(x, lifeY, (enemyKills + 35) - x, 7);
            gfx.setColor(0, 0, 0);
            gfx.fillRect(x, lifeY, (enemyKills + 35) - x, 7);
            // With comboLevel 0 an icon replaces the number. Counts above 999 are cut to three
            // digits by padString.
            if (comboLevel == 0) {
                GameCanvas.spriteSetA.currentFrame = 0;
                GameCanvas.spriteSetA.setPosX(x + 5);
                GameCanvas.spriteSetA.setPosY(lifeY);
                GameCanvas.spriteSetA.drawAtPosition(gfx);
            } else {
                GameCanvas.drawText(gfx, new String(padString(Integer.toString(ammoCount), 3, '0')), x, 2, false);
            }
        }
        if (firedThisFrame) {
            firedThisFrame = false;
            String str = new String(padString(Integer.toString(bounceCount), 2, '0'));
            x = lineHeight + 35 + 1;
            gfx.setClip(x, 2, enemyKills + 63 - (1 + x), GameCanvas.fontHeight);
            gfx.setColor(0, 0, 0);
            gfx.fillRect(x, 2, enemyKills + 63 - (1 + x), GameCanvas.fontHeight);
            GameCanvas.drawText(gfx, str, x, 2, false);
        }
        if (hasBonusRow) {
            hasBonusRow = false;
            // The field width comes from a fixed six-character string. Text drawn at y -3 has its
            // top cut off by the image edge.
            int width = GameCanvas.measureText("888888");
            gfx.setClip(1, -3, width, GameCanvas.fontHeight - 1);
            gfx.setColor(0, 0, 0);
            gfx.fillRect(1, -3, width, GameCanvas.fontHeight - 1);
            GameCanvas.drawText(gfx, new String(padString(Integer.toString(bonusPoints), 6, '0')), 1, -3, false);
        }
        g.setClip(0, 0, 128, hudImage.getHeight() + 1);
        g.drawImage(hudImage, 0, 0, 20);
        if (state == 0) {
            MenuScreen.leftLabel = 0;
            MenuScreen.paintSoftKey(g, true);
            int textY = 128 - (GameCanvas.fontHeight + 2);
            GameCanvas.spriteSetA.currentFrame = 5;
            GameCanvas.spriteSetA.setPosY(128 - (GameCanvas.spriteSetA.getCurrentHeight() + 2));
            // A continue count of zero or less shows "0". The icon and number sit at x 2 when soft
            // keys are swapped, and are right-aligned to x 126 otherwise.
            String healthText = 0 >= GameCanvas.maxContinues ? "0" : Integer.toString(GameCanvas.maxContinues);
            int textWidth = GameCanvas.measureText(healthText);
            int spriteX = 2;
            if (!GameCanvas.softkeySwap) {
                spriteX = 126 - (textWidth + 1 + GameCanvas.spriteSetA.getCurrentWidth());
            }
            GameCanvas.spriteSetA.setPosX(spriteX);
            GameCanvas.spriteSetA.drawAtPosition(g);
            textY++;
            GameCanvas.drawText(g, healthText, spriteX + (GameCanvas.spriteSetA.getCurrentWidth() + 1), textY, false);
        }
    }
}
