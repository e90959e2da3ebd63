import java.util.Random;
import javax.microedition.lcdui.Image;

public final class EnemyAi {
  private static final Random random = new Random();

  private static int countdown;

  private static int coinCount;

  private static short[] entityType;

  private static byte backgroundType;

  private static int healthTimer;

  public static int state;

  private static byte extraPhase;

  private static boolean hasBonusRow = false;

  private static AnimatedSprite[] enemies2;

  private static int floorY;

  private static int deathCount;

  private static byte enemyLayer;

  private static int cameraMode=0;

  private static int rightEdge;

  private static int bonusTimer;

  private static byte levelType;

  private static boolean paused2=false;

  private static boolean loaded2;

  private static int gameTimer;

  private static int bonusPoints;

  private static AnimatedSprite player;

  private static Image hudImage;

  private static int[] colStarts;

  private static int aimDirection;

  public static int finalScore;

  private static int alarmTick;

  private static byte charSet;

  private static boolean[] launched;

  private static byte lastKey;

  private static int cameraX2;

  private static AnimatedSprite[] bullets2;

  private static int animTimer;

  private static boolean[] laneOpen;

  private static int bounceCount;

  private static int grabbedLedge;

  private static boolean gameOver = false;

  private static int ammoCount;

  private static int ammo;

  private static short[] entryCodes;

  private static boolean bossSpawned;

  private static int bonusLevel;

  private static byte levelIndex2;

  private static byte[] menuItems;

  private static byte lastEvent;

  private static boolean endingFlag;

  private static int cameraX;

  private static long frameNanos;

  private static int cutsceneId;

  private static byte bossPhase = 0;

  private static boolean ammoDirty = false;

  private static boolean firedThisFrame = false;

  private static int mapHeight;

  private static int entryCount;

  private static int pendingAction;

  private static boolean[] activeFlags;

  private static int[] drawQueue;

  private static int bombCount;

  private static int pendingIndex;

  private static int levelIndex;

  private static int jumpCount;

  private static AnimatedSprite[] enemies;

  private static int leftEdge;

  private static int leftScrollLimit;

  private static int hitFlash;

  private static boolean paused;

  private static boolean dirty = false;

  private static int fireRequested;

  private static int shotCount;

  private static int clipTop;

  private static int hitCooldown;

  private static byte lives;

  private static byte powerLevel;

  private static AnimatedSprite[] extraSprites;

  private static int[] baseScore;

  private static int barWarnLevel;

  private static byte barrierCount;

  private static int blinkLimit;

  private static int comboLevel;

  private static int mode;

  private static AnimatedSprite companion;

  private static Image backgroundImage;

  private static int[] colorIndex;

  private static int mapWidth;

  private static int dropCount;

  private static int groundLevel;

  private static int fallCount;

  private static int health;

  /**
   * Puts the player back at the level start with full health, leaving enemies, map and score as
   * they are.
   */
  private static final void startRound() {
    pendingIndex = 0;
    cutsceneId = -1;
    player.currentFrame = 0;
    player.animId= -1;
    player.offsetX = 0;
    player.timer = 0;
    player.setPosX(leftScrollLimit);
    // Starts 24 above the current y.
    player.setPosY(player.posY - 24);
    state = 0;
    paused = true;
    player.visible = true;
    player.flashing = false;
    // animTimer holds the level's full health: 100, or 150 in mode 1.
    health =  animTimer;
    ammoCount = 0;
    bounceCount = 5;
    comboLevel = 0;
    // Modes 0 and 1 set gameTimer 15 frames ahead. Mode 0 also gives 100 ammo and combo 1.
    if (mode == 1) {
      gameTimer = GameCanvas.frameCounter + 15;
      companion.visible = true;
    } else if (mode == 0) {
      gameTimer = GameCanvas.frameCounter + 15;
      ammoCount = 100;
      comboLevel = 1;
    }
    gameOver = true;
    ammoDirty = true;
    paused2 = true;
    firedThisFrame = true;
  }

  // ===========================================================================
  // initLevel() — set up a fresh level.
  // Sizes the world from the map, resets player/camera/enemy state and
  // spawns the level's actors.
  // ===========================================================================
  public static final void initLevel() {
    GameCanvas.bossDefeated = false;

    // --- map geometry ---------------------------------------------------------
    bonusTimer = (mapHeight * 12 );
    clipTop = bonusTimer - 128;
    groundLevel = bonusTimer - 12;
    if (backgroundType == 0) {
      groundLevel -= 8;
    }
    if (mode == 0) {
      floorY = 32;
      levelIndex = 42;
    } else if (backgroundType == 0) {
      floorY = 32;
      levelIndex = 42;
    } else {
      floorY = 64;
      levelIndex = 96;
    }
    shotCount = 0;
    coinCount = 0;
    jumpCount = 0;

    GameCanvas.loadStep = 0;
    GameCanvas.loadCounter = 0;
    endingFlag = false;
    deathCount = 12;
    healthTimer = 12;
    // 12 by 12 gives 144 entries.
    drawQueue = new int[deathCount * healthTimer];
    GameCanvas.stageClearFlag = false;
    player.hidden = true;
    gameTimer = -1;
    // --- reset camera/player/enemy state for the level -----------------------
    paused = false;
    player.flipped = false;
    player.flashing = false;
    cameraMode = 6;
    pendingIndex = 0;
    cutsceneId = -1;
    player.visible = true;
    animTimer = 100;
    // Mode 1 starts with 150 health instead of 100.
    if (mode == 1) {
      animTimer = 150;
      aimDirection = 2;
      companion.visible = true;
    }
    // The warning level is a third of full health: 33 at 100, 50 at 150.
    barWarnLevel = animTimer / 3;
    health = animTimer;
    paused2 = true;
    leftScrollLimit = cameraX2 * 12;
    pendingAction = hitFlash * 12;
    player.currentFrame = 0;
    player.animId = -1;
    player.setRightX(leftScrollLimit);
    player.setBottomY(pendingAction);
    cameraX = 0;
    // --- clear transient state flags ------------------------------------------
    comboLevel = 0;
    gameOver = true;
    ammoCount = 0;
    ammoDirty = true;
    powerLevel = 0;
    bounceCount = 5;
    firedThisFrame = true;
    state = 0;
    GameCanvas.demoMode = 2;
    bonusLevel = 0;
    lives = 0;
    bonusPoints =  GameCanvas.score;
    hasBonusRow = true;
    finalScore = 0;
    GameCanvas.frameCounter = 0;
    // Clears held keys so input from the previous screen does not carry into the level.
    GameCanvas.keyLeft = GameCanvas.keyRight = GameCanvas.keyUp = GameCanvas.keyDown = GameCanvas.keyFire = GameCanvas.keyBomb = GameCanvas.keyJump = GameCanvas.keySoftLeft = false;
    ammo = 0;
    frameNanos = -1L;
    blinkLimit = 20;
    grabbedLedge = -1;
    lastKey = 0;
    // --- lanes / bosses / enemies for this level ------------------------------
    laneOpen = null;
    // One lane per wave flag of this level type, all open at the start.
    laneOpen = new boolean[GameCanvas.waveFlags[levelType]];
    for (int i = 0; i < GameCanvas.waveFlags[levelType]; i++) {
      laneOpen[i] = true;
    }
    bossPhase = 0;
    if (levelType == 3) {
      bossPhase = 10;
    }
    charSet = 0;
    enemyLayer = 0;
    lastEvent = 0;
    extraPhase = 5;
    alarmTick = 0;
    bossSpawned = false;
    // The pools must hold at least 15, 10, 16 and 8 sprites for these fixed counts.
    for (int i = 0; i < 15; i++) {
      enemies[i].enabled = false;
    }
    for (int i = 0; i < 10; i++) {
      extraSprites[i].enabled = false;
    }
    for (int i = 0; i < 16; i++) {
      enemies2[i].enabled = false;
      enemies2[i].delay = -1;
    }
    for (int i = 0; i < 8; i++) {
      bullets2[i].enabled = false;
    }
    for (int i = 0; i < barrierCount; i++) {
      activeFlags[i] = false;
    }
    for (int i = 0; i < entryCount; i++) {
      launched[i] = false;
    }
    levelIndex2 = 1;
    // Built in a 4-slot buffer, then trimmed to the entries used. 2 and 5 are always present, with
    // 3 between them only when sound is present.
    menuItems = new byte[4];
    int idx = 0;
    menuItems[idx++] = 2;
    if (GameCanvas.soundPresent) {
      menuItems[idx++] = 3;
    }
    menuItems[idx++] = 5;
    byte[] tmp = menuItems;
    menuItems = new byte[idx];
    System.arraycopy(tmp, 0, menuItems, 0, idx);
    tmp = null;

    // --- spawn the level's actors ---------------------------------------------
    spawnTileSprites();
    spawnPickups();
  }

  // True when neither tile sampled at the sprite's leading edge (mid-height and top) blocks it.
  private static final boolean canPlace(AnimatedSprite sprite, boolean horizontal) {
    // Samples at mid-height and at the top of the frame: on the left edge, or just past the right
    // edge when horizontal.
    int footY = sprite.getBottomEdge() - sprite.getFrameHeight() / 2;
    int headY = sprite.getBottomEdge() - sprite.getFrameHeight();

    int base = sprite.posX;
    if (horizontal) {
      base += sprite.getCurrentWidth();
    }

    byte lowTile = tileAt(base, footY);
    byte highTile = tileAt(base,  headY);

    // Background 1 also blocks on any tile listed in lookup8.
    if (backgroundType == 1) {
      for (int i = 0; i < GameTables.lookup8.length; i++) {
        if (lowTile == GameTables.lookup8[i] || highTile == GameTables.lookup8[i]) {
          return false;
        }
      }
    }

    // Both bounds are exclusive: only tiles strictly between lookup6 and lookup7 for this
    // background block.
    if ((lowTile > GameTables.lookup6[backgroundType] && lowTile < GameTables.lookup7[backgroundType])
        || (highTile > GameTables.lookup6[backgroundType] && highTile < GameTables.lookup7[backgroundType])) {
      return false;
    }
    return true;
  }

  // Walk one step left; when blocked, turn around and re-think.
  private static final void moveLeft(int index) {
    AnimatedSprite sprite = enemies2[index];
    boolean canMove = canPlace(sprite, false);
    // The edge test applies only when lastFrame is not -1, and then reduces to posX <= 3. A
    // blocking tile or the edge both set tick 2 and call scheduleThink.
    if (!canMove || (sprite.lastFrame != -1 && (sprite.lastFrame == -1 || sprite.posX <= 3))) {
      sprite.tick = 2;
      scheduleThink(index);
      return;
    }
    sprite.flipped = false;
    // Tick 4 holds the sprite in place. posX and rightX always shift together.
    if (sprite.tick != 4) {
      sprite.play(0, GameTables.lookup61, GameTables.lookup61.length, true);
      sprite.posX -= 3;
      sprite.rightX -= 3;
    }
  }

  // Walk one step right; when blocked, turn around and re-think.
  private static final void moveRight(int index) {
    AnimatedSprite sprite = enemies2[index];
    boolean canMove = canPlace(sprite, false);
    // The 3 margin keeps the next 3-step inside the 128 width.
    if (!canMove || (sprite.lastFrame != -1 && (sprite.lastFrame == -1 || sprite.posX >= 128 - (sprite.getCurrentWidth() + 3)))) {
      sprite.tick = 1;
      scheduleThink(index);
      return;
    }
    sprite.flipped = true;
    if (sprite.tick != 4) {
      sprite.play(0, GameTables.lookup61, GameTables.lookup61.length, true);
      sprite.posX += 3;
      sprite.rightX += 3;
    }
  }

  private static final void stepLeft(int index) {
    AnimatedSprite sprite = enemies2[index];
    boolean foot = true;
    // Ground is checked 3 ahead at foot level. With no ground there it stops unless its lower edge
    // is at or below groundLevel, so it does not walk off a ledge.
    if (!isSolidAt(sprite.posX - 3, sprite.getBottomEdge())) {
      foot = false;
    }
    boolean canMove = canPlace(sprite, false);
    // When blocked it stops on frame 3 with tick 0, hitFlag 2 frames ahead, and turns toward the
    // player.
    if (!canMove || (foot != true && sprite.getLowerEdge() < groundLevel) || (sprite.lastFrame != -1 && (sprite.lastFrame == -1 || sprite.posX <= 0))) {
      sprite.animId = -1;
      sprite.currentFrame = 3;
      sprite.tick = 0;
      sprite.hitFlag =  GameCanvas.frameCounter+2;
      faceTowardPlayer(index);
      return;
    }
    sprite.flipped = false;
    sprite.play(0, GameTables.lookup61, GameTables.lookup61.length, true);
    sprite.posX -= 3;
    sprite.rightX -= 3;
  }

  private static final void stepRight(int index) {
    AnimatedSprite sprite = enemies2[index];
    boolean foot = true;
    if (!isSolidAt(sprite.posX + sprite.getCurrentWidth() + 3, sprite.getBottomEdge())) {
      foot = false;
    }
    boolean canMove = canPlace(sprite, true);
    // The right limit here is 128 minus the width, without the 3 margin moveRight uses.
    if (!canMove || (foot != true && sprite.getLowerEdge() < groundLevel) || (sprite.lastFrame != -1 && (sprite.lastFrame == -1 || sprite.posX >= 128 - sprite.getCurrentWidth()))) {
      sprite.animId = -1;
      sprite.currentFrame = 3;
      sprite.tick = 0;
      sprite.hitFlag =  GameCanvas.frameCounter+2;
      faceTowardPlayer(index);
      return;
    }
    sprite.flipped = true;
    sprite.play(0, GameTables.lookup61, GameTables.lookup61.length, true);
    sprite.posX += 3;
    sprite.rightX += 3;
  }

  private static final void updateGuard(int i) {
    collideBullets();
    int tq = GameCanvas.frameCounter % 30;
    AnimatedSprite g = enemies2[i];
    byte zone = findHitPlatform(g, 1);
    if (zone != -1) {
      AnimatedSprite ar = enemies[zone];
      // Damage is read from lookup11 at the hitting projectile's velocityY.
      damageActor(i, GameTables.lookup11[ar.velocityY]);
      // An anchorX of -1 means no death is in progress, so the death sequence starts only once
      // even while hits keep landing.
      if (g.loopCount <= 0 && g.anchorX == -1) {
        g.tick = 3;
        paused = true;
        g.anchorX = GameCanvas.frameCounter;
      }
    }

    switch (g.tick) {
      case 0:
        // Approach order: first into the band from 2/3 of hitCooldown up to hitCooldown (90 gives
        // 60..90), then sideways toward the player, then tick 1.
        if (g.posY < (hitCooldown * 2 / 3)) {
          g.setBottomY(g.bottomY + 2);
        } else if (g.posY > hitCooldown) {
          g.setBottomY(g.bottomY - 2);
        } else if (g.posX + player.getCurrentWidth() < player.posX) {
          g.setRightX(g.rightX + 2);
        } else if (g.posX > player.posX) {
          g.setRightX(g.rightX - 2);
        } else {
          g.tick = 1;
        }
        break;

      case 1:
        // Once the player slips out of reach, it waits 4 frames before chasing.
        if (g.posX + player.getCurrentWidth() < player.posX || g.posX > player.posX) {
          g.counter =  GameCanvas.frameCounter+4;
          g.tick = 2;
        }
        if (tq == 0) {
          g.flashing = true;
        }
        break;

      case 2:
        if ( GameCanvas.frameCounter > g.counter) {
          // Chasing right also moves bottomY up 1 while it is above 0. Chasing left moves it down
          // 1.
          if (g.posX + g.getCurrentWidth() / 3 < player.posX) {
            g.setRightX(g.rightX + 2);
            if (g.bottomY > 0) {
              g.setBottomY(g.bottomY - 1);
            }
          } else if (g.posX > player.posX) {
            g.setRightX(g.rightX - 2);
            g.setBottomY(g.bottomY + 1);
          } else {
            g.tick = 1;
          }
        }
        break;

      case 3: {
        g.setRightX(g.rightX - 1);
        g.setBottomY(g.bottomY + 2);
        int q = GameCanvas.frameCounter - g.anchorX;
        // Death timeline in frames since death: 0-8 idle, 9-17 one explosion a frame, 18-19 five
        // pickups a frame (ten in all), hidden from 19, slot freed after 28.
        if (q < 9) {
        } else if (q < 14) {
          spawnBullet(0, g.posX + randomInt(g.getCurrentWidth() / 2), g.posY + randomInt(g.getCurrentHeight() / 2), false);
        } else if (q < 18) {
          spawnBullet(0, g.posX + randomInt(g.getCurrentWidth() / 2), g.posY + randomInt(g.getCurrentHeight() / 2), false);
        } else if (q < 20) {
          int d = 0;
          while (d < 5) {
            placePickup(g.posX + randomInt(g.getCurrentWidth()), g.posY + randomInt(g.getCurrentHeight()));
            d++;
          }
        } else if (q > 28 && g.enabled) {
          g.enabled = false;
        }
        // The visible flag makes the sound and transition run once.
        if (q > 18 && g.visible) {
          SoundManager.playSound(1);
          startTransition(0);
          g.visible = false;
        }
              }
        break;
    }

    // Three trail effects every 30 frames, at tq 0, 5 and 10. They are placed a third of the width
    // in, offset by 0, +sixtyPercent(10) and -sixtyPercent(10).
    if (g.tick != 3 && (tq == 0 || tq == 5 || tq == 10)) {
      int jx = tq == 10 ? -sixtyPercent(10) : (tq == 5 ? sixtyPercent(10) : 0);
      int pi = spawnEffectAt(9, g.posX + g.getCurrentWidth() / 3 + jx, g.posY + g.getCurrentHeight() / 2, 0, 500, false);
      enemies[pi].loopCount = 8;
    }
  }

  private static final void updateWanderer(int i) {
    AnimatedSprite m = enemies2[i];
    if (m.tick != 6) {
      byte zone = findHitPlatform(m, 1);
      if (zone != -1) {
        AnimatedSprite ar = enemies[zone];
        damageActor(i, GameTables.lookup11[ar.velocityY]);
        if (m.loopCount <= 0) {
          m.tick = 6;
          m.anchorX =  GameCanvas.frameCounter;
        }
      }
    }

    int dx = Math.abs(player.posX - m.posX);
    int dy = player.posY - m.posY;
    // In tick 0, roll picks the next move. Under 15 it enters tick 2 with target y 68, and 15-29
    // enters tick 1 with target y 24. 30-39 targets y 48 and then sweeps, since anchorX 3 becomes
    // tick 3. 40 and over keeps the current tick.
    int roll = randomInt(100);
    boolean shoot = false;

    switch (m.tick) {
      case 0:
        faceTowardPlayer(i);
        m.hidden = false;
        if (roll < 15) {
          m.tick = 2;
          m.counter = -68 + 136;
          m.anchorX = 0;
        } else if (roll < 30) {
          m.tick = 1;
          m.counter = -24 + 48;
          m.anchorX = 0;
        } else if (roll < 40) {
          m.counter = 48;
          m.anchorX = 3;
          m.tick = 1;
          if (m.posY < m.counter) {
            m.tick = 2;
          }
        }
        // Fires once at least 6 frames have passed since the last shot and dy is within 12 of dx,
        // roughly a 45-degree line. For example, dx 40 allows dy 29 to 51.
        if ( GameCanvas.frameCounter - m.phase > 5 && dy > dx - 12 && dy < dx + 12) {
          shoot = true;
        }
        break;

      case 1:
        if (m.anchorX == 3) {
          m.flipped = true;
        } else {
          faceTowardPlayer(i);
        }
        m.hidden = false;
        if (m.posY < m.counter) {
          // anchorX doubles as the tick to enter on arrival: 0 ends the move and 3 starts the
          // sweep. During the death sequence it holds the frame of death instead.
          m.tick = (byte) m.anchorX;
          m.posY = m.counter;
        } else {
          m.setBottomY(m.bottomY - 2);
          if (m.flipped) {
            m.setRightX(m.rightX + 1);
          } else {
            m.setRightX(m.rightX - 1);
          }
        }
        if ( GameCanvas.frameCounter - m.phase > 5 && dy > dx - 12 && dy < dx + 12) {
          shoot = true;
        }
        break;

      case 2:
        if (m.anchorX == 3) {
          m.flipped = true;
        } else {
          faceTowardPlayer(i);
        }
        m.hidden = true;
        if (m.posY > m.counter) {
          m.tick = (byte) m.anchorX;
          m.posY = m.counter;
        }
        if ( GameCanvas.frameCounter - m.phase > 5 && dy > dx - 12 && dy < dx + 12) {
          shoot = true;
        }
        break;

      case 3:
        m.flipped = true;
        m.setRightX(m.rightX + 3);
        if (m.posX > 128 - m.getCurrentWidth()) {
          m.tick = 4;
          m.hidden = false;
        }
        if ( GameCanvas.frameCounter - m.phase > 5) {
          shoot = true;
        }
        break;

      case 4:
        m.flipped = false;
        // Moves left until the whole frame is past the left edge, then rises 24 and walks right
        // back to x 64.
        if (m.posX + m.getFrameWidth() > 0) {
          m.setRightX(m.rightX - 3);
          m.hidden = false;
        } else {
          m.tick = 5;
          m.setBottomY(m.bottomY - 24);
        }
        if ( GameCanvas.frameCounter - m.phase > 5) {
          shoot = true;
        }
        break;

      case 5:
        m.flipped = true;
        if (m.posX < 64) {
          m.setRightX(m.rightX + 3);
          m.hidden = false;
        } else {
          m.tick = 0;
          m.hidden = false;
        }
        if ( GameCanvas.frameCounter - m.phase > 5) {
          shoot = true;
        }
        break;

      case 6: {
        int q = GameCanvas.frameCounter - m.anchorX;
        m.setBottomY(m.bottomY + 2);
        // Same timeline as the guard's but starting at once: bullets for q 0-17, pickups at 18-19,
        // hidden from 18, freed from 28.
        if (q < 14) {
          spawnBullet(0, m.posX + randomInt(m.getCurrentWidth() / 2), m.posY + randomInt(m.getCurrentHeight() / 2), false);
        } else if (q < 18) {
          spawnBullet(0, m.posX + randomInt(m.getCurrentWidth() / 2), m.posY + randomInt(m.getCurrentHeight() / 2), false);
        } else if (q < 20) {
          for (int d = 0; d < 5; d++) {
            placePickup(m.posX + randomInt(m.getCurrentWidth()), m.posY + randomInt(m.getCurrentHeight()));
          }
        } else if (q >= 28) {
          if (m.enabled) {
            m.enabled = false;
          }
        }
        if (q >= 18) {
          if (m.visible) {
            SoundManager.playSound(1);
            startTransition(1);
            m.visible = false;
          }
        }
              }
        break;
    }

    if (shoot == true) {
      int bx = m.posX;
      // The shot leaves at three quarters of the height. When flipped it leaves from the right
      // edge with a positive x speed.
      int by = m.posY + m.getCurrentHeight() * 3 / 4;
      int mn = -333;
      int mx = 333;
      if (m.flipped) {
        bx += m.getCurrentWidth();
        mn = 333;
      }
      spawnEffectAt(12, bx, by, mn, 333, false);
      m.phase =  GameCanvas.frameCounter;
    }
    m.advanceFrame();
  }

  private static final void updateTrapper(int i) {
    AnimatedSprite t = enemies2[i];
    if (t.tick != 4) {
      byte zone = findHitPlatform(t, 1);
      if (zone != -1) {
        AnimatedSprite ar = enemies[zone];
        damageActor(i, GameTables.lookup11[ar.velocityY]);
        if (t.loopCount <= 0) {
          t.tick = 4;
          t.anchorX =  GameCanvas.frameCounter;
        }
      }
    }

    switch (t.tick) {
      case 0:
        // Counter 0 marks the leader. Only it may start an alarm, at a 5% chance a frame and only
        // while no alarm is running.
        if (t.counter == 0) {
          if (alarmTick == 0 && randomInt(100) < 5) {
            alarmTick =  GameCanvas.frameCounter;
            t.tick = 2;
            t.play(0, GameTables.lookup78, GameTables.lookup78.length, false);
            t.anchorX = alarmTick;
          }
        } else if (alarmTick != 0) {
          t.tick = 1;
          // Followers fire in a chain after the leader, 5 frames apart per counter step. Counter 3
          // fires 15 frames after the alarm starts.
          t.anchorX = alarmTick + t.counter * 5;
        }
        break;

      case 1:
        if ( GameCanvas.frameCounter > t.anchorX) {
          t.tick = 2;
          t.play(0, GameTables.lookup78, GameTables.lookup78.length, false);
          int cx = t.posX + t.getCurrentWidth() / 2;
          // Hits only when the trapper's centre lies strictly inside the player's horizontal span.
          if (cx > player.posX && cx < player.posX + player.getCurrentWidth()) {
            damagePlayer(20);
          }
        }
        break;

      case 2:
        if ( GameCanvas.frameCounter > t.anchorX + 5) {
          t.tick = 3;
          t.anchorX = -1;
        }
        break;

      case 3:
        // Only the trapper with counter 4 clears the alarm. The others wait here and return to
        // tick 0 once it has.
        if (t.counter == 4) {
          alarmTick = 0;
          t.tick = 0;
        } else if (alarmTick == 0) {
          t.tick = 0;
        }
        break;

      case 4: {
        int q = GameCanvas.frameCounter - t.anchorX;
        // Bullets at q 0 and 1, nothing at 2 and 3, then the slot is freed.
        if (q < 2) {
          spawnBullet(0, t.getScreenX() + randomInt(t.getCurrentWidth() / 2), t.getScreenY() + randomInt(t.getCurrentHeight() / 2), true);
        } else if (q > 3) {
          t.enabled = false;
          // Losing the leader sets every other live trapper (velocityY 10) to counter 0, so an
          // alarm can still be started.
          if (t.counter == 0) {
            for (int k = 0; k < enemies2.length; k++) {
              AnimatedSprite o = enemies2[k];
              if (o.velocityY == 10 && k != i && o.enabled) {
                o.counter = 0;
              }
            }
          }
        }
              }
        break;
    }
    t.advanceFrame();
  }

  private static final void updateShooter(int i) {
    AnimatedSprite s = enemies2[i];
    if (s.tick != 2) {
      byte zone = findHitPlatform(s, 1);
      if (zone != -1) {
        AnimatedSprite ar = enemies[zone];
        damageActor(i, GameTables.lookup11[ar.velocityY]);
        if (s.loopCount <= 0) {
          s.tick = 2;
          s.anchorX =  GameCanvas.frameCounter;
        }
      }
    }

    switch (s.tick) {
      case 0:
        if (randomInt(100) < 2) {
          s.tick = 1;
          s.anchorX =  GameCanvas.frameCounter + 2;
          s.currentFrame = 2;
          // phase -1 marks that the burst effect is not spawned yet. Tick 1 spawns it once, waits
          // 6 frames, then restores frame 1.
          s.phase = -1;
        }
        break;

      case 1:
        if (s.phase == -1) {
          spawnEffectAt(17, s.getScreenX(), s.getScreenY(), 0, 500, false);
          s.phase =  GameCanvas.frameCounter + 5;
        } else if ( GameCanvas.frameCounter > s.phase) {
          s.tick = 0;
          s.currentFrame = 1;
          s.phase = -1;
        }
        break;

      case 2: {
        int q = GameCanvas.frameCounter - s.anchorX;
        if (q < 2) {
          spawnBullet(0, s.getScreenX() + randomInt(s.getCurrentWidth() / 2), s.getScreenY() + randomInt(s.getCurrentHeight() / 2), true);
        } else if (q > 3) {
          s.enabled = false;
        }
              }
        break;
    }
    s.advanceFrame();
  }

  private static final void updateBoss(int i) {
    AnimatedSprite b = enemies2[i];
    if (b.tick != 3) {
      byte zone = findHitPlatform(b, 1);
      if (zone != -1) {
        AnimatedSprite ar = enemies[zone];
        damageActor(i, GameTables.lookup11[ar.velocityY]);
        if (b.loopCount <= 0) {
          extraPhase--;
          b.tick = 3;
          b.anchorX =  GameCanvas.frameCounter;
          b.visible = false;
        }
      }
    }

    int step = 0;
    if (extraPhase > 0) {
      // A 2% chance per frame, at most once every 6 frames because phase is pushed 5 ahead.
      if ( GameCanvas.frameCounter > b.phase && randomInt(100) < 2) {
        spawnEffectAt(18, b.getScreenX() + b.getCurrentWidth() / 2, b.getScreenY(), 0, 500, false);
        b.phase =  GameCanvas.frameCounter + 5;
      }
      // The number of bosses left sets the shared speed. With 5 or 4 left it moves 2 a frame, with
      // 3 left 3, with 2 left 5 and with 1 left 10. At 0 the division is skipped and step stays 0.
      step = 10 / extraPhase;
    }

    switch (b.tick) {
      case 0:
        // The boss starts moving only once loadStep plus the player's x reaches 420.
        if (GameCanvas.loadStep + player.posX >= 420) {
          b.tick = 1;
          loaded2 = true;
        }
        break;

      case 1:
        // loaded2 is shared by every boss, so the group moves together. One reaching the left edge
        // turns all of them right, and one reaching the right edge turns all of them left.
        if (!loaded2) {
          b.tick = 2;
          break;
        }
        if (b.posX - step <= 0) {
          b.tick = 2;
          loaded2 = false;
        } else {
          b.setPosX(b.posX - step);
        }
        break;

      case 2:
        if (!loaded2) {
          b.setPosX(b.posX + step);
          if (b.posX + b.getCurrentWidth() >= 128) {
            loaded2 = true;
          }
        } else {
          b.tick = 1;
        }
        break;

      case 3: {
        int q = GameCanvas.frameCounter - b.anchorX;
        if (q < 2) {
          spawnBullet(0, b.getScreenX() + randomInt(b.getCurrentWidth() / 2), b.getScreenY() + randomInt(b.getCurrentHeight() / 2), true);
        } else if (q > 3) {
          b.enabled = false;
        }
              }
        break;
    }
    b.advanceFrame();
  }

  private static final void updateCaptain(int i) {
    AnimatedSprite c = enemies2[i];
    // True only on frames where the captain took a hit.
    dirty = false;

    if (c.tick != 1) {
      byte zone = findHitPlatform(c, 1);
      if (zone != -1) {
        AnimatedSprite ar = enemies[zone];
        damageActor(i, GameTables.lookup11[ar.velocityY]);
        dirty = true;
        if (c.loopCount <= 0) {
          if (GameCanvas.fastMode) {
            bonusPoints += 100000;
          }
          c.tick = 1;
          c.anchorX =  GameCanvas.frameCounter;
          // Ticks 4, 2, 3 and 1 are the death ticks used by updateTrapper, updateShooter,
          // updateBoss and updateCaptain. With loopCount 0, those actors die along with the
          // captain.
          for (int k = 0; k < 16; k++) {
            AnimatedSprite o = enemies2[k];
            if (o.velocityY == 10) {
              o.loopCount = 0;
              o.tick = 4;
              o.anchorX =  GameCanvas.frameCounter;
            } else if (o.velocityY == 11) {
              o.loopCount = 0;
              o.tick = 2;
              o.anchorX =  GameCanvas.frameCounter;
            } else if (o.velocityY == 12) {
              o.loopCount = 0;
              o.tick = 3;
              o.anchorX =  GameCanvas.frameCounter;
            } else if (o.velocityY == 13) {
              o.loopCount = 0;
              o.tick = 1;
              c.anchorX =  GameCanvas.frameCounter;
            }
          }
        }
      }
    }

    if (c.tick == 1) {
      int q = GameCanvas.frameCounter - c.anchorX;
      // Explosions fill a 96 by 60 box at 432, 108, shifted back by loadStep and loadCounter.
      int bx = 432 - GameCanvas.loadStep;
      int by = 108 - GameCanvas.loadCounter;
      if (q < 14) {
        spawnBullet(0, bx + randomInt(96), by + randomInt(60), false);
      } else if (q < 18) {
        spawnBullet(0, bx + randomInt(96), by + randomInt(60), false);
      } else if (q < 20) {
        int d = 0;
        while (d < 5) {
          spawnBullet(0, bx + randomInt(96), by + randomInt(60), false);
          d++;
        }
      } else if (q >= 28) {
        if (c.enabled) {
          c.enabled = false;
          // Runs once, because enabled is cleared first.
          startStage();
        }
      }
      if (q >= 18) {
        if (c.visible) {
          SoundManager.playSound(1);
          startTransition(1);
          c.visible = false;
        }
      }
    } else if ( GameCanvas.frameCounter > c.phase) {
      c.phase =  GameCanvas.frameCounter + 5;
      c.counter--;
      if (c.counter < 0) {
        GameCanvas.stageClearFlag = true;
        c.counter = 0;
        c.enabled = false;
        advanceDeath();
      }
    }

    c.advanceFrame();
  }
}
