/*
 * Runs one side-scrolling stage on a 128 by 128 pixel screen: updateLoad loads the map, backdrop,
 * frame sets and HUD one phase per call, startGame resets everything, update advances the world
 * once per frame and drawScene paints it. All state is static and shared, so the player, the fixed
 * pools of 15 projectiles, 10 explosions, 16 actors and 8 items, and the tile map are read and
 * written by every update method. state selects what update, drawScene and handleGameState do: 0
 * is live play, 1 the pause menu, 2 the results panel, 5 and 8 the continue prompts, 4 and 7 game
 * over, and 9 the short run-on after a stage is cleared. Screen positions are world positions
 * minus GameCanvas.scrollX and scrollY, and projectiles keep theirs in hundredths of a pixel.
 * updateLoad must have run through its phases before startGame, and startGame before the first
 * update.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {

    /**
     * Generator behind randomInt, which every random choice in the enemy, item and explosion code
     * goes through.
     */
    private static final Random random = new Random();
    /**
     * World y in pixels of the floor. startGame sets it to the map pixel height less 12, and 8
     * less again on background 0. The player, actors and items are clamped to it, and several
     * projectile kinds burst at it.
     */
    private static int groundLevel;
    /**
     * Pixels per frame added to posY for anything falling; updateLoad sets it to 6 in phase 3, and
     * dying soldiers rise against it in updateWalker.
     */
    private static int fallSpeed;
    private static int scrollX;
    /**
     * 0 or 1, taken as levelType % 2 in updateLoad. It indexes every per-background tile range
     * table in GameTables and selects how drawBackground paints the backdrop.
     */
    private static byte backgroundType;
    private static int spawnCursor;
    /**
     * World x the player must reach to end the stage. loadLevel sets it to the map width in pixels
     * less 64, and less 8 more columns on level 7.
     */
    private static int exitX;
    /**
     * GameCanvas.levelNumber minus one. It picks the map file and block, the wave tables, the tile
     * strip pair in LEVEL_FILES, the dialog triggers and whether mode is 1.
     */
    private static byte levelType;
    /**
     * 0 when the player is on foot, 1 when the turret sprite rides on the player; updateLoad
     * chooses 1 only for levelType 4. Input, physics, firing and drawing all split on it.
     */
    private static int mode;
    private static int spawnTimer;
    /**
     * Parallax offsets of the backdrop, recomputed each live frame from the scroll and then nudged
     * by updateShake; drawBackground starts its tiling from them.
     */
    private static int backdropOffsetX;
    private static int backdropOffsetY;
    /**
     * Pixels risen per frame during jump phase 1; set to 8 in updateLoad, which with five rising
     * frames gives a 40 px jump.
     */
    private static int jumpHeight;
    /**
     * Off-screen 128 by 14 image holding the HUD. createHud paints its static frame once, and
     * drawHud repaints only the parts whose dirty flags are set before copying the whole image to
     * the top of the screen.
     */
    private static Image hudImage;
    private static int tileCount;
    private static Image backdrop;
    private static int backdropWidth;
    private static int backdropHeight;
    private static int[] tileOffsets;
    private static boolean[] tileFlags;
    private static int[] tileIndices;
    /**
     * The controlled sprite. Its posX and posY are screen coordinates; once it reaches
     * playerAnchorX and playerAnchorY the camera moves instead of the player.
     */
    private static AnimatedSprite player;
    /**
     * Created only in mode 1. drawTurret draws it on top of the player each frame, and
     * handleGameState starts its fire animation when the main gun fires.
     */
    private static AnimatedSprite turret;
    /**
     * Overlay sprites for the mode 0 shooting and throwing poses; renderPlayer positions and draws
     * them beside the player and handlePlayerInput resets their frame when a shot leaves.
     */
    private static AnimatedSprite bulletSprite;
    private static AnimatedSprite grenadeSprite;
    /**
     * Pool of 15 shots and thrown objects for both sides. A slot is free while enabled is false;
     * accel 0 marks the player's shots and accel 1 enemy shots, and positions and velocities are
     * in hundredths of a pixel.
     */
    private static AnimatedSprite[] projectiles;
    /**
     * Pool of 10 explosion sprites in whole pixels, filled by spawnExplosion and freed by
     * updateExplosions when their animation ends.
     */
    private static AnimatedSprite[] explosions;
    /**
     * Pool of 8 pickups, barrels and containers; type indexes the item tables in GameTables, and
     * accel holds the type a container releases.
     */
    private static AnimatedSprite[] items;
    /**
     * Frame number until which the player flickers and stays protected; compared with
     * GameCanvas.frameCounter, so startGame resets it when it resets the counter.
     */
    private static int invulnerableUntil;
    private static int visibleRows;
    /**
     * Screen y of the background 0 backdrop strip. Vertical scrolling in handlePlayerInput moves
     * it against the scroll, and loadBackground sets its base value.
     */
    private static int backdropY;
    /**
     * Current weapon index. It is passed as the preset type when the player fires and indexes
     * GameTables.fireDelay; running out of ammo drops it to 0, and pickups in updateItems raise
     * it.
     */
    private static int weapon;
    /**
     * Running score for this stage, seeded from GameCanvas.score in startGame and raised by kills,
     * pickups and showPoints.
     */
    private static int score;
    private static Image bossImage;

    /**
     * Dirty flags tell drawHud which parts of hudImage to repaint; each code path that changes
     * health, score, weapon, ammo or bombs raises the matching flag.
     */
    private static boolean healthDirty = false;
    private static boolean scoreDirty = false;
    /**
     * x where the ammo digits and bomb count are placed in hudImage; createHud sets it 11 px into
     * the right-hand box.
     */
    private static int hudTextX;
    /**
     * Exclusive end of the visible columns in drawTilemap, cut back so indices stay inside the map
     * width.
     */
    private static int columnEnd;
    /**
     * Selects the branch taken by update, drawScene and handleGameState each frame.
     */
    public static int state;
    /**
     * Height of the last type 3 or 4 actor spawned; updateGuard uses it to pick the band of screen
     * heights the guard settles into.
     */
    private static int guardHeight;

    /**
     * -1 while the player is alive. damagePlayer sets it to 1 on death, which blocks further
     * damage, all movement input and the landing frame until startRound or startGame sets it back.
     */
    private static int cutsceneId;
    /**
     * Frame at which the mode 0 death pose hands over to advanceDeath. It is 0 while alive, and
     * any other value stops updateItems from letting the player collect items.
     */
    private static int deathPoseEnd;
    private static int animDelay;
    /**
     * Count raised once per opened type 2 actor in damageActor; each is worth 1000 in the final
     * score.
     */
    private static int hostagesRescued;
    /**
     * Count of collected type 6 items, worth 5000 each in the final score; level type 0 also needs
     * exactly one to finish.
     */
    private static byte bonusItems;
    /**
     * Gate checked by damagePlayer. updatePlayer clears it each frame once frameCounter is at or
     * past invulnerableUntil, so setting it elsewhere lasts only as long as that window.
     */
    private static boolean invulnerable;
    /**
     * Score plus rescue and bonus points, filled when the stage or game ends and read by the
     * canvas.
     */
    public static int finalScore;
    private static byte bonusType;
    private static boolean bonusActive;
    /**
     * -1 while the camera follows the player freely, a wave index while startWave holds the camera
     * for that wave, and -2 for the single frame after updateWave clears a wave.
     */
    private static int scrollMode;
    /**
     * Waves finished so far in this level; the exit only ends the stage once it reaches
     * GameCanvas.waveFlags for the level type.
     */
    private static byte wavesCleared;

    /** Index of the next dialog trigger */
    private static byte dialogIndex = 0;
    /**
     * A dialog message is drawn while this is true; messageExpiry is the System.currentTimeMillis
     * value after which updateMessage hides it.
     */
    private static boolean messageShown = false;
    private static long messageExpiry;

    /** Wrapped dialog lines for on-screen messages */
    private static String[] messageLines;

    /** Index of the currently selected menu item */
    private static byte menuCursor = 0;
    /**
     * Index into GameCanvas.strings of the title drawn at the top of the pause menu.
     */
    private static byte menuTitle;

    /** Menu item string indices */
    private static byte[] menuItems;
    /**
     * Millisecond time at which states 4, 7 and 9 move on in update.
     */
    private static long stateDeadline;
    /**
     * False from startGame until the first live update; drawScene paints gameplay only once it is
     * true, so nothing is drawn from half-reset pools.
     */
    private static boolean sceneUpdated;
    /**
     * Enabled actors counted in the last updateActors pass after despawning; level 7 ends only
     * when it is zero.
     */
    private static int activeCount;
    /**
     * First visible row inside the map for drawTilemap; above zero only when scrollY is negative.
     */
    private static int rowStart;
    /**
     * Scratch tile value shared by the two drawTilemap passes.
     */
    private static int tileValue;
    /**
     * Horizontal step of the player and of the scroll per frame; startGame sets 6, and
     * updateJumper also uses it as a vertical speed.
     */
    private static int moveSpeed;
    private static int stageTimer;
    /**
     * Number of result steps revealed, 0 to 7; drawResults raises it every 300 ms and
     * handleGameState waits for 7.
     */
    private static byte resultStep;
    /**
     * Millisecond time of the next results step; -1 from startGame until update enters the
     * results.
     */
    private static long resultStepTime;
    /**
     * Receives "3" followed by an exception message when repainting the map behind the results
     * fails.
     */
    public static String statusText = "";

    /**
     * Moves every enabled projectile one frame: the hazard-tile test at its centre, its per-type
     * behaviour, velocity integration in hundredths of a pixel, and removal once it leaves the 128
     * px screen. update calls it in live play and in the run-on states 4, 7 and 9, so shots keep
     * flying after the player stops.
     */
    private static final void updateProjectiles() {
        // Counts down from 15, so projectiles must hold at least 15 sprites. type selects the
        // behaviour below. velocityY is added to worldY and velocityX to worldX.
        for (int i = 15; i != 0; ) {
            AnimatedSprite projectile = projectiles[--i];

            if (projectile.enabled) {
                // Screen pixels before this frame's move; posX 4550 gives x 45. The hazard
                // explosions and several bursts below use these pre-move values.
                int x = projectile.posX / 100;
                int y = projectile.posY / 100;

                int centerX = x + (projectile.getCurrentWidth() / 2);
                int centerY = y + (projectile.getCurrentHeight() / 2);
                // The hazard test uses the sprite's centre. Kinds 3, 4 and 6 survive it, and so do
                // sprites moving upward. Kinds 2 and 5 also spawn an explosion at their top-left
                // corner.
                if (isHazardAt(centerX, centerY)) {
                    if (projectile.velocityY >= 0) {
                        if (projectile.type != 3
                            && projectile.type != 6
                            && projectile.type != 4) {
                            projectile.enabled = false;
                        }
                    }
                    switch (projectile.type) {
                        case 2:
                            spawnExplosion(0, x, y, true);
                            break;
                        case 5:
                            spawnExplosion(0, x, y, true);
                            break;
                    }
                }
                // Scratch values shared by the kinds that probe the map, 4 and 9.
                byte tile;
                int checkY;
                switch (projectile.type) {
                    // Kind 2 counts its frames in state; on frames 4 and 5 it gains 333 in its
                    // direction of travel, or upward when it flies straight up. A leftward -1000
                    // shot is cut to -100 at spawn, then goes to -433 and -766.
                    case 2:
                        projectile.state++;
                        if (projectile.state > 3 && projectile.state < 6) {
                            if (projectile.velocityX == 0) {
                                projectile.velocityY -= 333;
                            }
                            else {
                                if (projectile.flipped) {
                                    projectile.velocityX -= 333;
                                }
                                else {
                                    projectile.velocityX += 333;
                                }
                            }
                        }
                        // Sideways shots swap between two frames every two frames, using the
                        // left-facing table when flipped; upward shots use the hover pair.
                        if (projectile.velocityX != 0) {
                            if (GameCanvas.frameCounter % 4 < 2) {
                                projectile.currentFrame = GameTables.flyFramesRight[0];
                                if (projectile.flipped) {
                                    projectile.currentFrame = GameTables.flyFramesLeft[0];
                                }
                            }
                            else {
                                projectile.currentFrame = GameTables.flyFramesRight[1];
                                if (projectile.flipped) {
                                    projectile.currentFrame = GameTables.flyFramesLeft[1];
                                }
                            }
                        }
                        else {
                            projectile.currentFrame = GameTables.hoverFrames[1];
                            if (GameCanvas.frameCounter % 4 < 2) {
                                projectile.currentFrame = GameTables.hoverFrames[0];
                            }
                        }
                        break;
                    // Kind 3 is the two-piece shot made by spawnProjectile, with timer holding the
                    // piece number. Each frame it rises by sixtyPercent(120) = 72 or
                    // sixtyPercent(200) = 120 hundredths, the two pieces using opposite speeds
                    // depending on direction.
                    case 3:
                        if (projectile.velocityX != 0) {
                            if (projectile.timer == 1) {
                                if (projectile.velocityX < 0) {
                                    projectile.setWorldY(projectile.worldY - sixtyPercent(120));
                                }
                                else {
                                    projectile.setWorldY(projectile.worldY - sixtyPercent(200));
                                }
                            }
                            else {
                                if (projectile.velocityX < 0) {
                                    projectile.setWorldY(projectile.worldY - sixtyPercent(200));
                                }
                                else {
                                    projectile.setWorldY(projectile.worldY - sixtyPercent(120));
                                }
                            }
                        }
                        projectile.selectFrame(16);
                        projectile.currentFrame = GameTables.splashFrames[1];
                        if (GameCanvas.frameCounter % 2 == 0) {
                            projectile.currentFrame = GameTables.splashFrames[0];
                        }
                        // state holds the spawn frame. Piece 0 is removed once it is 4 frames old;
                        // piece 1 shows splashFrames[0] from age 5 and is removed at age 7.
                        if (projectile.timer == 0 && GameCanvas.frameCounter - projectile.state > 3) {
                            projectile.enabled = false;
                        }
                        else if (projectile.timer == 1 && GameCanvas.frameCounter - projectile.state > 4) {
                            projectile.currentFrame = GameTables.splashFrames[0];
                        }
                        else if (GameCanvas.frameCounter - projectile.state > 5) {
                            projectile.enabled = false;
                        }
                        if (GameCanvas.frameCounter - projectile.state > 6) {
                            projectile.enabled = false;
                        }
                        break;
                    case 4:
                        // Kind 4 sets enabled again every frame it is processed; it leaves the
                        // pool only through the bursts below or the screen-edge test at the end.
                        projectile.enabled = true;
                        projectile.advanceFrame();
                        checkY = projectile.getBottomEdge() / 100;
                        tile = tileAt(x, checkY);
                        // Touching a platform tile while still sliding sideways bursts it with
                        // area damage, centred on x and resting on the probe row.
                        if (tile > GameTables.platformTileMin[backgroundType]
                            && tile < GameTables.platformTileMax[backgroundType]
                            && projectile.velocityX != 0) {
                            spawnExplosion(0,
                                        (x - (explosions[0].getFrameWidth()
                                              / 2)),
                                        (checkY - explosions[0].getFrameHeight()),
                                        true);
                            projectile.enabled = false;
                        }
                        else if (projectile.worldY / 100 + projectile.getCurrentHeight() >= groundLevel) {
                            // On reaching the floor while falling, the first touch bounces it up
                            // at -1000 with a 666 slide in the throw direction and the second
                            // bursts it; state counts the bounces.
                            if (projectile.velocityY > 0) {
                                if (projectile.state > 0) {
                                    spawnExplosion(0,
                                                (x - (explosions[0].getFrameWidth()
                                                      / 2)),
                                                (checkY - explosions[0].getFrameHeight()),
                                                true);
                                    projectile.enabled = false;
                                }
                                else {
                                    projectile.velocityY = -1000;
                                    projectile.state++;
                                    projectile.velocityX = 666;
                                    if (projectile.flipped) {
                                        projectile.velocityX = -projectile.velocityX;
                                    }
                                }
                            }
                        }
                        // Gravity adds sixtyPercent(700) = 420 hundredths per frame up to 1000,
                        // and sideways speed bleeds off by 100 per frame until it stops at 0.
                        projectile.velocityY += sixtyPercent(700);
                        if (projectile.velocityY > 1000) {
                            projectile.velocityY = 1000;
                        }
                        if (projectile.velocityX > 0) {
                            projectile.velocityX -= 100;
                            if (projectile.velocityX < 0) {
                                projectile.velocityX = 0;
                            }
                        }
                        else if (projectile.velocityX < 0) {
                            projectile.velocityX += 100;
                            if (projectile.velocityX > 0) {
                                projectile.velocityX = 0;
                            }
                        }
                        break;
                    case 5:
                        // fly diagonally
                        if (GameCanvas.frameCounter - projectile.state > 2) {
                            // Every third frame, with state holding the last step frame, x speed
                            // drops by 100 to a floor of 333, y speed grows by 333 to at most
                            // 1000, and the frame steps up to at most 4, so the shell curves
                            // downward.
                            projectile.state = GameCanvas.frameCounter;
                            projectile.velocityX -= 100;
                            projectile.velocityY += 333;
                            if (projectile.velocityX < 333) {
                                projectile.velocityX = 333;
                            }
                            if (projectile.velocityY > 1000) {
                                projectile.velocityY = 1000;
                            }
                            if (projectile.currentFrame < 4) {
                                projectile.currentFrame++;
                            }
                        }
                        // Bursts with area damage when its bottom reaches screen y 110, a fixed
                        // line rather than the map floor.
                        if (y + projectile.getCurrentHeight() >= 110) {
                            spawnExplosion(0, x, y, true);
                            projectile.enabled = false;
                        }
                        break;
                    case 6:
                        projectile.advanceFrame();
                        // sixtyPercent(600) adds 360 hundredths of gravity per frame, capped at
                        // 1000; it bursts without area damage once its bottom reaches screen y 104
                        // while falling.
                        projectile.velocityY += sixtyPercent(600);
                        if (projectile.velocityY > 1000) {
                            projectile.velocityY = 1000;
                        }
                        int bottomY = projectile.getBottomEdge() / 100;
                        if (bottomY >= 104) {
                            if (projectile.velocityY > 0) {
                                spawnExplosion(0,
                                            (x - (explosions[0].getFrameWidth()
                                                   / 2)),
                                            (bottomY - explosions[0].getFrameHeight()),
                                            false);
                                projectile.enabled = false;
                            }
                        }
                        break;
                    case 7:
                        // Two-frame idle cycle, switching every two frames.
                        projectile.currentFrame = GameTables.idleFrames[1];
                        if (GameCanvas.frameCounter % 4 < 2) {
                            projectile.currentFrame = GameTables.idleFrames[0];
                        }
                        break;
                    case 8:
                        // Bobs 1 px down then 1 px up in two-frame steps, so the bob adds no drift
                        // to its velocity.
                        projectile.selectFrame(16);
                        if (GameCanvas.frameCounter % 4 < 2) {
                            projectile.setWorldY(projectile.worldY + 100);
                            projectile.currentFrame = GameTables.bobFrames[0];
                        }
                        else {
                            projectile.setWorldY(projectile.worldY - 100);
                            projectile.currentFrame = GameTables.bobFrames[1];
                        }
                        break;
                    case 9:
                        // Compares world y plus half its height with groundLevel, both world
                        // values, and bursts without area damage once below the floor.
                        checkY = (projectile.worldY / 100) + (projectile.getCurrentHeight() / 2);
                        if (checkY > groundLevel) {
                            projectile.enabled = false;
                            spawnExplosion(0, x, y, false);
                        }
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 15:
                        // Same two-frame idle cycle as kind 7.
                        projectile.currentFrame = GameTables.idleFrames[1];
                        if (GameCanvas.frameCounter % 4 < 2) {
                            projectile.currentFrame = GameTables.idleFrames[0];
                        }
                        break;
                }
                // Velocities are added in hundredths, so a speed of 1000 moves 10 px per frame.
                projectile.worldX += projectile.velocityX;
                projectile.worldY += projectile.velocityY;
                // Screen position is world position minus the scroll offsets scrollX and
                // scrollY, scaled by 100.
                projectile.posX = projectile.worldX - (GameCanvas.scrollX * 100);
                projectile.posY = projectile.worldY - (GameCanvas.scrollY * 100);

                x = projectile.posX / 100;
                y = projectile.posY / 100;

                // Removed once wholly off the 128 px screen on any side; the left and top tests
                // allow for the sprite's size so it leaves cleanly.
                if (x < -projectile.getCurrentWidth()
                    || x > 128
                    || y < -projectile.getCurrentHeight()
                    || y > 128) {
                    projectile.enabled = false;
                }
            }
        }
    }

    /**
     * Advances the player one frame: clears invulnerability when due, runs the death sequence
     * while cutsceneId is set, steps the jump phases, applies floor and platform contact, takes
     * hits from enemy shots and fires dialog triggers. update calls it in live play before actors
     * and projectiles, so their tests see the new position.
     */
    private static final void updatePlayer() {
        // invulnerableUntil is a frame number. renderPlayer flickers the player until frameCounter
        // reaches it.
        if (GameCanvas.frameCounter >= invulnerableUntil) {
            invulnerable = false;
        }
        animDelay = 6;
        if (player.crouching) {
            animDelay = 3;
        }

        // cutsceneId is set only by damagePlayer on death; mode 0 plays a knock-back pose, mode 1
        // a timed explosion sequence.
        if (cutsceneId != -1) {
            if (mode == 0) {
                // Mode 0 death pose: hold frame 18 until frame deathPoseEnd, then hand over to
                // advanceDeath. Returning skips physics, collision and dialog triggers.
                if (player.animId == -1) {
                    player.currentFrame = 18;

                    if (GameCanvas.frameCounter > deathPoseEnd) {
                        advanceDeath();
                    }
                    return;
                }
                // While the death animation runs, frames 16 and 17 throw the player up and to the
                // left and frame 18 sinks it 1 px per frame while still airborne.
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
                        if (player.jumpPhase != 0) {
                            player.setPosX(player.posX - 0);
                            player.setPosY(player.posY + 1);
                        }
                        break;
                }
            }
            else if (mode == 1) {
                // Frame 0 is held for the whole sequence; anchorX was stamped with the death frame
                // by damagePlayer.
                player.currentFrame = 0;
                // anchorX holds the frame the sequence started. Ages 0-17 spawn one explosion per
                // frame in the top-left quarter of the player. Ages 18-19 drop five pickups per
                // frame anywhere over the player. Ages 20-27 wait, and age 28 ends the sequence.
                int age = GameCanvas.frameCounter - player.anchorX;
                if (age < 9) {
                    spawnExplosion(0,
                            player.posX + randomInt(player.getCurrentWidth() / 2),
                            player.posY + randomInt(player.getCurrentHeight() / 2),
                            false);
                } else if (age < 14) {
                    spawnExplosion(0,
                            player.posX + randomInt(player.getCurrentWidth() / 2),
                            player.posY + randomInt(player.getCurrentHeight() / 2),
                            false);
                } else if (age < 18) {
                    spawnExplosion(0,
                            player.posX + randomInt(player.getCurrentWidth() / 2),
                            player.posY + randomInt(player.getCurrentHeight() / 2),
                            false);
                } else if (age < 20) {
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
                } else if (age < 28) {
                } else {
                    advanceDeath();
                    return;
                }

                // From age 18 the first pass plays sound 1, shakes the screen and hides both
                // player and turret; visible then stays false, so this runs once.
                if (age >= 18 && player.visible) {
                    SoundManager.playSound(1);
                    startShake(0);
                    player.visible = false;
                    turret.visible = false;
                }
            }
        }

        // jumpPhase: 0 on the ground, 1 rising, 2 one frame at the top, 3 falling. timer counts
        // frames within the jump.
        if (player.jumpPhase == 0) {
            // grounded is set only when standing, so an unsupported player that was not standing
            // enters the falling phase at timer 5.
            if (!player.grounded) {
                player.timer = 5;
                player.jumpPhase = 3;
            }
        } else {
            // Airborne frames are 3 on foot and 2 in mode 1, where grounded is also cleared for
            // the whole jump.
            if (mode == 0) {
                player.currentFrame = 3;
            }
            else if (mode == 1) {
                player.currentFrame = 2;
                player.grounded = false;
            }
            int t = player.timer;
            if (t > 2 && t < 9) {
                player.currentFrame = 3;
                if (mode == 1) {
                    player.currentFrame = 2;
                }
            }
            // With jumpHeight 8, timers 0 to 4 rise five times for 40 px; timer 5 is the single
            // top frame and 6 onward falls.
            if (t > 5) {
                player.jumpPhase = 3;
            }
            else if (t > 4) {
                player.jumpPhase = 2;
            }
            else {
                player.jumpPhase = 1;
                // Rises by jumpHeight only while timer is 4 or less. If hasHeadroom fails, timer
                // becomes 4, increments to 5 below, and the next frame moves to the top phase.
                if (hasHeadroom()) {
                    player.setPosY(player.posY - jumpHeight);
                }
                else {
                    player.timer = 4;
                    player.jumpPhase = 2;
                }
            }
            player.timer++;
        }

        // -------
        // physics
        // -------
        int overlap = findGroundOverlap(player);
        // During mode 0 animation 7 the checks just below treat the feet as unsupported; the
        // second findGroundOverlap call further down has no such override.
        if (mode == 0 && player.animId == 7) {
            overlap = -1;
        }
        // Reaching the floor snaps the bottom onto groundLevel, ends any jump and, outside a
        // death, resets the frame to the landing pose for the mode.
        if (player.getWorldBottomEdge() >= groundLevel) {
            player.setWorldY(groundLevel - player.getFrameHeight());
            if (player.jumpPhase > 0) {
                player.jumpPhase = 0;
                player.timer = 0;
                if (cutsceneId == -1) {
                    player.animId = -1;
                    player.currentFrame = GameTables.landingFrames[mode];
                }
            }
            player.grounded = true;
        }
        else if (overlap == -1 && player.jumpPhase == 0) {
            // walking off edge
            player.jumpPhase = 3;
            // Timer 8 makes the next frame a plain fall instead of a jump arc.
            player.timer = 8;
        }
        else if (overlap == -1 && player.jumpPhase != 1) {
            // Falling moves fallSpeed px per frame and is skipped while rising, so phase 1 only
            // ever goes up.
            if (player.getWorldBottomEdge() < groundLevel) {
                // falling
                player.setPosY(player.posY + fallSpeed);
            }
        }
        // Re-probed after the move: an overlap lifts the player out of the tile by its depth, e.g.
        // feet at world y 101 sink 5 px, and lands it. Rising frames are exempt, so a jump passes
        // up through platforms.
        overlap = findGroundOverlap(player);
        if (overlap != -1 && player.jumpPhase != 1) {
            player.setPosY(player.posY - overlap);
            player.jumpPhase = 0;
            player.timer = 0;
            player.grounded = true;
        }

        // Kind 0 only accepts enemy shots (accel 1), which findProjectileHit has already disabled;
        // the damage comes from the shot's type.
        byte hitIndex = findProjectileHit(player, 0);
        if (hitIndex != -1) {
            damagePlayer(GameTables.damageByType[projectiles[hitIndex].type]);
        }

        // Levels 0 and 3 share one trigger table. dialogIndex indexes both the trigger x
        // (multiplied by 12 before comparing with scrollX + player.posX) and the message, string
        // 21 + dialogIndex. The message is wrapped to 124 px and shown for 3000 ms. dialogIndex is
        // not reset in this method.
        if (levelType == 0 && dialogIndex < GameTables.dialogTriggerX.length) {
          if (GameCanvas.scrollX + player.posX >=
                GameTables.dialogTriggerX[dialogIndex] * 12) {
              messageLines = GameCanvas.wrapText(
                      GameCanvas.strings[21 + dialogIndex],
                      124);
              messageShown = true;
              messageExpiry = System.currentTimeMillis() + 3000L;
              dialogIndex++;
          }
        } else if (levelType == 3 && dialogIndex < GameTables.dialogTriggerX.length) {
            if (GameCanvas.scrollX + player.posX >=
                GameTables.dialogTriggerX[dialogIndex] * 12) {
                messageLines = GameCanvas.wrapText(
                        GameCanvas.strings[21 + dialogIndex],
                        124);
                messageShown = true;
                messageExpiry = System.currentTimeMillis() + 3000L;
                dialogIndex++;
            }
        }
    }

    /**
     * Runs one frame of the scene by state. Any Throwable is caught and dropped, so a failure ends
     * that frame's update silently and the next frame starts again from the same state.
     */
    public static final void update() {
        try {
            switch (state) {
                case 5:
                    handleGameState();
                    break;
                case 2:
                    handleGameState();
                    break;
                // Game over and stage-clear states keep the world moving without player control
                // until stateDeadline passes.
                case 9:
                case 7:
                case 4:
                    updateActors();
                    updateProjectiles();
                    updateExplosions();
                    updateItems();
                    updateMessage();
                    player.advanceFrame();
                    if (stateDeadline <= System.currentTimeMillis()) {
                        if (state == 9) {
                            // resultStepTime is set from currentTimeMillis, so it holds a
                            // millisecond timestamp, here one second ahead.
                            resultStepTime = System.currentTimeMillis() + 1000L;
                            resultStep = 0;
                            state = 2;
                        }
                        else if (state == 4) {
                            // State 4 already holds finalScore from advanceDeath.
                            GameCanvas.handleStageEnd();
                        }
                        else if (state == 7) {
                            // Example: 2500 points, 3 hostages and 2 bonus items give 2500 +
                            // 3000 + 10000 = 15500.
                            finalScore = score + (1000 * hostagesRescued) + (5000 * bonusItems);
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
                    // The wave update runs before startWave, so a wave cleared this frame lets the
                    // next one start in the same frame.
                    updateWave();
                    startWave();
                    handleGameState();
                    // The player moves before actors and projectiles, so their hit tests see its
                    // new position.
                    updatePlayer();
                    updateActors();
                    updateProjectiles();
                    updateExplosions();
                    updateItems();
                    updateMessage();
                    // Background offset scrolls at half speed and wraps every 128 px of scroll.
                    // scrollX 300 gives 300 % 128 = 44, so the offset is -22.
                    backdropOffsetX = -(GameCanvas.scrollX % 128) / 2;
                    backdropOffsetY = -(GameCanvas.scrollY % 128) / 2;
                    player.advanceFrame();
                    // Shake is applied after the parallax offsets are recomputed, so it adds
                    // jitter on top instead of being overwritten.
                    updateShake();
                    if (GameCanvas.levelNumber == 7) {
                        // In game mode 7 the stage ends when nothing is active and the player
                        // reaches exitX. Otherwise wavesCleared must reach the level's wave flag,
                        // and level 0 also needs bonusItems == 1.
                        if (activeCount == 0 && player.worldX >= exitX) {
                            clearStage();
                        }
                    }
                    else if (player.worldX >= exitX
                             && wavesCleared >= GameCanvas.waveFlags[levelType]
                             && (levelType > 0 || levelType == 0 && bonusItems == 1)) {
                        clearStage();
                    }
                    // The first live frame is done; drawScene may now paint gameplay.
                    sceneUpdated = true;
                    // Counts down from the 2 set in startGame.
                    if (0 != GameCanvas.startFrames) {
                        GameCanvas.startFrames--;
                    }
                    // -2 lasts exactly one frame: updateWave sets it at the top of the frame,
                    // handlePlayerInput sees it, and it returns to -1 here.
                    if (scrollMode == -2) {
                        scrollMode = -1;
                    }
                    break;
            }
        }
        catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Draws the player and, in mode 0, the weapon overlay of firing or throwing animations 0 to 4
     * on their steps 1 and 2; other steps return after the player alone. In mode 1 it draws the
     * turret on top instead.
     */
    private static final void renderPlayer(Graphics g) {
        // Skips every third frame while invulnerableUntil is ahead, giving the flicker. Weapon
        // overlays are skipped too.
        if (invulnerableUntil > GameCanvas.frameCounter) {
            if (GameCanvas.frameCounter % 3 == 0) {
                return;
            }
        }
        player.drawAtPosition(g);
        AnimatedSprite overlay = null;
        int overlayX = 0;  // holds x offset
        int overlayY = 0;                            // holds y offset
        int frame = player.currentFrame;

        // Facing left, the overlay shifts left by two thirds of the player's width; width 30 gives
        // 20.
        if (mode == 0) {
            overlayX = 0;
            bulletSprite.flipped = player.flipped;
            if (player.flipped) {
                overlayX = 2 * player.getCurrentWidth() / 3;
            }
            // Outside steps 1 and 2 no overlay is drawn; the early returns skip the restore
            // further down, and none of them has changed currentFrame.
            if (player.animPos == 1 || player.animPos == 2) {
                switch (player.animId) {
                    case 0:
                        if (player.animPos == 1) {
                            bulletSprite.currentFrame = 0;
                            // The attack frame applies only until currentFrame is restored to frame
                            // below. Anything read in between, such as getScreenX and getScreenY,
                            // sees it; the drawn player keeps that frame.
                            player.currentFrame = 20;
                        }
                        else if (player.animPos == 2) {
                            bulletSprite.currentFrame = 0;
                            player.currentFrame = 21;
                        }
                        overlayX = (player.getScreenX()) - overlayX;
                        overlayY = player.getScreenY();
                        overlay = bulletSprite;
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
                        overlayX = (player.getScreenX()) - overlayX;
                        overlayY = player.getScreenY();
                        overlay = bulletSprite;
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
                        overlayX = (player.getScreenX()) - overlayX;
                        overlayY = player.getScreenY();
                        overlay = bulletSprite;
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
                        overlayX = (player.getScreenX()) - overlayX;
                        overlayY = player.getScreenY();
                        overlay = grenadeSprite;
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
                        overlayX = (player.getScreenX()) - overlayX;
                        overlayY = player.getScreenY();
                        overlay = grenadeSprite;
                        break;
                    default:
                        return;
                }
            }
            else {
                return;
            }
            // Restores the walking or idle frame so update logic never sees the attack frames.
            player.currentFrame = frame;
            overlay.setPosX(overlayX);
            overlay.setPosY(overlayY);
            overlay.drawAtPosition(g);
        }
        else if (mode == 1) {
            // Mode 1 draws frame 4 again on top of the already drawn player during those animation
            // steps, then draws the turret.
            if (player.currentFrame == 3 && player.animPos == 1) {
                player.currentFrame = 4;
                player.drawAtPosition(g);
            }
            else if (player.currentFrame == 4 && player.animPos == 2) {
                player.currentFrame = 4;
                player.drawAtPosition(g);
            }
            drawTurret(g);
        }
    }

    /**
     * Paints the scene for the current state. Drawing errors are caught and dropped, leaving
     * whatever was drawn before the failure.
     */
    public static void drawScene(Graphics g) {
        try {
            switch (state) {
                case 1:
                    // menu
                    g.setClip(0, 0, 128, 128);
                    g.setColor(100, 100, 100);
                    g.fillRect(0, 0, 128, 128);
                    int y = 5;
                    GameCanvas.drawCenteredText(g, GameCanvas.strings[menuTitle],
                                                y, false);
                    y += GameCanvas.fontHeight;
                    int titleWidth = GameCanvas.measureText(GameCanvas.strings[menuTitle]);
                    int underlineX = ((128 - titleWidth) / 2) - 1;
                    // clipRect intersects with the full-screen clip, limiting the underline
                    // drawing to rows from y down.
                    g.clipRect(0,
                               y,
                               128,
                               y + 3);

                    g.setColor(0xffbb22);
                    g.drawLine(underlineX, y, underlineX + titleWidth, y);
                    y++;
                    g.setColor(0x000000);
                    g.drawLine(underlineX, y, underlineX + titleWidth, y);
                    y += (10 + GameCanvas.fontHeight);
                    String label;
                    for (int i = 0; i < menuItems.length; i++) {
                        label = GameCanvas.strings[menuItems[i]];
                        // The sound item shows the current setting as string 7, 8 or 9 for
                        // soundMode 0, 1 or 2; without sound support the item is absent from
                        // menuItems.
                        if (GameCanvas.soundPresent && menuItems[i] == 3) {
                            switch (GameCanvas.soundMode) {
                                case 0:
                                    label += (" : " + GameCanvas.strings[7]);
                                    break;
                                case 1:
                                    label += (" : " + GameCanvas.strings[8]);
                                    break;
                                case 2:
                                    label += (" : " + GameCanvas.strings[9]);
                                    break;
                            }
                        }
                        boolean selected = false;
                        if (menuCursor == i) {
                            selected = true;
                        }
                        GameCanvas.drawCenteredText(g, label, y, selected);
                        y += (2 + GameCanvas.fontHeight);
                    }
                    // Soft key label 10 is painted on the left.
                    MenuScreen.leftLabel = 10;
                    MenuScreen.paintSoftKey(g, true);
                    break;
                case 2:
                    // intro
                    g.setClip(0, 0, 128, 128);
                    // The map behind the results panel is repainted only when
                    // MenuScreen.needsRedraw is set; the panel itself is drawn on every call.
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
                    drawResults(g);
                    break;
                case 0:
                case 4:
                case 7:
                case 5:
                case 8:
                case 9:
                    // Skipped until the first gameplay update has set sceneUpdated, so nothing is
                    // painted from uninitialised state.
                    if (sceneUpdated == false) {
                        break;
                    }
                    // Back-to-front order: background, rear tiles, items, actors, player,
                    // projectiles, explosions, front tiles, then HUD and text on top.
                    drawBackground(g);
                    drawTilemap(g, true);
                    drawItems(g);
                    drawActors(g);
                    renderPlayer(g);
                    drawProjectiles(g);
                    drawExplosions(g);
                    drawTilemap(g, false);
                    drawFloatingScore(g);
                    drawHud(g);
                    drawOverlayText(g);
                    break;
            }

        }
        catch (Throwable t) {
        }
    }

    /**
     * Fills the screen behind the map from backdrop, tiled from backdropOffsetX and
     * backdropOffsetY.
     */
    private static final void drawBackground(Graphics g) {
        g.setClip(0, 0, 128, 128);
        int x = backdropOffsetX;
        // A positive offset, which updateShake can produce, is moved one image width left so the
        // leftmost tile still covers x 0; offset 3 with width 64 starts at -61.
        if (x > 0) {
            x -= backdropWidth;
        }
        int y;
        int startY;
        switch (backgroundType) {
            case 0:
                // background image
                g.setColor(170, 204, 221);
                g.fillRect(0, 0, 128, 128);
                // Type 0 draws one backdrop strip tiled horizontally at backdropY over a flat sky
                // colour, clipped to the strip's height.
                g.clipRect(0, backdropY, 128, backdropHeight);
                while (x < 128) {
                    g.drawImage(backdrop, x, backdropY, Graphics.TOP | Graphics.LEFT);
                    x += backdropWidth;
                }
                break;
            case 1:
                // background image (full)
                if (null == backdrop) {
                    g.setColor(0xf09008);
                    g.fillRect(0, 0, 128, 128);
                }
                else {
                    y = backdropOffsetY;
                    if (y > 0) {
                        y -= backdropHeight;
                    }
                    startY = y;
                    // Tiles in both directions. y is reset to its start value startY for each
                    // column.
                    while (x < 128) {
                        while (y < 128) {
                            g.drawImage(backdrop, x, y, Graphics.TOP | Graphics.LEFT);
                            y += backdropHeight;
                        }
                        y = startY;
                        x += backdropWidth;
                    }
                }
                break;
        }
    }

    /**
     * Player start tile column and row from the layout block; startGame multiplies them by 12 for
     * the start position.
     */
    private static int startColumn;
    private static int startRow;
    /**
     * Map size in tiles, from the three header bytes of mapData.
     */
    private static int mapWidth;
    private static int mapHeight;
    /**
     * Largest GameCanvas.scrollX; at this limit scrolling stops and the player walks on toward the
     * screen edge.
     */
    private static int maxScrollX;
    /**
     * Full health for the level, set in startGame; item health gains are percentages of it and it
     * is also the cap.
     */
    private static int maxHealth;
    /**
     * A third of maxHealth; at or below it drawHud paints the lost part of the bar red instead of
     * black.
     */
    private static int barWarnLevel;
    /**
     * Tile images for the level, one column of 12 px cells indexed by tile value, loaded in
     * updateLoad phase 5.
     */
    private static Image tileStrip;
    /**
     * Exclusive bounds of the tile values that drawTilemap holds back for its second pass, drawn
     * after the sprites.
     */
    private static int levelFrontTileMin;
    private static int levelFrontTileMax;
    /**
     * Row-major tile values after a 3-byte header, mapData[row * mapWidth + column + 3]; 0 means
     * empty.
     */
    private static byte[] mapData;
    /**
     * Barriers from the layout block: type code, tile column and row, and whether spawnBarriers
     * has placed each one yet.
     */
    private static byte barrierCount;
    private static int[] barrierColumns;
    private static int[] barrierRows;
    private static short[] barrierTypes;
    private static boolean[] barrierSpawned;
    /**
     * Entries from the layout block plus, on level 7, the 14 fixed group members; spawnEntries
     * places each once.
     */
    private static int entryCount;
    private static short[] entryCodes;
    private static int[] entryColumns;
    private static int[] entryRows;
    private static boolean[] entrySpawned;
    /**
     * Pool of 16 enemies and other actors; type selects the update method in updateActors and the
     * drawing in drawActors.
     */
    private static AnimatedSprite[] actors;
    /**
     * 12 columns and rows of 12 px tiles cover the 128 px screen plus a partial tile.
     */
    private static int visibleColumns;
    /**
     * Current index into GameTables.spreadOffsets for type 1 shots.
     */
    private static byte spreadIndex;
    /**
     * Player health, 0 to maxHealth; damagePlayer lowers it and health items raise it.
     */
    private static int health;
    /**
     * Rounds left for the current weapon; the first piece of each player shot other than preset 4
     * costs one.
     */
    private static int ammoCount;
    /**
     * Bombs or shells left; startGame and startRound give 5, and type 3 items add 3.
     */
    private static int bombs;
    private static boolean weaponDirty = false;
    private static boolean ammoDirty = false;
    private static boolean bombsDirty = false;
    /**
     * HUD geometry in hudImage pixels, fixed by createHud: the bar frame at the left, the right
     * box from x 64, and the row at y 5 for icon and digits.
     */
    private static int hudBoxX;
    private static int hudTop;
    private static int barX;
    private static int barY;
    private static int weaponIconX;
    private static int hudRowY;
    /**
     * Frames after frame 20 during which drawHud blinks GameCanvas.hudImage; startGame sets 20.
     */
    private static int blinkLimit;
    /**
     * Group members of type 12 still alive on level 7; fewer left makes the remaining ones move
     * faster.
     */
    private static byte bossesLeft;
    /**
     * Tiles queued for the second drawTilemap pass as x, y and value - 1 triples; sized
     * visibleColumns * visibleRows ints, so it holds up to 48 tiles.
     */
    private static int[] drawQueue;
    private static int drawCount;
    /**
     * Scratch fields of drawTilemap, static so the second pass reuses what the first pass
     * computed.
     */
    private static int firstColumn;
    private static int firstRow;
    private static int tileOffsetX;
    private static int tileOffsetY;
    private static int columnStart;
    private static int rowEnd;
    private static int tileX;
    private static int tileY;
    private static int tileColumn;
    private static int tileRow;
    private static int screenColumn;
    private static int screenRow;
    private static int queueIndex;

    /**
     * Reads the current level's map and layout blocks from a resource file into mapData and the
     * barrier and entry arrays, then sets the scroll limit and exit. Level types 0 to 3 come from
     * the first file and 4 upward from the second, each file holding two blocks per level after a
     * short header. Any read failure is swallowed, leaving the fields as far as they were filled.
     */
    private static final void loadLevel() {
        int mapId;
        int group;
        DataInputStream stream = null;
        try {
            mapId = levelType;
            // mapId turns into the level type stored first in the chosen file, 0 or 4, so block
            // numbers start from there.
            if (mapId > 3) {
                stream = new DataInputStream("".getClass().getResourceAsStream("/maps2.bin"));
                mapId = 4;
            } else {
                stream = new DataInputStream("".getClass().getResourceAsStream("/maps1.bin"));
                mapId = 0;
            }
            stream.readShort();
            // Each level has two blocks, so its blocks start at number levelType * 2 within the
            // file; level type 2 in the first file skips blocks 0 to 3.
            group = mapId * 2;
            // skip the two data blocks of every level stored before this one
            for (int packedGroupId = levelType * 2; packedGroupId > group; packedGroupId--) {
                // Each block starts with its byte length; the bytes are skipped one at a time.
                mapId = stream.readInt();
                while (mapId > 0) {
                    stream.readByte();
                    mapId--;
                }
            }
            // The map length includes a 4-byte int that is read and dropped next, hence the
            // subtraction.
            int mapLength = stream.readInt();
            stream.readInt();
            mapLength -= 4;
            mapData = new byte[mapLength];
            for (int i = 0; i < mapLength; i++) {
                mapData[i] = stream.readByte();
            }
            // The layout block has a byte length and a short that is skipped, so it holds length /
            // 2 - 1 shorts; 20 bytes give 9.
            group = stream.readInt();
            stream.readShort();
            group = group / 2 - 1;
            short[] layout = new short[group];
            for (int i = 0; i < group; i++) {
                layout[i] = stream.readShort();
            }
            if (true) {
                // Width is the sum of two signed header bytes, each at most 127, and byte 2 is the
                // height.
                mapWidth = (mapData[0] + mapData[1]);
                mapHeight = mapData[2];
                // Tiles are 12 px and the view is 128 px. A 40-column map gives maxScrollX 328 and
                // exitX 416.
                maxScrollX = ((mapWidth - 2) * 12 - 128);
                exitX = mapWidth * 12 - 64;
                // layout holds the start column and row and the barrier count, then a (type,
                // column, row) triple per barrier, then the entry count and a triple per entry.
                // barrierCount is cast to a byte, so counts above 127 turn negative and the array
                // allocation throws.
                startColumn = layout[0];
                startRow = layout[1];
                barrierCount = (byte) layout[2];
                barrierTypes = new short[barrierCount];
                barrierColumns = new int[barrierCount];
                barrierRows = new int[barrierCount];
                barrierSpawned = new boolean[barrierCount];
                // mapId now walks layout after the three leading shorts.
                mapId = 3;
                int packedGroupId;
                for (packedGroupId = 0; packedGroupId < barrierCount; packedGroupId++) {
                    barrierSpawned[packedGroupId] = false;
                    barrierTypes[packedGroupId] = layout[mapId];
                    mapId++;
                    barrierColumns[packedGroupId] = layout[mapId];
                    mapId++;
                    barrierRows[packedGroupId] = layout[mapId];
                    mapId++;
                }
                entryCount = layout[mapId];
                // Level 7 reserves 14 more entries, 5 + 3 + 5 + 1 for the fixed group appended
                // below.
                int extraEntries = 0;
                if (GameCanvas.levelNumber == 7) {
                    extraEntries = 14;
                    entryCount += extraEntries;
                }
                mapId++;
                entryCodes = new short[entryCount];
                entryColumns = new int[entryCount];
                entryRows = new int[entryCount];
                entrySpawned = new boolean[entryCount];
                for (packedGroupId = 0; packedGroupId < (entryCount - extraEntries); packedGroupId++) {
                    entrySpawned[packedGroupId] = false;
                    entryCodes[packedGroupId] = layout[mapId];
                    // Code 4 is stored as 3, so the two share one actor type; spawnEntries repeats
                    // this mapping.
                    if (entryCodes[packedGroupId] == 4) {
                        entryCodes[packedGroupId] = 3;
                    }
                    mapId++;
                    entryColumns[packedGroupId] = layout[mapId];
                    mapId++;
                    entryRows[packedGroupId] = layout[mapId];
                    mapId++;
                }
                if (GameCanvas.levelNumber == 7) {
                    // Level 7 trims 8 columns off the playable width; a 40-column map gives
                    // maxScrollX 232 and exitX 320.
                    maxScrollX = ((mapWidth - 2 - 8) * 12 - 128);
                    exitX = (mapWidth - 8) * 12 - 64;
                    // shift the last columns of the map down by two rows
                    for (int col = mapWidth - 24; col < mapWidth; col++) {
                        // Rows are walked from the bottom up so each source row i - 2 is copied
                        // before being overwritten; the last row and rows 0 to 2 keep their tiles.
                        for (int i = mapHeight - 2; i >= 3; i--) {
                            mapData[(i * mapWidth + col + 3)] = mapData[((i - 2) * mapWidth + col + 3)];
                        }
                    }
                }
                if (GameCanvas.levelNumber == 7) {
                    // The fixed members continue from where the file's entries ended, at column
                    // and row 0, so spawnEntries releases them on its first run; spawnActor then
                    // moves types 10 to 13 to their own fixed positions.
                    mapId = 0;
                    while (mapId < 5) {
                        entrySpawned[packedGroupId] = false;
                        entryCodes[packedGroupId] = 10;
                        entryColumns[packedGroupId] = 0;
                        entryRows[packedGroupId] = 0;
                        mapId++;
                        packedGroupId++;
                    }
                    mapId = 0;
                    while (mapId < 3) {
                        entrySpawned[packedGroupId] = false;
                        entryCodes[packedGroupId] = 11;
                        entryColumns[packedGroupId] = 0;
                        entryRows[packedGroupId] = 0;
                        mapId++;
                        packedGroupId++;
                    }
                    mapId = 0;
                    while (mapId < 5) {
                        entrySpawned[packedGroupId] = false;
                        entryCodes[packedGroupId] = 12;
                        entryColumns[packedGroupId] = 0;
                        entryRows[packedGroupId] = 0;
                        mapId++;
                        packedGroupId++;
                    }
                    // Level 7 starts with five type 12 members alive.
                    bossesLeft = 5;
                    entrySpawned[packedGroupId] = false;
                    entryCodes[packedGroupId] = 13;
                    entryColumns[packedGroupId] = 0;
                    entryRows[packedGroupId] = 0;
                }
                layout = null;
            }
            // The stream is closed on both the normal and the failing path.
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
     * Two-pass tile drawing. With firstPass true, tiles outside the (levelFrontTileMin,
     * levelFrontTileMax) range are drawn and the rest are queued. With firstPass false, the queued
     * tiles are drawn.
     */
    private static final void drawTilemap(Graphics g, boolean firstPass) {
        int stripY;
        if (firstPass) {
            // The camera pixel position is split into tile index and pixel offset, e.g. scrollX 150
            // gives column 12 and offset 6. Java division truncates toward zero, so a negative
            // camera gives a negative start tile, and columnStart and rowStart then skip the
            // columns and rows outside the map.
            firstColumn = GameCanvas.scrollX / 12;
            firstRow = GameCanvas.scrollY / 12;
            tileOffsetX = GameCanvas.scrollX % 12;
            tileOffsetY = GameCanvas.scrollY % 12;
            drawCount = 0;
            columnStart = 0;
            rowStart = 0;
            if (firstColumn < 0) {
                columnStart = -firstColumn;
            }
            if (firstRow < 0) {
                rowStart = -firstRow;
            }
            // columnEnd and rowEnd start at the visible column and row counts and are cut back so
            // indices stay inside the map.
            columnEnd = visibleColumns;
            rowEnd = visibleRows;
            if (firstColumn + columnEnd > mapWidth) {
                columnEnd = mapWidth - firstColumn;
            }
            if (firstRow + rowEnd > mapHeight) {
                rowEnd = mapHeight - firstRow;
            }
            // Column by column through the visible window; empty tiles, value 0, are skipped in
            // both passes.
            for (screenColumn = columnStart; screenColumn < columnEnd; screenColumn++) {
                tileColumn = firstColumn + screenColumn;
                for (screenRow = rowStart; screenRow < rowEnd; screenRow++) {
                    tileRow = firstRow + screenRow;
                    // The + 3 skips the map header.
                    tileValue = mapData[(tileRow * mapWidth + tileColumn + 3)];
                    if (tileValue != 0) {
                        tileX = screenColumn * 12 - tileOffsetX;
                        tileY = screenRow * 12 - tileOffsetY;
                        // Tile n is the 12x12 cell at y (n - 1) * 12 in a vertical strip image,
                        // and the clip exposes only that cell.
                        if (tileValue <= levelFrontTileMin || tileValue >= levelFrontTileMax) {
                            g.setClip(0, 0, 128, 128);
                            g.clipRect(tileX, tileY, 12, 12);
                            // Tile 5 sits 48 px down the strip, so the strip is drawn 48 px higher
                            // to line that cell up with the clip.
                            stripY = (tileValue - 1) * 12;
                            g.drawImage(tileStrip, tileX, tileY - stripY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            // tiles in this range are queued and drawn in the second pass
                            drawQueue[drawCount++] = tileX;
                            drawQueue[drawCount++] = tileY;
                            drawQueue[drawCount++] = tileValue - 1;
                        }
                    }
                }
            }
            return;
        }
        // Pops triples from the end, so queued tiles are drawn in reverse order; the stored value
        // is already less one.
        for (queueIndex = drawCount; queueIndex != 0; ) {
            queueIndex--;
            tileValue = drawQueue[queueIndex];
            queueIndex--;
            tileY = drawQueue[queueIndex];
            queueIndex--;
            tileX = drawQueue[queueIndex];
            stripY = tileValue * 12;
            g.setClip(0, 0, 128, 128);
            g.clipRect(tileX, tileY, 12, 12);
            g.drawImage(tileStrip, tileX, tileY - stripY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Integer 60 percent, truncated: 700 gives 420 and 10 gives 6.
     */
    private static final int sixtyPercent(int value) {
        return (value * 60) / 100;
    }

    /**
     * Places a projectile of the given preset at screen x and y with velocities in hundredths of a
     * pixel per frame, returning its slot or -1. Type 3 places two pieces 12 px apart at two
     * thirds of the speed, and the returned slot is the second piece.
     */
    private static final int spawnProjectile(int type, int x, int y, int velX, int velY, boolean countsTowardAmmo) {
        int piece = 0;
        if (type == 3) {
            // type 3 is spawned as two pieces, the first one slower and offset
            if (velX < 0) {
                x -= player.getFrameWidth();
            }
            // Two thirds with truncation: 1000 becomes 666.
            velX = (velX * 2) / 3;
            velY = (velY * 2) / 3;
            if (velX == 0) {
                x -= 12;
            }
            placeProjectile(type, x, y, velX, velY, countsTowardAmmo, 0);
            piece = 1;
            // The second piece is 12 px further along its path, or 12 px higher for a vertical
            // shot.
            if (velX == 0) {
                y -= 12;
            } else if (velX > 0) {
                x += 12;
            } else {
                x -= 12;
            }
        }
        return placeProjectile(type, x, y, velX, velY, countsTowardAmmo, piece);
    }

    /**
     * Takes the highest free slot of 15. When all slots are in use it returns -1 and spawns
     * nothing. The sprite's type holds the preset id.
     */
    private static final int placeProjectile(int presetId, int x, int y, int velX, int velY, boolean countsTowardAmmo, int piece) {
        int slot = -1;
        int i = 15;
        while (i != 0) {
            i--;
            if (!projectiles[i].enabled) {
                slot = i;
                break;
            }
        }
        if (slot != -1) {
            AnimatedSprite sprite = projectiles[slot];
            sprite.scaled = true;
            sprite.type = presetId;
            sprite.enabled = true;
            sprite.velocityX = velX;
            sprite.velocityY = velY;
            sprite.currentFrame = 0;
            sprite.flipped = false;
            sprite.falls = false;
            sprite.state = 0;
            sprite.animId = -1;
            // Per-preset frame set and starting frame; presets not listed show the frame numbered
            // like the preset.
            switch (sprite.type) {
                // Preset 0 shows frame 19 in mode 1 and frame 16 when it flies straight up on
                // foot.
                case 0:
                    sprite.selectFrame(15);
                    if (mode == 1) {
                        sprite.currentFrame = 19;
                        break;
                    } else if (sprite.velocityX == 0) {
                        sprite.currentFrame = 16;
                        break;
                    }
                    break;
                case 1:
                    // Preset 1 picks frame 3 for vertical shots, 1 for rightward and 2 for
                    // leftward.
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
                    // Preset 2 flies at a tenth of the given speed; leftward shots start a player
                    // width further left.
                    if (velX == 0) {
                        sprite.selectFrame(15);
                        sprite.currentFrame = GameTables.hoverFrames[0];
                    } else if (velX > 0) {
                        sprite.selectFrame(16);
                        sprite.currentFrame = GameTables.flyFramesRight[0];
                    } else {
                        x -= player.getFrameWidth();
                        sprite.selectFrame(16);
                        sprite.currentFrame = GameTables.flyFramesLeft[0];
                    }
                    sprite.velocityX /= 10;
                    sprite.velocityY /= 10;
                    break;
                case 3:
                    sprite.selectFrame(16);
                    sprite.currentFrame = GameTables.splashFrames[0] + piece;
                    sprite.state = GameCanvas.frameCounter;
                    sprite.timer = piece;
                    if (velX < 0) {
                        x -= player.getFrameWidth();
                        break;
                    }
                    break;
                case 4:
                    // Presets 4 and 6 are marked to fall, start on the frame numbered like the
                    // preset and loop their spin animation; updateProjectiles applies their
                    // gravity.
                    sprite.selectFrame(15);
                    sprite.falls = true;
                    sprite.currentFrame = presetId;
                    sprite.play(0, GameTables.grenadeFrames, GameTables.grenadeFrames.length, true);
                    break;
                case 5:
                    // Preset 5 keeps its spawn frame in state for the every-third-frame steering
                    // in updateProjectiles.
                    sprite.selectFrame(5);
                    sprite.state = GameCanvas.frameCounter;
                    break;
                case 6:
                    sprite.selectFrame(15);
                    sprite.falls = true;
                    sprite.currentFrame = presetId;
                    sprite.play(1, GameTables.enemyGrenadeFrames, GameTables.enemyGrenadeFrames.length, true);
                    break;
                case 7:
                    sprite.selectFrame(15);
                    sprite.currentFrame = GameTables.idleFrames[0];
                    break;
                case 8:
                    sprite.selectFrame(16);
                    break;
                case 9:
                    sprite.selectFrame(10);
                    break;
                case 12:
                    sprite.selectFrame(15);
                    sprite.currentFrame = GameTables.idleFrames[0];
                    break;
                case 17:
                    // Preset 17 is marked to fall and shows frame 11; updateProjectiles has no
                    // case for it, so it flies straight at its velocity.
                    sprite.selectFrame(15);
                    sprite.falls = true;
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
            // Positions are kept in hundredths of a pixel: worldX/worldY in world coordinates,
            // posX/posY relative to the camera.
            sprite.worldX = ((x + GameCanvas.scrollX) * 100);
            sprite.worldY = ((y + GameCanvas.scrollY) * 100);
            sprite.posX = x * 100;
            sprite.posY = y * 100;
            // Player shots get accel 0 and enemy shots accel 1; findProjectileHit and collideBombs
            // use the mark to decide which side a shot can hurt.
            if (countsTowardAmmo) {
                sprite.accel = 0;
                if (player.flipped) {
                    sprite.flipped = true;
                    // Facing left, shots start one sprite width further left, except while throw
                    // animations 3 and 4 run.
                    if (!(player.animId == 4 || player.animId == 3)) {
                        sprite.worldX -= sprite.getCurrentWidth() * 100;
                        sprite.posX -= sprite.getCurrentWidth() * 100;
                    }
                }
                // Only the first piece (piece 0) of a non-type-4 preset uses up ammo, so the
                // two-piece type 3 spawn costs one round. Reaching zero clamps the count and
                // zeroes weapon. It also sets weaponDirty, which drawHud only reads as a request
                // to redraw the weapon icon, and then clears.
                if (piece == 0 && sprite.type != 4) {
                    ammoCount--;
                    ammoDirty = true;
                    if (ammoCount <= 0) {
                        ammoCount = 0;
                        weapon = 0;
                        weaponDirty = true;
                    }
                }
                // spreadIndex cycles through spreadOffsets and is advanced before use. Offsets are
                // in hundredths: an entry of 1 moves a vertical shot 5 px right, or a sideways shot
                // 1 px up.
                if (sprite.type == 1) {
                    spreadIndex++;
                    if (spreadIndex >= GameTables.spreadOffsets.length) {
                        spreadIndex = 0;
                    }
                    if (velX == 0) {
                        sprite.setWorldX(sprite.worldX + GameTables.spreadOffsets[spreadIndex] * 200 + 300);
                    } else {
                        sprite.setWorldY(sprite.worldY + GameTables.spreadOffsets[spreadIndex] * 200 - 300);
                    }
                }
            } else {
                // Enemy shots; a preset 6 heading right is flipped to match its direction.
                sprite.accel = 1;
                if (sprite.type == 6 && sprite.velocityX > 0) {
                    sprite.flipped = true;
                }
            }
        }
        return slot;
    }

    /**
     * Draws every enabled projectile at its hundredths position divided by 100.
     */
    private static final void drawProjectiles(Graphics g) {
        int i = 15;
        while (i != 0) {
            i--;
            AnimatedSprite sprite = projectiles[i];
            if (sprite.enabled) {
                // flipped is cleared only for the draw call, so projectiles are drawn unmirrored
                // and left-facing looks come from their own frames; it is restored for the update
                // logic.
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
     * Places an item in the highest free of 8 slots at screen x and y and returns the slot or -1.
     * heldType goes into accel, which a type 4 item releases as a new item when opened.
     */
    private static final int spawnItem(int type, int heldType, int x, int y) {
        int slot = -1;
        int i = 8;
        while (i != 0) {
            i--;
            if (!items[i].enabled) {
                slot = i;
                break;
            }
        }
        if (slot != -1) {
            AnimatedSprite sprite = items[slot];
            sprite.enabled = true;
            // Items use whole-pixel world coordinates, unlike projectiles.
            sprite.worldX = x + GameCanvas.scrollX;
            sprite.worldY = y + GameCanvas.scrollY;
            sprite.type = type;
            sprite.accel = heldType;
            sprite.grounded = false;
            sprite.currentFrame = GameTables.itemFrames[type];
            sprite.animId = -1;
            sprite.animPos = 0;
            // On level 2 a type 1 item always appears at screen y 20 and falls from there.
            if (GameCanvas.levelNumber == 2 && sprite.type == 1) {
                sprite.setPosX(x);
                sprite.setPosY(20);
            } else {
                sprite.setPosX(x);
                sprite.setPosY(y);
            }
            sprite.falls = true;
            // Type 10 loops animation 5 and does not fall, while updateItems slides it left; type
            // 8 starts with 1 hit point.
            if (sprite.type == 10) {
                sprite.play(5, GameTables.lookup58, GameTables.lookup58.length, true);
                sprite.falls = false;
            } else if (sprite.type == 8) {
                sprite.hitPoints = 1;
            }
        }
        return slot;
    }

    /**
     * Ten slots. counter -1 means no time limit, so the explosion lives until its non-looping
     * animation ends.
     */
    private static final int spawnExplosion(int type, int x, int y, boolean damaging) {
        int slot = -1;
        int i = 10;
        while (i != 0) {
            i--;
            if (!explosions[i].enabled) {
                slot = i;
                break;
            }
        }
        if (slot != -1) {
            AnimatedSprite explosion = explosions[slot];
            explosion.flipped = false;
            explosion.selectFrame(17);
            explosion.currentFrame = 0;
            explosion.enabled = true;
            explosion.worldX = x + GameCanvas.scrollX;
            explosion.worldY = y + GameCanvas.scrollY;
            explosion.setPosX(x);
            explosion.setPosY(y);
            explosion.velocityX = 0;
            explosion.velocityY = 0;
            explosion.type = type;
            explosion.counter = -1;
            explosion.play(type, GameTables.explosionFrames, GameTables.explosionFrames.length, false);
            // Only damaging type 0 bursts hurt actors, and only type 0 actors whose centre lies
            // within 24 px on both axes; centres 20 px apart in x and 10 in y are hit for 10.
            if (damaging && type == 0) {
                // damage every nearby actor that is not already hit
                int j = 16;
                while (j != 0) {
                    j--;
                    AnimatedSprite actor = actors[j];
                    if (actor.enabled && actor.type == 0 && actor.delay == -1) {
                        int dx = Math.abs((actor.posX + actor.getCurrentWidth() / 2) - ((explosion.posX + explosion.getFrameWidth() / 2)));
                        int dy = Math.abs((actor.posY + actor.getCurrentHeight() / 2) - ((explosion.posY + explosion.getFrameHeight() / 2)));
                        if (dx < 24 && dy < 24) {
                            // delay keeps later bursts from hurting the same actor while it is not
                            // -1, and updateWalker lifts a dying soldier while this stamp lies
                            // ahead.
                            actor.delay = GameCanvas.frameCounter + 4;
                            damageActor(j, 10);
                        }
                    }
                }
            }
        }
        return slot;
    }

    private static final void updateExplosions() {
        int i = 10;
        while (i != 0) {
            i--;
            AnimatedSprite sprite = explosions[i];
            if (sprite.enabled) {
                // Movement is applied in world coordinates. The screen position is recomputed from
                // the camera every frame so explosions keep their place on the map while the view
                // scrolls.
                sprite.worldX += sprite.velocityX;
                sprite.worldY += sprite.velocityY;
                sprite.setPosX(sprite.worldX - GameCanvas.scrollX);
                sprite.setPosY(sprite.worldY - GameCanvas.scrollY);
                sprite.advanceFrame();
                if (sprite.animId == -1 || (GameCanvas.frameCounter > sprite.counter && sprite.counter != -1)) {
                    sprite.enabled = false;
                }
            }
        }
    }

    private static final void drawExplosions(Graphics g) {
        int i = 10;
        while (i != 0) {
            i--;
            AnimatedSprite sprite = explosions[i];
            if (sprite.enabled) {
                sprite.drawAtPosition(g);
            }
        }
    }

    /**
     * Left-pads value with padChar and returns exactly targetLength chars; "7" with 3 and '0'
     * gives 007, and a longer value keeps only its first targetLength chars.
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
     * Builds hudImage once per load: black background, an outlined health bar at the left filled
     * with the bar colour, and an outlined box from x 64 with GameCanvas.iconImage at x 99.
     * drawHud later repaints only the parts inside these frames.
     */
    private static final void createHud() {
        int highlight;
        Graphics gfx = null;
        hudImage = Image.createImage(128, 14);
        gfx = hudImage.getGraphics();
        gfx.setColor(0, 0, 0);
        gfx.fillRect(0, 0, hudImage.getWidth(), hudImage.getHeight());
        hudBoxX = 64;
        hudTop = 1;
        barX = 1;
        // barY is 6, so the 8 px bar frame sits at the bottom of the 13 px HUD row.
        barY = (hudTop + 13) - 8;
        weaponIconX = hudBoxX + 1;
        hudRowY = hudTop + 4;
        hudTextX = hudBoxX + 11;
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
        // drawHud clears the bar with the same colour value before drawing the lost part.
        gfx.setColor(16746496);
        gfx.fillRect(barX + 2, barY + 2, 43, 4);
        // The clip keeps the right box's outline inside its 63 by 13 area.
        gfx.setClip(0 + hudBoxX, 0 + hudTop, 63, 13);
        gfx.setColor(highlight);
        gfx.drawLine(hudBoxX + 1, hudTop, hudBoxX + 1, hudTop);
        gfx.drawLine(hudBoxX, hudTop + 1, hudBoxX, hudTop + 1);
        gfx.setColor(12303291);
        gfx.drawLine(hudBoxX + 2, hudTop, (hudBoxX + 63) - 2, hudTop);
        gfx.drawLine(hudBoxX, hudTop + 2, hudBoxX, (hudTop + 13) - 2);
        gfx.setColor(5267568);
        gfx.drawLine(hudBoxX + 1, (hudTop + 13) - 1, (hudBoxX + 63) - 2, (hudTop + 13) - 1);
        gfx.drawLine((hudBoxX + 63) - 1, hudTop + 1, (hudBoxX + 63) - 1, (hudTop + 13) - 2);
        gfx.drawImage(GameCanvas.iconImage, hudBoxX + 35, hudTop + 1, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Each flag repaints its own part once and is then cleared: healthDirty the health bar,
     * weaponDirty the weapon icon, ammoDirty the ammo count, bombsDirty the bomb count, scoreDirty
     * the bonus points.
     */
    private static final void drawHud(Graphics g) {
        Graphics gfx = hudImage.getGraphics();
        int x;
        gfx.setClip(0, 0, 128, hudImage.getHeight() + 1);
        // Between frames 21 and blinkLimit + 19, GameCanvas.hudImage blinks below the HUD, shown
        // on three of every four frames.
        if (GameCanvas.frameCounter > 20 && GameCanvas.frameCounter < blinkLimit + 20 && GameCanvas.frameCounter % 4 < 3) {
            g.setClip(0, 0, 128, 128);
            g.drawImage(GameCanvas.hudImage, (128 - GameCanvas.hudImage.getWidth()) - 10, (hudTop + GameCanvas.hudIcons.getFrameHeight()) + 10, Graphics.TOP | Graphics.LEFT);
        }
        if (healthDirty) {
            healthDirty = false;
            gfx.setClip(barX + 2, barY + 2, 44, 4);
            gfx.setColor(16746496);
            gfx.fillRect(barX + 2, barY + 2, 44, 4);
            // the bar is filled from the right by the part that is lost
            int fillAmount = 43 - 43 * health / maxHealth;
            // With health 50 of 100, 43 - 21 leaves 22 px lost, filled from x 25; it is red once
            // health is at or below barWarnLevel.
            int fillX = barX + 2 + (43 - fillAmount);
            int fillY = barY + 2;
            gfx.setColor(255, 0, 0);
            if (health > barWarnLevel) {
                gfx.setColor(0, 0, 0);
            }
            gfx.setClip(fillX + 1, fillY, fillAmount, 4);
            gfx.fillRect(fillX + 1, fillY, fillAmount, 4);
        }
        if (weaponDirty) {
            weaponDirty = false;
            // Frame weapon + 1, since frame 0 is the icon drawn in place of the ammo count when
            // weapon is 0.
            GameCanvas.hudIcons.currentFrame = weapon + 1;
            GameCanvas.hudIcons.setPosX(weaponIconX);
            GameCanvas.hudIcons.setPosY(hudRowY);
            GameCanvas.hudIcons.drawAtPosition(gfx);
        }
        if (ammoDirty) {
            ammoDirty = false;
            x = hudTextX + 2;
            gfx.setClip(x, hudRowY, (hudBoxX + 35) - x, 7);
            gfx.setColor(0, 0, 0);
            gfx.fillRect(x, hudRowY, (hudBoxX + 35) - x, 7);
            // With weapon 0 an icon replaces the number. Counts above 999 are cut to three
            // digits by padString.
            if (weapon == 0) {
                GameCanvas.hudIcons.currentFrame = 0;
                GameCanvas.hudIcons.setPosX(x + 5);
                GameCanvas.hudIcons.setPosY(hudRowY);
                GameCanvas.hudIcons.drawAtPosition(gfx);
            } else {
                GameCanvas.drawText(gfx, new String(padString(Integer.toString(ammoCount), 3, '0')), x, 2, false);
            }
        }
        if (bombsDirty) {
            bombsDirty = false;
            // Two digits; counts above 99 keep only their first two digits.
            String str = new String(padString(Integer.toString(bombs), 2, '0'));
            x = hudTextX + 35 + 1;
            gfx.setClip(x, 2, hudBoxX + 63 - (1 + x), GameCanvas.fontHeight);
            gfx.setColor(0, 0, 0);
            gfx.fillRect(x, 2, hudBoxX + 63 - (1 + x), GameCanvas.fontHeight);
            GameCanvas.drawText(gfx, str, x, 2, false);
        }
        if (scoreDirty) {
            scoreDirty = false;
            // The score area is six 8 glyphs wide and is cleared before the padded score is drawn
            // at y -3, partly above the image.
            int width = GameCanvas.measureText("888888");
            gfx.setClip(1, -3, width, GameCanvas.fontHeight - 1);
            gfx.setColor(0, 0, 0);
            gfx.fillRect(1, -3, width, GameCanvas.fontHeight - 1);
            GameCanvas.drawText(gfx, new String(padString(Integer.toString(score), 6, '0')), 1, -3, false);
        }
        // The finished HUD is copied to the top of the screen every frame, repainted or not.
        g.setClip(0, 0, 128, hudImage.getHeight() + 1);
        g.drawImage(hudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // In live play the soft key label and the continues count are drawn at the bottom, on the
        // left when softkeySwap is set and right-aligned to x 126 otherwise; zero or fewer
        // continues show 0.
        if (state == 0) {
            MenuScreen.leftLabel = 0;
            MenuScreen.paintSoftKey(g, true);
            int textY = 128 - (GameCanvas.fontHeight + 2);
            GameCanvas.hudIcons.currentFrame = 5;
            GameCanvas.hudIcons.setPosY(128 - (GameCanvas.hudIcons.getCurrentHeight() + 2));
            String healthText = 0 >= GameCanvas.continues ? "0" : Integer.toString(GameCanvas.continues);
            int textWidth = GameCanvas.measureText(healthText);
            int spriteX = 2;
            if (!GameCanvas.softkeySwap) {
                spriteX = 126 - (textWidth + 1 + GameCanvas.hudIcons.getCurrentWidth());
            }
            GameCanvas.hudIcons.setPosX(spriteX);
            GameCanvas.hudIcons.drawAtPosition(g);
            textY++;
            GameCanvas.drawText(g, healthText, spriteX + (GameCanvas.hudIcons.getCurrentWidth() + 1), textY, false);
        }
    }
    private static int cameraX3;
    /**
     * Group members of types 10, 11 and 12 spawned so far; each spawn uses its count as its place
     * in the row, stores it in counter and increments it.
     */
    private static byte trapperCount;
    private static byte shooterCount;
    private static byte bossCount;
    /**
     * Shared direction of all type 12 members, so the group moves as one block.
     */
    private static boolean bossesMoveLeft;
    private static boolean bossSpawned;
    /**
     * True only in frames where the type 13 actor was hit; drawActors paints a box behind its
     * digits then.
     */
    private static boolean captainHit = false;

    /**
     * Steps the 8 pooled items each frame, in this order: gravity and landing, idle animations,
     * pickup by the player, hits by projectiles, and removal past the left edge.
     */
    private static final void updateItems() {
        int i = 8;
        while (i != 0) {
            AnimatedSprite item = items[--i];
            if (item.enabled) {
                item.advanceFrame();
                if (item.falls) {
                    // Falling items land on solid tiles or the floor and then stay put; fallSpeed
                    // moves them while unsupported.
                    if (!item.grounded) {
                        int leftX = item.posX;
                        int rightX = item.posX + item.getCurrentWidth();
                        int bottomEdge = item.getBottomEdge() + 1;
                        // Landing probes one pixel below both bottom corners. If neither probe hits
                        // a solid tile, the item is clamped to groundLevel. A landed (grounded)
                        // item no longer falls.
                        if (isSolidAt(leftX, bottomEdge) || isSolidAt(rightX, bottomEdge)) {
                            item.grounded = true;
                        } else if (item.getWorldBottomEdge() >= groundLevel) {
                            item.grounded = true;
                            item.setWorldY(groundLevel - item.getFrameHeight());
                        }
                    }
                    if (!item.grounded) {
                        item.setPosY(item.posY + fallSpeed);
                    }
                }
                // Types 6, 7 and 9 start a one-shot idle animation when the roll is under 12,
                // about one frame in eight.
                int roll = randomInt(100);
                switch (item.type) {
                    case 6:
                        if (roll < 12) {
                            item.play(1, GameTables.bonusItemFrames, GameTables.bonusItemFrames.length, false);
                            break;
                        }
                        break;
                    case 7:
                        if (roll < 12) {
                            item.play(2, GameTables.healthItemFrames, GameTables.healthItemFrames.length, false);
                            break;
                        }
                        break;
                    case 9:
                        if (roll < 12) {
                            item.play(0, GameTables.pointsItemFrames, GameTables.pointsItemFrames.length, false);
                            break;
                        }
                        break;
                    case 10:
                        // Type 10 slides left 4 px per frame and is dropped once past the left
                        // edge at the end of this loop.
                        item.setWorldX(item.worldX - 4);
                        break;
                }
                // Types 8 and 4 are never collected. Nothing is collected while the player runs
                // animation 7 or deathPoseEnd is non-zero.
                if (overlaps(player, item) && item.type != 8 && item.type != 4 && player.animId != 7 && deathPoseEnd == 0) {
                    // A collected item may pass several of the checks below; each that applies
                    // plays its sound, and any of them can disable the item.
                    if (item.type == 6) {
                        bonusItems++;
                        item.enabled = false;
                        SoundManager.playSound(3);
                    }
                    // itemPoints, itemHealth and damageByType are indexed by type, so every type in
                    // use must be within those tables.
                    int points = GameTables.itemPoints[item.type];
                    // Points items score through showPoints, which floats the value from half the
                    // item's height above its top.
                    if (points != 0) {
                        showPoints(points, item.posX, item.posY - (item.getCurrentHeight() / 2));
                        item.enabled = false;
                        SoundManager.playSound(3);
                    }
                    // The gain is a percentage of maxHealth, which is also the health cap. With
                    // maxHealth 80 and a table value of 25 the gain is 20, and health 70 + 20 is
                    // clamped to 80.
                    int healthGain = ((maxHealth * GameTables.itemHealth[item.type]) / 100);
                    if (healthGain != 0) {
                        health += healthGain;
                        if (health > maxHealth) {
                            health = maxHealth;
                        }
                        healthDirty = true;
                        ammoDirty = true;
                        item.enabled = false;
                        SoundManager.playSound(3);
                    }
                    // Weapon and bomb effects apply only when the item is not in the middle of an
                    // animation.
                    if (item.animId == -1) {
                        switch (item.type) {
                            case 0:
                                SoundManager.playSound(4);
                                // In mode 0, type 0 sets ammo 100 and weapon 1, type 1 sets
                                // 15 and 3, and type 2 sets 10 and 2. In other modes the item is
                                // still consumed and its sound plays.
                                if (mode == 0) {
                                    ammoCount = 100;
                                    weapon = 1;
                                    weaponDirty = true;
                                    ammoDirty = true;
                                }
                                item.enabled = false;
                                break;
                            case 1:
                                SoundManager.playSound(6);
                                if (mode == 0) {
                                    ammoCount = 15;
                                    weapon = 3;
                                    weaponDirty = true;
                                    ammoDirty = true;
                                }
                                item.enabled = false;
                                break;
                            case 2:
                                SoundManager.playSound(5);
                                if (mode == 0) {
                                    ammoCount = 10;
                                    weapon = 2;
                                    weaponDirty = true;
                                    ammoDirty = true;
                                }
                                item.enabled = false;
                                break;
                            case 3:
                                SoundManager.playSound(7);
                                bombs += 3;
                                bombsDirty = true;
                                item.enabled = false;
                                break;
                            default:
                                if (item.type != 8 && item.type != 4) {
                                    item.enabled = false;
                                    break;
                                }
                        }
                    }
                }
                // For items, findProjectileHit reports only accel 0 projectiles, and it has already
                // disabled them.
                if (item.enabled && (item.type == 8 || item.type == 4) && item.animId == -1) {
                    // Kind 2 only reports player shots, which it disables without any burst.
                    byte hitIndex = findProjectileHit(item, 2);
                    if (hitIndex != -1) {
                        if (item.type == 8) {
                            AnimatedSprite projectile = projectiles[hitIndex];
                            // Each hit subtracts a value looked up by the projectile's type. At
                            // zero or below the item triggers; otherwise it shows frame 15.
                            item.hitPoints -= GameTables.damageByType[projectile.type];
                            if (item.hitPoints <= 0) {
                                SoundManager.playSound(1);
                                startShake(1);
                                explodeItem(i);
                                // Other barrels whose centre lies within 36 px of this one on both
                                // axes go off at once through explodeItem; those bursts do not
                                // look for further barrels themselves.
                                int j = 8;
                                while (j != 0) {
                                    AnimatedSprite other = items[--j];
                                    if (j != i && other.enabled && other.type == 8) {
                                        int centerX = item.posX + (item.getCurrentWidth() / 2);
                                        int centerY = item.posY + (item.getCurrentHeight() / 2);
                                        int dx = Math.abs(centerX - (other.posX + (other.getCurrentWidth() / 2)));
                                        int dy = Math.abs(centerY - (other.posY + (other.getCurrentHeight() / 2)));
                                        if (dx < 36 && dy < 36) {
                                            explodeItem(j);
                                        }
                                    }
                                }
                            } else {
                                item.currentFrame = 15;
                            }
                        } else if (item.type == 4) {
                            item.play(4, GameTables.pickupFrames, GameTables.pickupFrames.length, false);
                        }
                    }
                    // In mode 1 driving into a type 4 item also opens it.
                    if (mode == 1 && item.type == 4 && overlaps(item, player)) {
                        item.play(4, GameTables.pickupFrames, GameTables.pickupFrames.length, false);
                    }
                }
                // Animation 4 of a type 4 item runs until animPos passes 3. The item then spawns
                // the item it holds, passing its accel as the first argument, and is removed.
                if (item.enabled && item.type == 4 && item.animId == 4 && item.animPos > 3) {
                    spawnItem(item.accel, 0, item.posX, item.posY);
                    item.enabled = false;
                }
                if (item.enabled) {
                    if (item.posX < (-item.getCurrentWidth())) {
                        item.enabled = false;
                    }
                }
            }
        }
    }

    /**
     * Re-applies the stored worldX and worldY before drawing, so the drawn position follows them.
     */
    private static final void drawItems(Graphics graphics) {
        int i = 8;
        while (i != 0) {
            AnimatedSprite item = items[--i];
            if (item.enabled) {
                item.setWorldX(item.worldX);
                item.setWorldY(item.worldY);
                item.drawAtPosition(graphics);
            }
        }
    }

    /**
     * left false probes moveSpeed pixels past the right edge, and true probes moveSpeed
     * pixels before the left edge. The upper probe sits at the sprite top in mode 0, or half the
     * frame height above the bottom in other modes. The lower probe sits a quarter of the current
     * height above the bottom.
     */
    private static final boolean canWalk(boolean left) {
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
        int probeX;
        if (!left) {
            probeX = player.posX + (player.getCurrentWidth() + moveSpeed);
        } else {
            probeX = player.posX - moveSpeed;
        }
        byte upperTile = tileAt(probeX, upperY);
        byte lowerTile = tileAt(probeX, lowerY);
        boolean blocked = false;
        // Background 1 also lists single wall tiles, checked before the range test.
        if (backgroundType == 1) {
            for (int i = 0; i < GameTables.wallTiles.length; i++) {
                if (upperTile == GameTables.wallTiles[i] || lowerTile == GameTables.wallTiles[i]) {
                    blocked = true;
                    break;
                }
            }
        }
        // A tile strictly between wallTileMin and wallTileMax blocks the way. So does any wallTiles
        // tile when backgroundType is 1, and any enabled type 7 entity that overlaps the player.
        if (!blocked && !((upperTile > GameTables.wallTileMin[backgroundType] && upperTile < GameTables.wallTileMax[backgroundType]) || (lowerTile > GameTables.wallTileMin[backgroundType] && lowerTile < GameTables.wallTileMax[backgroundType]))) {
            // A type 7 actor already overlapping the player blocks walking in either direction.
            int i = 16;
            while (i != 0) {
                AnimatedSprite other = actors[--i];
                if (other.type == 7 && other.enabled && overlaps(player, other)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the tile at the player's horizontal centre on the posY row. Returns true unless it
     * lies strictly between ceilingTileMin and ceilingTileMax.
     */
    private static final boolean hasHeadroom() {
        byte tile = tileAt(player.posX + (player.getCurrentWidth() / 2), player.posY);
        if ((tile <= GameTables.ceilingTileMin[backgroundType] || tile >= GameTables.ceilingTileMax[backgroundType]))
             return true;
            return false;
    }

    /**
     * Only a crouching player is checked; a standing player always passes. Probes 3 pixels
     * above posY at one fifth and four fifths of the width, so width 20 gives posX + 4 and posX +
     * 16.
     */
    private static final boolean tryStandUp() {
        if (!player.crouching) {
            return true;
        }
        int probeY = player.posY - 3;
        int leftProbeX = player.posX + (player.getCurrentWidth() / 5);
        int rightProbeX = player.posX + (player.getCurrentWidth() - (player.getCurrentWidth() / 5));
        byte leftTile = tileAt(leftProbeX, probeY);
        byte rightTile = tileAt(rightProbeX, probeY);
        // A probe inside (ceilingTileMin, ceilingTileMax) or (wallTileMin, wallTileMax) keeps
        // crouching on with frame 8. Crouching clears only when both probes are outside both
        // ranges.
        if ((leftTile <= GameTables.ceilingTileMin[backgroundType] || leftTile >= GameTables.ceilingTileMax[backgroundType]) && (leftTile <= GameTables.wallTileMin[backgroundType] || leftTile >= GameTables.wallTileMax[backgroundType])) {
            if ((rightTile > GameTables.ceilingTileMin[backgroundType] && rightTile < GameTables.ceilingTileMax[backgroundType]) || (rightTile > GameTables.wallTileMin[backgroundType] && rightTile < GameTables.wallTileMax[backgroundType])) {
                player.crouching = true;
                player.currentFrame = 8;
                return false;
            }
            player.crouching = false;
            return true;
        }
        player.crouching = true;
        player.currentFrame = 8;
        return false;
    }

    /**
     * Fire animations 0 and 3 pin the player during their first two steps; from step 2 the
     * animation is cancelled and walking resumes. Other animations never block.
     */
    private static final boolean isMovementBlocked() {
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
     * Screen-rectangle test with inclusive edges, so boxes that only touch count: a 10 px box at x
     * 0 and another at x 10 overlap.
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

    // Returns the index of the projectile that hits the given sprite, or -1 if none.
    private static final byte findProjectileHit(AnimatedSprite target, int targetKind) {
        byte index = 15;
        while (index != 0) {
            AnimatedSprite projectile = projectiles[--index];
            // Target kind 0 skips projectiles whose accel is 0; kinds 1 and 2 consider every
            // enabled projectile.
            if (projectile.enabled && (targetKind != 0 || projectile.accel != 0) && overlaps(target, projectile)) {
                // A type 9 target ends the whole scan with -1 at the first overlapping projectile
                // that stands still, or whose velocityX is below zero when the target is not
                // flipped or above zero when it is. Projectiles later in the scan are not checked.
                if (target.type == 9 && (projectile.velocityX == 0 || ((!target.flipped && projectile.velocityX < 0) || (target.flipped && projectile.velocityX > 0))))
                    return -1;
                // Kind 0 takes only accel 1 projectiles and kind 1 only accel 0 ones. Types 6, 9
                // and 17 burst with damaging false, and types 2 and 4 with damaging true.
                // Projectile coordinates are passed to spawnExplosion divided by 100.
                if ((targetKind == 0 && projectile.accel == 1) || (targetKind == 1 && projectile.accel == 0)) {
                    projectile.enabled = false;
                    boolean damaging = true;
                    switch (projectile.type) {
                        case 6:
                        case 9:
                        case 17:
                            damaging = false;
                            // fall through
                        case 2:
                        case 4:
                            spawnExplosion(0, projectile.posX / 100, projectile.posY / 100, damaging);
                            break;
                        case 3:
                            // Type 3 is re-enabled at once, so it survives the hit. The target only
                            // gets state 1.
                            projectile.enabled = true;
                            target.state = 1;
                            break;
                        case 8:
                            if ((projectile.flipped && player.posX > projectile.posX) || (!projectile.flipped && player.posX < projectile.posX)) {
                                spawnExplosion(0, target.posX + (target.getCurrentWidth() / 2), projectile.posY / 100, false);
                                break;
                            } else {
                                projectile.enabled = true;
                                return -1;
                            }
                        default:
                            break;
                    }
                    return index;
                }
                // Kind 2 disables accel 0 projectiles that hit item types 8 or 4 without dropping
                // anything.
                if (projectile.accel == 0 && targetKind == 2 && (target.type == 8 || target.type == 4)) {
                    projectile.enabled = false;
                    return index;
                }
            }
        }
        return -1;
    }

    private static final void updateActors() {
        // Entities more than 24 pixels plus their frame width left of GameCanvas.scrollX are
        // despawned before counting, so activeCount excludes them.
        for (int i = 16; i != 0;) {
            AnimatedSprite actor = actors[--i];
            if (actor.enabled && actor.worldX < GameCanvas.scrollX - (24 + actor.getFrameWidth()))
                deactivate(i);
        }
        int i = 16;
        activeCount = 0;
        while (i != 0) {
            AnimatedSprite actor = actors[--i];
            if (actor.enabled) {
                activeCount++;
                // Gravity for falling entities. An overlap other than -1 lifts the entity by its
                // absolute value and lands it; -1 makes it fall by fallSpeed. Animation 8 and type
                // 6 always fall. The groundLevel clamp runs last and takes precedence.
                if (actor.falls) {
                    int overlap = -1;
                    if (!(actor.animId == 8 || actor.type == 6)) {
                        overlap = findGroundOverlap(actor);
                    }
                    if (overlap != -1) {
                        actor.setPosY(actor.posY - Math.abs(overlap));
                        actor.grounded = true;
                    } else {
                        actor.setPosY(actor.posY + fallSpeed);
                        actor.grounded = false;
                    }
                    if (actor.getWorldBottomEdge() >= groundLevel) {
                        actor.setWorldY(groundLevel - actor.getFrameHeight());
                        actor.grounded = true;
                    }
                }
                // Behaviour runs only for screen x between -60 and 188, 60 px past either side of
                // the screen; actors further out only get gravity.
                if (actor.posX > -60 && actor.posX < 188) {
                    switch (actor.type) {
                        case 1:
                            updateJumper(i);
                            break;
                        case 0:
                            updateWalker(i);
                            break;
                        case 2:
                            updateStatic(i);
                            break;
                        case 3:
                            updateGuard(i);
                            break;
                        case 6:
                            updateWanderer(i);
                            break;
                        case 7:
                            updateChaser(i);
                            break;
                        case 8:
                            updateFlyer(i);
                            break;
                        case 9:
                            updateSwinger(i);
                            break;
                        case 10:
                            updateTrapper(i);
                            break;
                        case 11:
                            updateShooter(i);
                            break;
                        case 12:
                            updateBoss(i);
                            break;
                        case 13:
                            updateCaptain(i);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Takes the highest free of 16 actor slots, resets the shared fields, applies the type's setup
     * and places it at world x and y. Returns the slot, or -1 when the pool is full, the type is
     * unknown or a type 13 request is turned down.
     */
    private static final int spawnActor(int type, byte variant, int x, int y) {
        int slot = -1;
        for (int i = 16; i != 0;) {
            if (!actors[--i].enabled) {
                slot = i;
                break;
            }
        }
        if (slot != -1) {
            AnimatedSprite sprite = actors[slot];
            // wave -1 marks an actor outside any wave; updateWave overwrites it for wave spawns.
            sprite.wave = -1;
            sprite.hitPoints = GameTables.hitPointsByType[type];
            sprite.currentFrame = 0;
            sprite.state = 0;
            sprite.velocityX = -1;
            sprite.velocityY = -1;
            sprite.animId = -1;
            sprite.delay = -1;
            sprite.falls = true;
            switch (type) {
                case 0:
                    sprite.currentFrame = 3;
                    sprite.selectFrame(6);
                    sprite.accel = variant;
                    // Variant 3 is stored as accel 1.
                    if (sprite.accel == 3) {
                        sprite.accel = 1;
                    }
                    if (variant == 1 || variant == 3) {
                        sprite.tick = 0;
                    }
                    if (variant == 0) {
                        sprite.tick = 0;
                    }
                    if (variant == 2) {
                        sprite.tick = 0;
                    }
                    sprite.nextThink = GameCanvas.frameCounter + 1;
                    // The sprite's bottom is put on the bottom of the 12 px tile row at y; a 20 px
                    // tall sprite at y 96 starts at 88.
                    y = (y - sprite.getCurrentHeight()) + 12;
                    break;
                case 1:
                    sprite.selectFrame(7);
                    sprite.falls = false;
                    sprite.phase = -1;
                    sprite.state = 0;
                    // Type 1 starts at screen y 125, near the bottom, and does not fall, so
                    // updateJumper controls its height.
                    sprite.setPosY(125);
                    sprite.tick = 0;
                    break;
                case 2:
                    sprite.selectFrame(8);
                    sprite.tick = 0;
                    sprite.play(0, GameTables.lookup70, GameTables.lookup70.length, true);
                    sprite.accel = variant;
                    y = (y - sprite.getCurrentHeight()) + 12;
                    break;
                case 3:
                    sprite.selectFrame(9);
                    sprite.currentFrame = 0;
                    // Types 3 and 4 overwrite the shared guardHeight with their own height, so the
                    // last such spawn wins.
                    guardHeight = sprite.getCurrentHeight();
                    sprite.tick = 0;
                    sprite.crouching = false;
                    sprite.counter = -1;
                    // anchorX -1 means no death sequence has started yet.
                    sprite.anchorX = -1;
                    sprite.falls = false;
                    break;
                case 4:
                    sprite.selectFrame(9);
                    sprite.currentFrame = 0;
                    guardHeight = sprite.getCurrentHeight();
                    sprite.tick = 0;
                    sprite.crouching = false;
                    sprite.counter = -1;
                    sprite.anchorX = -1;
                    sprite.falls = false;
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
                    sprite.falls = false;
                    break;
                case 9:
                    sprite.selectFrame(28);
                    sprite.tick = 0;
                    sprite.currentFrame = 0;
                    sprite.counter = -1;
                    sprite.anchorX = -1;
                    sprite.falls = false;
                    // Type 9 starts sweeping left at 1 px per frame.
                    sprite.velocityX = -1;
                    break;
                case 10:
                    sprite.selectFrame(30);
                    sprite.tick = 0;
                    sprite.currentFrame = 3;
                    sprite.counter = trapperCount;
                    sprite.anchorX = -1;
                    sprite.falls = false;
                    // Types 10, 11 and 12 line up in rows from fixed coordinates, using a counter
                    // that each spawn advances and that is also stored in the sprite. A
                    // trapperCount of 2 gives x = 432 + 8 + 32 = 472 at y 216.
                    int slotWidth = 16;
                    x = 432 + (slotWidth / 2) + (trapperCount * slotWidth);
                    y = 216;
                    trapperCount++;
                    break;
                case 11:
                    sprite.selectFrame(30);
                    sprite.tick = 0;
                    sprite.currentFrame = 1;
                    sprite.counter = shooterCount;
                    sprite.anchorX = -1;
                    sprite.falls = false;
                    int columnWidth = 28;
                    // shooterCount 1 gives x = 432 + 14 + 28 = 474.
                    x = 432 + (columnWidth / 2) + (shooterCount * columnWidth);
                    y = 199;
                    shooterCount++;
                    break;
                case 12:
                    sprite.selectFrame(30);
                    sprite.tick = 0;
                    sprite.currentFrame = 0;
                    sprite.counter = bossCount;
                    sprite.anchorX = -1;
                    sprite.falls = false;
                    sprite.phase = 0;
                    int cellWidth = 21;
                    // 21 / 2 rounds down to 10, so bossCount 0 gives x = 430.
                    x = 420 + (cellWidth / 2) + (bossCount * cellWidth);
                    y = 235;
                    bossCount++;
                    break;
                case 13:
                    if (!bossSpawned) {
                        bossSpawned = true;
                        return -1;
                    }
                    sprite.selectFrame(30);
                    sprite.tick = 0;
                    sprite.currentFrame = 1;
                    // The type 13 countdown starts at 81; updateCaptain lowers it and drawActors
                    // shows it.
                    sprite.counter = 81;
                    sprite.anchorX = -1;
                    sprite.falls = false;
                    sprite.phase = 0;
                    x = 468;
                    y = 180;
                    break;
                default:
                    return -1;
            }
            sprite.type = type;
            sprite.animPos = 0;
            sprite.enabled = true;
            sprite.setWorldX(x);
            sprite.flipped = false;
            sprite.setWorldY(y);
            sprite.currentFrame = 0;
            sprite.visible = true;
        }
        return slot;
    }

    private static final void deactivate(int idx) {
        actors[idx].enabled = false;
    }

    /**
     * Draws enabled actors after re-applying their world position; several types layer extra
     * frames or beams around their own frame.
     */
    private static final void drawActors(Graphics graphics) {
        int i = 16;
        while (i != 0) {
            AnimatedSprite actor = actors[--i];
            if (actor.enabled) {
                actor.setWorldX(actor.worldX);
                actor.setWorldY(actor.worldY);
                switch (actor.type) {
                    case 0:
                        // Variant 2 soldiers add frame 13 beside them during death animation 2,
                        // offset animPos px right and 3 px down per step, up to step 3 and
                        // flickering after step 1.
                        if (actor.accel == 2) {
                            int savedFrame = actor.currentFrame;
                            int savedX = actor.posX;
                            int savedY = actor.posY;
                            actor.drawAtPosition(graphics);
                            actor.currentFrame = savedFrame;
                            if (actor.animId == 2 && actor.currentFrame != 99 && (actor.animPos < 2 || GameCanvas.frameCounter % 2 == 0) && actor.animPos < 4) {
                                actor.currentFrame = 0;
                                actor.posX = actor.getScreenX() + actor.animPos;
                                actor.posY = actor.getScreenY() + (actor.animPos * 3);
                                actor.currentFrame = 13;
                                actor.draw(graphics);
                            }
                            actor.posX = savedX;
                            actor.posY = savedY;
                        }
                        // velocityY holds a frame stamp here. The walker is not drawn for 20
                        // frames after it unless velocityX is -1, the value set at spawn.
                        if (actor.velocityX == -1 || GameCanvas.frameCounter - actor.velocityY >= 20) {
                            if (actor.animId == 8) {
                                actor.flipped = false;
                            }
                            actor.drawAtPosition(graphics);
                            break;
                        }
                        break;
                    case 3:
                        // Type 3 draws an alternating frame 1 or 2 under its current frame.
                        int frame = actor.currentFrame;
                        actor.currentFrame = (GameCanvas.frameCounter % 2) + 1;
                        actor.drawAtPosition(graphics);
                        actor.currentFrame = frame;
                        actor.drawAtPosition(graphics);
                        break;
                        // Type 4 is not drawn at all.
                        case 4:
                        break;
                    case 6:
                        // Ticks 0, 1, 3, 4 and 5 add a flickering layer and set nextThink to 1.
                        // Every tick then draws the current frame.
                        switch (actor.tick) {
                            case 0:
                            case 1:
                            case 3:
                            case 4:
                            case 5:
                                int savedFrame;
                                savedFrame = actor.currentFrame;
                                int savedX;
                                savedX = actor.posX;
                                actor.currentFrame = 2;
                                if ((GameCanvas.frameCounter % 2) == 0) {
                                    actor.currentFrame = 1;
                                }
                                if (actor.flipped) {
                                }
                                actor.drawAtPosition(graphics);
                                actor.posX = savedX;
                                actor.currentFrame = savedFrame;
                                actor.nextThink = 1;
                                break;
                        }
                        actor.drawAtPosition(graphics);
                        break;
                    case 7:
                        // Type 7 composes its idle look from frame 3 of set 6 and frame 4 of set
                        // 12, leaving set 12 selected afterwards.
                        switch (actor.tick) {
                            case 0:
                                if (actor.animId == -1) {
                                    actor.selectFrame(6);
                                    actor.currentFrame = 3;
                                    actor.drawAtPosition(graphics);
                                    actor.selectFrame(12);
                                    actor.currentFrame = 4;
                                    actor.drawAtPosition(graphics);
                                } else {
                                    actor.drawAtPosition(graphics);
                                }
                                break;
                            case 2:
                                actor.selectFrame(6);
                                actor.drawAtPosition(graphics);
                                actor.selectFrame(12);
                                actor.currentFrame = 4;
                                actor.drawAtPosition(graphics);
                                break;
                            default:
                                actor.drawAtPosition(graphics);
                                actor.drawAtPosition(graphics);
                                break;
                        }
                        break;
                    case 9:
                        int savedFrame = actor.currentFrame;
                        actor.currentFrame = 0;
                        actor.drawAtPosition(graphics);
                        actor.currentFrame = savedFrame;
                        // During animation 0 type 9 draws a beam from itself to the edge it faces,
                        // right when flipped and left otherwise: red on steps 4, 5, 7, 8, 9 and
                        // 11, yellow on 6 and 10, 2 px thick on 5, 7 and 9.
                        if (actor.animId == 0) {
                            int lineY = actor.getScreenY() + (actor.getCurrentHeight() / 2);
                            int lineHeight = 1;
                            int lineWidth;
                            int lineX;
                            if (actor.flipped) {
                                lineX = actor.getScreenX();
                                lineWidth = 128;
                            } else {
                                lineX = 0;
                                lineWidth = actor.getScreenX();
                            }
                            switch (actor.animPos) {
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
                        actor.currentFrame = savedFrame;
                        actor.drawAtPosition(graphics);
                        break;
                    case 10:
                        actor.currentFrame = 3;
                        actor.drawAtPosition(graphics);
                        // Type 10 draws the same step pattern as a vertical beam from its bottom
                        // centre, 128 px long.
                        if (actor.animId == 0) {
                            int lineX = actor.getScreenX() + (actor.getCurrentWidth() / 2) - 1;
                            int lineY = actor.getScreenY() + actor.getCurrentHeight();
                            int lineWidth = 1;
                            int lineLength = 128;
                            switch (actor.animPos) {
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
                        if (actor.tick == 0) {
                            actor.currentFrame = 1;
                        }
                        actor.drawAtPosition(graphics);
                        break;
                    case 13:
                        // Type 13 shows counter as two digits: the first ends at posX + 12 and the
                        // second starts 1 px after, each width looked up through the glyph order
                        // string into GameCanvas.fontAdvance.
                        char[] chars = padString(Integer.toString(actor.counter), 2, '0');
                        int digitY = actor.posY;
                        int splitX = actor.posX + 12;
                        int firstGlyph = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ!#%()*,-.:?@\\$\u00a9/".indexOf(chars[0]);
                        int firstAdvance = GameCanvas.fontAdvance[firstGlyph];
                        int boxX = splitX - firstAdvance;
                        int secondX = actor.posX + 12 + 1;
                        int secondGlyph = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ!#%()*,-.:?@\\$\u00a9/".indexOf(chars[1]);
                        int secondAdvance = GameCanvas.fontAdvance[secondGlyph];
                        int boxEnd = secondX + secondAdvance;
                        int boxWidth = boxEnd - boxX;
                        if (captainHit) {
                            graphics.setColor(-1);
                            graphics.setClip(0, 0, 128, 128);
                            graphics.clipRect(boxX, digitY, boxWidth, GameCanvas.fontHeight);
                            graphics.fillRect(boxX, digitY, boxWidth, GameCanvas.fontHeight);
                        }
                        GameCanvas.drawChar(graphics, chars[0], boxX, digitY, false);
                        GameCanvas.drawChar(graphics, chars[1], secondX, digitY, false);
                        break;
                    default:
                        actor.drawAtPosition(graphics);
                        break;
                }
            }
        }
    }

  /**
   * Screen point at which the camera takes over: x decides when right steps scroll the map, y when
   * the map scrolls vertically.
   */
  private static int playerAnchorX;

  private static int rightEdge;

  /**
   * Map height in pixels, mapHeight * 12.
   */
  private static int mapPixelHeight;

  /**
   * Turret direction 0 to 4 in mode 1: up, up-right, right, left and up-left going by the shot
   * speeds in handleGameState.
   */
  private static int aimDirection;

  /**
   * Frame at which the lead type 10 member began a beam sweep; 0 when no sweep runs.
   */
  private static int alarmTick;

  /**
   * One flag per wave of the level, cleared when startWave starts that wave.
   */
  private static boolean[] wavePending;

  private static int ammo;

  private static byte levelIndex2;

  private static int cameraX;

  private static int playerStartY;

  private static int bombCount;

  private static int pendingIndex;

  private static int playerAnchorY;

  private static int leftEdge;

  /**
   * Player start in world pixels, from the layout block's start tile.
   */
  private static int playerStartX;

  private static int shotCount;

  /**
   * Largest GameCanvas.scrollY, the map height in pixels less 128.
   */
  private static int maxScrollY;

  private static int fallCount;

  /**
   * Restarts the player after a continue without touching the map, scroll, actors or waves: the
   * player returns to screen x playerStartX, 24 px higher, with full health, 5 bombs and the
   * mode's starting weapon.
   */
  private static final void startRound() {
    pendingIndex = 0;
    cutsceneId = -1;
    deathPoseEnd = 0;
    player.currentFrame = 0;
    player.animId= -1;
    player.jumpPhase = 0;
    player.timer = 0;
    player.setPosX(playerStartX);
    player.setPosY(player.posY - 24);
    state = 0;
    // Set now; updatePlayer clears it once frameCounter reaches the 15-frame window set below.
    invulnerable = true;
    player.visible = true;
    player.crouching = false;
    // maxHealth holds the level's full health: 100, or 150 in mode 1.
    health =  maxHealth;
    ammoCount = 0;
    bombs = 5;
    weapon = 0;
    // Modes 0 and 1 set invulnerableUntil 15 frames ahead. Mode 0 also gives 100 ammo and weapon 1.
    if (mode == 1) {
      invulnerableUntil = GameCanvas.frameCounter + 15;
      turret.visible = true;
    } else if (mode == 0) {
      invulnerableUntil = GameCanvas.frameCounter + 15;
      ammoCount = 100;
      weapon = 1;
    }
    weaponDirty = true;
    ammoDirty = true;
    healthDirty = true;
    bombsDirty = true;
  }

  // ===========================================================================
  // startGame() — set up a fresh level.
  // Sizes the world from the map, resets player/camera/enemy state and
  // spawns the level's actors.
  // ===========================================================================
  public static final void startGame() {
    GameCanvas.gameCompleted = false;

    // --- map geometry ---------------------------------------------------------
    mapPixelHeight = (mapHeight * 12 );
    // A 20-row map is 240 px high, giving maxScrollY 112 and groundLevel 228, or 220 on background
    // 0.
    maxScrollY = mapPixelHeight - 128;
    groundLevel = mapPixelHeight - 12;
    if (backgroundType == 0) {
      groundLevel -= 8;
    }
    if (mode == 0) {
      playerAnchorX = 32;
      playerAnchorY = 42;
    } else if (backgroundType == 0) {
      playerAnchorX = 32;
      playerAnchorY = 42;
    } else {
      playerAnchorX = 64;
      playerAnchorY = 96;
    }
    shotCount = 0;
    backdropOffsetX = 0;
    backdropOffsetY = 0;

    GameCanvas.scrollX = 0;
    GameCanvas.scrollY = 0;
    sceneUpdated = false;
    visibleColumns = 12;
    visibleRows = 12;
    drawQueue = new int[visibleColumns * visibleRows];
    GameCanvas.timeRanOut = false;
    player.falls = true;
    invulnerableUntil = -1;
    // --- reset camera/player/enemy state for the level -----------------------
    invulnerable = false;
    player.flipped = false;
    player.crouching = false;
    moveSpeed = 6;
    pendingIndex = 0;
    cutsceneId = -1;
    deathPoseEnd = 0;
    player.visible = true;
    maxHealth = 100;
    if (mode == 1) {
      maxHealth = 150;
      aimDirection = 2;
      turret.visible = true;
    }
    // 100 gives 33 and 150 gives 50.
    barWarnLevel = maxHealth / 3;
    health = maxHealth;
    healthDirty = true;
    playerStartX = startColumn * 12;
    playerStartY = startRow * 12;
    player.currentFrame = 0;
    player.animId = -1;
    // With the scroll at 0 the start tile's pixels are also the screen position.
    player.setWorldX(playerStartX);
    player.setWorldY(playerStartY);
    cameraX = 0;
    // --- clear transient state flags ------------------------------------------
    weapon = 0;
    weaponDirty = true;
    ammoCount = 0;
    ammoDirty = true;
    spreadIndex = 0;
    bombs = 5;
    bombsDirty = true;
    state = 0;
    GameCanvas.startFrames = 2;
    hostagesRescued = 0;
    bonusItems = 0;
    score =  GameCanvas.score;
    scoreDirty = true;
    finalScore = 0;
    // frameCounter restarts at 0, which is why every frame stamp is reset in this method too.
    GameCanvas.frameCounter = 0;
    GameCanvas.keyLeft = GameCanvas.keyRight = GameCanvas.keyUp = GameCanvas.keyDown = GameCanvas.keyFire = GameCanvas.keyBomb = GameCanvas.keyJump = GameCanvas.keySoftLeft = false;
    ammo = 0;
    resultStepTime = -1L;
    blinkLimit = 20;
    scrollMode = -1;
    wavesCleared = 0;
    lastFireTime = 0;
    // No wave is running yet.
    waveIndex = -1;
    // --- waves / bosses / enemies for this level ------------------------------
    wavePending = null;
    // One pending flag per wave of this level type, all set at the start.
    wavePending = new boolean[GameCanvas.waveFlags[levelType]];
    for (int i = 0; i < GameCanvas.waveFlags[levelType]; i++) {
      wavePending[i] = true;
    }
    dialogIndex = 0;
    if (levelType == 3) {
      // Level type 3 starts from trigger 10, so its first message is string 31.
      dialogIndex = 10;
    }
    // Level 7 group counters; spawnActor advances them as members are placed.
    trapperCount = 0;
    shooterCount = 0;
    bossCount = 0;
    bossesLeft = 5;
    alarmTick = 0;
    bossSpawned = false;
    for (int i = 0; i < 15; i++) {
      projectiles[i].enabled = false;
    }
    for (int i = 0; i < 10; i++) {
      explosions[i].enabled = false;
    }
    for (int i = 0; i < 16; i++) {
      actors[i].enabled = false;
      actors[i].delay = -1;
    }
    for (int i = 0; i < 8; i++) {
      items[i].enabled = false;
    }
    for (int i = 0; i < barrierCount; i++) {
      barrierSpawned[i] = false;
    }
    for (int i = 0; i < entryCount; i++) {
      entrySpawned[i] = false;
    }
    levelIndex2 = 1;
    // Pause menu items: 2 resumes, 3 changes sound and is added only when sound is present, 5
    // calls GameCanvas.startLoadingScreen. The list is then copied into an array of the exact
    // count.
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
    spawnBarriers();
    spawnEntries();
  }

  // True when neither tile sampled at the sprite's leading edge (mid-height and top) blocks it.
  private static final boolean canPlace(AnimatedSprite sprite, boolean horizontal) {
    int footY = sprite.getBottomEdge() - sprite.getFrameHeight() / 2;
    int headY = sprite.getBottomEdge() - sprite.getFrameHeight();

    // Probes the right edge when horizontal is true, otherwise the left edge; the low probe sits
    // half the frame height above the bottom and the high one at the top.
    int base = sprite.posX;
    if (horizontal) {
      base += sprite.getCurrentWidth();
    }

    byte lowTile = tileAt(base, footY);
    byte highTile = tileAt(base,  headY);

    // Background 1 also blocks on any tile listed in wallTiles.
    if (backgroundType == 1) {
      for (int i = 0; i < GameTables.wallTiles.length; i++) {
        if (lowTile == GameTables.wallTiles[i] || highTile == GameTables.wallTiles[i]) {
          return false;
        }
      }
    }

    // Both bounds are exclusive: only tiles strictly between wallTileMin and wallTileMax for this
    // background block.
    if ((lowTile > GameTables.wallTileMin[backgroundType] && lowTile < GameTables.wallTileMax[backgroundType])
        || (highTile > GameTables.wallTileMin[backgroundType] && highTile < GameTables.wallTileMax[backgroundType])) {
      return false;
    }
    return true;
  }

  // Walk one step left; when blocked, turn around and re-think.
  private static final void moveLeft(int index) {
    AnimatedSprite sprite = actors[index];
    boolean canMove = canPlace(sprite, false);
    // The edge test applies only when wave is not -1, and then reduces to posX <= 3. A
    // blocking tile or the edge both set tick 2 and call scheduleThink.
    if (!canMove || (sprite.wave != -1 && (sprite.wave == -1 || sprite.posX <= 3))) {
      sprite.tick = 2;
      scheduleThink(index);
      return;
    }
    sprite.flipped = false;
    // Tick 4 holds the sprite in place. posX and worldX always shift together.
    if (sprite.tick != 4) {
      sprite.play(0, GameTables.soldierWalkFrames, GameTables.soldierWalkFrames.length, true);
      sprite.posX -= 3;
      sprite.worldX -= 3;
    }
  }

  // Walk one step right; when blocked, turn around and re-think.
  private static final void moveRight(int index) {
    AnimatedSprite sprite = actors[index];
    boolean canMove = canPlace(sprite, true);
    // Mirror of moveLeft: in a wave the right limit is 128 less the width and 3 px, and tick 1
    // turns it back toward walking left.
    if (!canMove || (sprite.wave != -1 && (sprite.wave == -1 || sprite.posX >= 128 - (sprite.getCurrentWidth() + 3)))) {
      sprite.tick = 1;
      scheduleThink(index);
      return;
    }
    sprite.flipped = true;
    if (sprite.tick != 4) {
      sprite.play(0, GameTables.soldierWalkFrames, GameTables.soldierWalkFrames.length, true);
      sprite.posX += 3;
      sprite.worldX += 3;
    }
  }

  private static final void stepLeft(int index) {
    AnimatedSprite sprite = actors[index];
    // foot is false when the tile 3 px ahead at the bottom edge is not solid; above the floor that
    // stops the step, so the soldier does not walk off a ledge.
    boolean foot = true;
    if (!isSolidAt(sprite.posX - 3, sprite.getBottomEdge())) {
      foot = false;
    }
    boolean canMove = canPlace(sprite, false);
    // When blocked it stops on frame 3 with tick 0, nextThink 2 frames ahead, and turns toward the
    // player.
    if (!canMove || (foot != true && sprite.getWorldBottomEdge() < groundLevel) || (sprite.wave != -1 && (sprite.wave == -1 || sprite.posX <= 0))) {
      sprite.animId = -1;
      sprite.currentFrame = 3;
      sprite.tick = 0;
      sprite.nextThink =  GameCanvas.frameCounter+2;
      faceTowardPlayer(index);
      return;
    }
    sprite.flipped = false;
    sprite.play(0, GameTables.soldierWalkFrames, GameTables.soldierWalkFrames.length, true);
    sprite.posX -= 3;
    sprite.worldX -= 3;
  }

  private static final void stepRight(int index) {
    AnimatedSprite sprite = actors[index];
    boolean foot = true;
    // Mirror of stepLeft, probing 3 px past the right edge.
    if (!isSolidAt(sprite.posX + sprite.getCurrentWidth() + 3, sprite.getBottomEdge())) {
      foot = false;
    }
    boolean canMove = canPlace(sprite, true);
    if (!canMove || (foot != true && sprite.getWorldBottomEdge() < groundLevel) || (sprite.wave != -1 && (sprite.wave == -1 || sprite.posX >= 128 - sprite.getCurrentWidth()))) {
      sprite.animId = -1;
      sprite.currentFrame = 3;
      sprite.tick = 0;
      sprite.nextThink =  GameCanvas.frameCounter+2;
      faceTowardPlayer(index);
      return;
    }
    sprite.flipped = true;
    sprite.play(0, GameTables.soldierWalkFrames, GameTables.soldierWalkFrames.length, true);
    sprite.posX += 3;
    sprite.worldX += 3;
  }

  /**
   * Drives a flying guard: it settles into a height band, hovers over the player, chases when the
   * player moves away, drops bomb trails every 30 frames and, once out of hit points, runs a timed
   * explosion and pickup sequence.
   */
  private static final void updateGuard(int i) {
    // Player shots overlapping the guard bombs wear them down first; this runs once per guard per
    // frame.
    collideBombs();
    int cycle = GameCanvas.frameCounter % 30;
    AnimatedSprite guard = actors[i];
    byte hitIndex = findProjectileHit(guard, 1);
    if (hitIndex != -1) {
      AnimatedSprite attacker = projectiles[hitIndex];
      // Damage is read from damageByType at the hitting projectile's type.
      damageActor(i, GameTables.damageByType[attacker.type]);
      // The death starts once, while anchorX is still -1. It also sets the player's invulnerable
      // flag, which updatePlayer clears as soon as frameCounter is at or past invulnerableUntil.
      if (guard.hitPoints <= 0 && guard.anchorX == -1) {
        guard.tick = 3;
        invulnerable = true;
        guard.anchorX = GameCanvas.frameCounter;
      }
    }

    switch (guard.tick) {
      case 0:
        // Approach order: first into the band from 2/3 of guardHeight up to guardHeight (90 gives
        // 60..90), then sideways toward the player, then tick 1.
        if (guard.posY < (guardHeight * 2 / 3)) {
          guard.setWorldY(guard.worldY + 2);
        } else if (guard.posY > guardHeight) {
          guard.setWorldY(guard.worldY - 2);
        } else if (guard.posX + player.getCurrentWidth() < player.posX) {
          guard.setWorldX(guard.worldX + 2);
        } else if (guard.posX > player.posX) {
          guard.setWorldX(guard.worldX - 2);
        } else {
          guard.tick = 1;
        }
        break;

      case 1:
        // If the player leaves the span it hovers over, it waits 4 frames before chasing.
        if (guard.posX + player.getCurrentWidth() < player.posX || guard.posX > player.posX) {
          guard.counter =  GameCanvas.frameCounter+4;
          guard.tick = 2;
        }
        // crouching is set once per 30-frame cycle.
        if (cycle == 0) {
          guard.crouching = true;
        }
        break;

      case 2:
        if ( GameCanvas.frameCounter > guard.counter) {
          // Chasing right also moves worldY up 1 while it is above 0. Chasing left moves it down
          // 1.
          if (guard.posX + guard.getCurrentWidth() / 3 < player.posX) {
            guard.setWorldX(guard.worldX + 2);
            if (guard.worldY > 0) {
              guard.setWorldY(guard.worldY - 1);
            }
          } else if (guard.posX > player.posX) {
            guard.setWorldX(guard.worldX - 2);
            guard.setWorldY(guard.worldY + 1);
          } else {
            guard.tick = 1;
          }
        }
        break;

      case 3: {
        // Dying guards drift left and down; explosions run from age 9 to 17, pickups at 18 and 19,
        // the guard hides from age 19 and is freed after 28.
        guard.setWorldX(guard.worldX - 1);
        guard.setWorldY(guard.worldY + 2);
        int age = GameCanvas.frameCounter - guard.anchorX;
        if (age < 9) {
        } else if (age < 14) {
          spawnExplosion(0, guard.posX + randomInt(guard.getCurrentWidth() / 2), guard.posY + randomInt(guard.getCurrentHeight() / 2), false);
        } else if (age < 18) {
          spawnExplosion(0, guard.posX + randomInt(guard.getCurrentWidth() / 2), guard.posY + randomInt(guard.getCurrentHeight() / 2), false);
        } else if (age < 20) {
          int n = 0;
          while (n < 5) {
            placePickup(guard.posX + randomInt(guard.getCurrentWidth()), guard.posY + randomInt(guard.getCurrentHeight()));
            n++;
          }
        } else if (age > 28 && guard.enabled) {
          guard.enabled = false;
        }
        if (age > 18 && guard.visible) {
          SoundManager.playSound(1);
          startShake(0);
          guard.visible = false;
        }
              }
        break;
    }

    // Three trail effects every 30 frames, at cycle 0, 5 and 10. They are placed a third of the
    // width in, offset by 0, +sixtyPercent(10) and -sixtyPercent(10).
    if (guard.tick != 3 && (cycle == 0 || cycle == 5 || cycle == 10)) {
      int offset = cycle == 10 ? -sixtyPercent(10) : (cycle == 5 ? sixtyPercent(10) : 0);
      // Preset 9 falls at 500, 5 px per frame, with 8 hit points that collideBombs takes from.
      int slot = spawnProjectile(9, guard.posX + guard.getCurrentWidth() / 3 + offset, guard.posY + guard.getCurrentHeight() / 2, 0, 500, false);
      projectiles[slot].hitPoints = 8;
    }
  }

  /**
   * Drives a type 6 actor: from tick 0 it picks at random to rise, drop or make a run right, left
   * and back to screen x 64, shooting diagonally when the player lies on a diagonal below it; tick
   * 6 is its death.
   */
  private static final void updateWanderer(int i) {
    AnimatedSprite wanderer = actors[i];
    if (wanderer.tick != 6) {
      byte hitIndex = findProjectileHit(wanderer, 1);
      if (hitIndex != -1) {
        AnimatedSprite attacker = projectiles[hitIndex];
        damageActor(i, GameTables.damageByType[attacker.type]);
        if (wanderer.hitPoints <= 0) {
          wanderer.tick = 6;
          wanderer.anchorX =  GameCanvas.frameCounter;
        }
      }
    }

    int dx = Math.abs(player.posX - wanderer.posX);
    int dy = player.posY - wanderer.posY;
    int roll = randomInt(100);
    boolean shoot = false;

    switch (wanderer.tick) {
      case 0:
        faceTowardPlayer(i);
        wanderer.falls = false;
        if (roll < 15) {
          wanderer.tick = 2;
          // Tick 2 drops to y 68 and tick 1 climbs to y 24, both returning to tick 0 through
          // anchorX; rolls 30 to 39 instead head for y 48 and then go on to tick 3.
          wanderer.counter = -68 + 136;
          wanderer.anchorX = 0;
        } else if (roll < 30) {
          wanderer.tick = 1;
          wanderer.counter = -24 + 48;
          wanderer.anchorX = 0;
        } else if (roll < 40) {
          wanderer.counter = 48;
          wanderer.anchorX = 3;
          wanderer.tick = 1;
          if (wanderer.posY < wanderer.counter) {
            wanderer.tick = 2;
          }
        }
        // It shoots when dy is within 12 of dx, the player lying near a 45 degree line below it,
        // at most once every 6 frames by phase; dx 40 allows dy 29 to 51.
        if ( GameCanvas.frameCounter - wanderer.phase > 5 && dy > dx - 12 && dy < dx + 12) {
          shoot = true;
        }
        break;

      case 1:
        if (wanderer.anchorX == 3) {
          wanderer.flipped = true;
        } else {
          faceTowardPlayer(i);
        }
        wanderer.falls = false;
        if (wanderer.posY < wanderer.counter) {
          wanderer.tick = wanderer.anchorX;
          wanderer.posY = wanderer.counter;
        } else {
          wanderer.setWorldY(wanderer.worldY - 2);
          if (wanderer.flipped) {
            wanderer.setWorldX(wanderer.worldX + 1);
          } else {
            wanderer.setWorldX(wanderer.worldX - 1);
          }
        }
        if ( GameCanvas.frameCounter - wanderer.phase > 5 && dy > dx - 12 && dy < dx + 12) {
          shoot = true;
        }
        break;

      case 2:
        if (wanderer.anchorX == 3) {
          wanderer.flipped = true;
        } else {
          faceTowardPlayer(i);
        }
        wanderer.falls = true;
        if (wanderer.posY > wanderer.counter) {
          wanderer.tick = wanderer.anchorX;
          wanderer.posY = wanderer.counter;
        }
        if ( GameCanvas.frameCounter - wanderer.phase > 5 && dy > dx - 12 && dy < dx + 12) {
          shoot = true;
        }
        break;

      case 3:
        wanderer.flipped = true;
        wanderer.setWorldX(wanderer.worldX + 3);
        // Runs right to the screen edge, left until fully off screen, rises 24 px, then right to x
        // 64 and back to tick 0, firing every 6 frames throughout.
        if (wanderer.posX > 128 - wanderer.getCurrentWidth()) {
          wanderer.tick = 4;
          wanderer.falls = false;
        }
        if ( GameCanvas.frameCounter - wanderer.phase > 5) {
          shoot = true;
        }
        break;

      case 4:
        wanderer.flipped = false;
        if (wanderer.posX + wanderer.getFrameWidth() > 0) {
          wanderer.setWorldX(wanderer.worldX - 3);
          wanderer.falls = false;
        } else {
          wanderer.tick = 5;
          wanderer.setWorldY(wanderer.worldY - 24);
        }
        if ( GameCanvas.frameCounter - wanderer.phase > 5) {
          shoot = true;
        }
        break;

      case 5:
        wanderer.flipped = true;
        if (wanderer.posX < 64) {
          wanderer.setWorldX(wanderer.worldX + 3);
          wanderer.falls = false;
        } else {
          wanderer.tick = 0;
          wanderer.falls = false;
        }
        if ( GameCanvas.frameCounter - wanderer.phase > 5) {
          shoot = true;
        }
        break;

      case 6: {
        int age = GameCanvas.frameCounter - wanderer.anchorX;
        wanderer.setWorldY(wanderer.worldY + 2);
        // Same timeline as the guard's but starting at once: explosions for ages 0-17, pickups at
        // 18-19, hidden from 18, freed from 28.
        if (age < 14) {
          spawnExplosion(0, wanderer.posX + randomInt(wanderer.getCurrentWidth() / 2), wanderer.posY + randomInt(wanderer.getCurrentHeight() / 2), false);
        } else if (age < 18) {
          spawnExplosion(0, wanderer.posX + randomInt(wanderer.getCurrentWidth() / 2), wanderer.posY + randomInt(wanderer.getCurrentHeight() / 2), false);
        } else if (age < 20) {
          for (int d = 0; d < 5; d++) {
            placePickup(wanderer.posX + randomInt(wanderer.getCurrentWidth()), wanderer.posY + randomInt(wanderer.getCurrentHeight()));
          }
        } else if (age >= 28) {
          if (wanderer.enabled) {
            wanderer.enabled = false;
          }
        }
        if (age >= 18) {
          if (wanderer.visible) {
            SoundManager.playSound(1);
            startShake(1);
            wanderer.visible = false;
          }
        }
              }
        break;
    }

    if (shoot == true) {
      int shotX = wanderer.posX;
      int shotY = wanderer.posY + wanderer.getCurrentHeight() * 3 / 4;
      // Shots go diagonally down at 333 both ways, leaving from its front edge three quarters
      // down.
      int speedX = -333;
      if (wanderer.flipped) {
        shotX += wanderer.getCurrentWidth();
        speedX = 333;
      }
      spawnProjectile(12, shotX, shotY, speedX, 333, false);
      wanderer.phase =  GameCanvas.frameCounter;
    }
    wanderer.advanceFrame();
  }

  /**
   * Runs the row of type 10 members as a beam sweep: the member with counter 0 starts an alarm at
   * random, each other member beams counter * 5 frames later and hurts the player for 20 if its
   * centre x lies over the player, and the member with counter 4 ends the sweep.
   */
  private static final void updateTrapper(int i) {
    AnimatedSprite trapper = actors[i];
    if (trapper.tick != 4) {
      byte hitIndex = findProjectileHit(trapper, 1);
      if (hitIndex != -1) {
        AnimatedSprite attacker = projectiles[hitIndex];
        damageActor(i, GameTables.damageByType[attacker.type]);
        if (trapper.hitPoints <= 0) {
          trapper.tick = 4;
          trapper.anchorX =  GameCanvas.frameCounter;
        }
      }
    }

    switch (trapper.tick) {
      case 0:
        if (trapper.counter == 0) {
          // 5 percent of frames while no sweep runs; the leader's own beam hurts no one.
          if (alarmTick == 0 && randomInt(100) < 5) {
            alarmTick =  GameCanvas.frameCounter;
            trapper.tick = 2;
            trapper.play(0, GameTables.beamFrames, GameTables.beamFrames.length, false);
            trapper.anchorX = alarmTick;
          }
        } else if (alarmTick != 0) {
          trapper.tick = 1;
          trapper.anchorX = alarmTick + trapper.counter * 5;
        }
        break;

      case 1:
        if ( GameCanvas.frameCounter > trapper.anchorX) {
          trapper.tick = 2;
          trapper.play(0, GameTables.beamFrames, GameTables.beamFrames.length, false);
          int centerX = trapper.posX + trapper.getCurrentWidth() / 2;
          if (centerX > player.posX && centerX < player.posX + player.getCurrentWidth()) {
            damagePlayer(20);
          }
        }
        break;

      case 2:
        // The beam lasts 5 frames after its start, then the member waits in tick 3.
        if ( GameCanvas.frameCounter > trapper.anchorX + 5) {
          trapper.tick = 3;
          trapper.anchorX = -1;
        }
        break;

      case 3:
        // Members return to tick 0 only once alarmTick is cleared.
        if (trapper.counter == 4) {
          alarmTick = 0;
          trapper.tick = 0;
        } else if (alarmTick == 0) {
          trapper.tick = 0;
        }
        break;

      case 4: {
        int age = GameCanvas.frameCounter - trapper.anchorX;
        // Explosions at ages 0 and 1, nothing at 2 and 3, then the slot is freed.
        if (age < 2) {
          spawnExplosion(0, trapper.getScreenX() + randomInt(trapper.getCurrentWidth() / 2), trapper.getScreenY() + randomInt(trapper.getCurrentHeight() / 2), true);
        } else if (age > 3) {
          trapper.enabled = false;
          // Losing the leader sets every other live trapper (type 10) to counter 0, so an
          // alarm can still be started.
          if (trapper.counter == 0) {
            for (int k = 0; k < actors.length; k++) {
              AnimatedSprite o = actors[k];
              if (o.type == 10 && k != i && o.enabled) {
                o.counter = 0;
              }
            }
          }
        }
              }
        break;
    }
    trapper.advanceFrame();
  }

  /**
   * Type 11 members sit still and, on 2 percent of frames, drop one preset 17 shot straight down
   * at 500, returning to idle 6 frames later.
   */
  private static final void updateShooter(int i) {
    AnimatedSprite shooter = actors[i];
    if (shooter.tick != 2) {
      byte hitIndex = findProjectileHit(shooter, 1);
      if (hitIndex != -1) {
        AnimatedSprite attacker = projectiles[hitIndex];
        damageActor(i, GameTables.damageByType[attacker.type]);
        if (shooter.hitPoints <= 0) {
          shooter.tick = 2;
          shooter.anchorX =  GameCanvas.frameCounter;
        }
      }
    }

    switch (shooter.tick) {
      case 0:
        if (randomInt(100) < 2) {
          shooter.tick = 1;
          shooter.anchorX =  GameCanvas.frameCounter + 2;
          shooter.currentFrame = 2;
          shooter.phase = -1;
        }
        break;

      case 1:
        if (shooter.phase == -1) {
          spawnProjectile(17, shooter.getScreenX(), shooter.getScreenY(), 0, 500, false);
          shooter.phase =  GameCanvas.frameCounter + 5;
        } else if ( GameCanvas.frameCounter > shooter.phase) {
          shooter.tick = 0;
          shooter.currentFrame = 1;
          shooter.phase = -1;
        }
        break;

      case 2: {
        int age = GameCanvas.frameCounter - shooter.anchorX;
        // Dying: explosions at ages 0 and 1, then freed after age 3.
        if (age < 2) {
          spawnExplosion(0, shooter.getScreenX() + randomInt(shooter.getCurrentWidth() / 2), shooter.getScreenY() + randomInt(shooter.getCurrentHeight() / 2), true);
        } else if (age > 3) {
          shooter.enabled = false;
        }
              }
        break;
    }
    shooter.advanceFrame();
  }

  private static final void updateBoss(int i) {
    AnimatedSprite boss = actors[i];
    if (boss.tick != 3) {
      byte hitIndex = findProjectileHit(boss, 1);
      if (hitIndex != -1) {
        AnimatedSprite attacker = projectiles[hitIndex];
        damageActor(i, GameTables.damageByType[attacker.type]);
        if (boss.hitPoints <= 0) {
          bossesLeft--;
          boss.tick = 3;
          boss.anchorX =  GameCanvas.frameCounter;
          boss.visible = false;
        }
      }
    }

    int speed = 0;
    if (bossesLeft > 0) {
      // While any remain, each member fires preset 18 straight down on 2 percent of frames, at
      // most once every 6 frames.
      if ( GameCanvas.frameCounter > boss.phase && randomInt(100) < 2) {
        spawnProjectile(18, boss.getScreenX() + boss.getCurrentWidth() / 2, boss.getScreenY(), 0, 500, false);
        boss.phase =  GameCanvas.frameCounter + 5;
      }
      // The number of bosses left sets the shared speed. With 5 or 4 left it moves 2 a frame, with
      // 3 left 3, with 2 left 5 and with 1 left 10. At 0 the division is skipped and speed stays 0.
      speed = 10 / bossesLeft;
    }

    // Tick 0 waits, 1 moves left, 2 moves right and 3 dies.
    switch (boss.tick) {
      case 0:
        // The boss starts moving only once scrollX plus the player's x reaches 420.
        if (GameCanvas.scrollX + player.posX >= 420) {
          boss.tick = 1;
          bossesMoveLeft = true;
        }
        break;

      case 1:
        // bossesMoveLeft is shared by every boss, so the group moves together. One reaching the
        // left edge turns all of them right, and one reaching the right edge turns all of them
        // left.
        if (!bossesMoveLeft) {
          boss.tick = 2;
          break;
        }
        if (boss.posX - speed <= 0) {
          boss.tick = 2;
          bossesMoveLeft = false;
        } else {
          boss.setPosX(boss.posX - speed);
        }
        break;

      case 2:
        if (!bossesMoveLeft) {
          boss.setPosX(boss.posX + speed);
          if (boss.posX + boss.getCurrentWidth() >= 128) {
            bossesMoveLeft = true;
          }
        } else {
          boss.tick = 1;
        }
        break;

      case 3: {
        int age = GameCanvas.frameCounter - boss.anchorX;
        if (age < 2) {
          spawnExplosion(0, boss.getScreenX() + randomInt(boss.getCurrentWidth() / 2), boss.getScreenY() + randomInt(boss.getCurrentHeight() / 2), true);
        } else if (age > 3) {
          boss.enabled = false;
        }
              }
        break;
    }
    boss.advanceFrame();
  }

  /**
   * Type 13 is a countdown: counter starts at 81 and falls by one every 6 frames, about 490 frames
   * in all. Running out sets timeRanOut and calls advanceDeath; killing it first ends the whole
   * group and clears the stage.
   */
  private static final void updateCaptain(int i) {
    AnimatedSprite captain = actors[i];
    captainHit = false;

    if (captain.tick != 1) {
      byte hitIndex = findProjectileHit(captain, 1);
      if (hitIndex != -1) {
        AnimatedSprite attacker = projectiles[hitIndex];
        damageActor(i, GameTables.damageByType[attacker.type]);
        captainHit = true;
        if (captain.hitPoints <= 0) {
          // Hard mode adds 100000 on top of the normal score damageActor already gave for its
          // type.
          if (GameCanvas.hardMode) {
            score += 100000;
          }
          captain.tick = 1;
          captain.anchorX =  GameCanvas.frameCounter;
          // Ticks 4, 2, 3 and 1 are the death ticks used by updateTrapper, updateShooter,
          // updateBoss and updateCaptain. With hitPoints 0, those actors die along with the
          // captain.
          for (int k = 0; k < 16; k++) {
            AnimatedSprite o = actors[k];
            if (o.type == 10) {
              o.hitPoints = 0;
              o.tick = 4;
              o.anchorX =  GameCanvas.frameCounter;
            } else if (o.type == 11) {
              o.hitPoints = 0;
              o.tick = 2;
              o.anchorX =  GameCanvas.frameCounter;
            } else if (o.type == 12) {
              o.hitPoints = 0;
              o.tick = 3;
              o.anchorX =  GameCanvas.frameCounter;
            } else if (o.type == 13) {
              o.hitPoints = 0;
              o.tick = 1;
              o.anchorX =  GameCanvas.frameCounter;
            }
          }
        }
      }
    }

    if (captain.tick == 1) {
      int age = GameCanvas.frameCounter - captain.anchorX;
      // Explosions fill a 96 by 60 box at 432, 108, shifted back by scrollX and scrollY.
      int boxX = 432 - GameCanvas.scrollX;
      int boxY = 108 - GameCanvas.scrollY;
      if (age < 14) {
        spawnExplosion(0, boxX + randomInt(96), boxY + randomInt(60), false);
      } else if (age < 18) {
        spawnExplosion(0, boxX + randomInt(96), boxY + randomInt(60), false);
      } else if (age < 20) {
        int n = 0;
        while (n < 5) {
          spawnExplosion(0, boxX + randomInt(96), boxY + randomInt(60), false);
          n++;
        }
      } else if (age >= 28) {
        // After age 28 the captain is removed and the stage cleared, once.
        if (captain.enabled) {
          captain.enabled = false;
          clearStage();
        }
      }
      if (age >= 18) {
        if (captain.visible) {
          SoundManager.playSound(1);
          startShake(1);
          captain.visible = false;
        }
      }
    } else if ( GameCanvas.frameCounter > captain.phase) {
      // phase holds the frame after which the next countdown step happens.
      captain.phase =  GameCanvas.frameCounter + 5;
      captain.counter--;
      if (captain.counter < 0) {
        GameCanvas.timeRanOut = true;
        captain.counter = 0;
        captain.enabled = false;
        advanceDeath();
      }
    }

    captain.advanceFrame();
  }

    /**
     * Runner: far from the player it walks; near, it sometimes fires a shot the way it faces.
     */
    private static final void updateChaser(int index) {
        AnimatedSprite enemy = actors[index];
        if(enemy.tick != 4) {
            byte hitIndex = findProjectileHit(enemy, 1);
            if(hitIndex != -1) {
                AnimatedSprite attacker = projectiles[hitIndex];
                // A shot while it faces the player in tick 0, of preset 0 or 1, starts guard
                // animation 11 instead of hurting; actors face right when flipped. Other hits hurt
                // unless death animation 2 already plays.
                if(player.posX > enemy.posX) {
                    if(enemy.flipped) {
                        if(enemy.tick == 0 && (attacker.type == 0 || attacker.type == 1)) {
                            enemy.play(11, GameTables.guardFrames, GameTables.guardFrames.length, false);
                        } else if(enemy.animId != 2) {
                            damageActor(index, GameTables.damageByType[attacker.type]);
                        }
                    } else if(enemy.animId != 2) {
                        damageActor(index, GameTables.damageByType[attacker.type]);
                    }
                } else if(!enemy.flipped) {
                    if(enemy.tick == 0 && (attacker.type == 0 || attacker.type == 1)) {
                        enemy.play(11, GameTables.guardFrames, GameTables.guardFrames.length, false);
                    } else if(enemy.animId != 2) {
                        damageActor(index, GameTables.damageByType[attacker.type]);
                    }
                } else if(enemy.animId != 2) {
                    damageActor(index, GameTables.damageByType[attacker.type]);
                }
            }

            // In mode 1 a grounded player touching this enemy deals 100000 damage, enough to empty
            // any hitPoints up to that value in one hit.
            if(mode == 1 && player.grounded && overlaps(player, enemy)) {
                damageActor(index, 100000);
            }
        }

        switch(enemy.tick) {
            case 0:
                if(enemy.animId == -1) {
                    // More than 42 px from the player it walks left in tick 2; within range it
                    // fires on 5 percent of frames.
                    if(Math.abs(enemy.posX - player.posX) > 42) {
                        enemy.tick = 2;
                        enemy.flipped = false;
                        enemy.selectFrame(6);
                        enemy.play(0, GameTables.walkFrames, GameTables.walkFrames.length, false);
                        break;
                    }

                    if(randomInt(100) < 5) {
                        enemy.play(10, GameTables.fireFrames, GameTables.fireFrames.length, false);
                        enemy.tick = 1;
                    }
                }
                break;
            case 1:
                if(enemy.animId == -1) {
                    enemy.tick = 0;
                }

                // The shot leaves at step 5 of the fire animation, a third down its height, at
                // 1000 in the facing direction.
                if(enemy.animPos == 5) {
                    if(enemy.flipped) {
                        spawnProjectile(13, enemy.posX + enemy.getCurrentWidth(), enemy.posY + enemy.getCurrentHeight() / 3, 1000, 0, false);
                    } else {
                        spawnProjectile(13, enemy.posX, enemy.posY + enemy.getCurrentHeight() / 3, -1000, 0, false);
                    }
                }
                break;
            case 2:
                boolean blocked = false;
                if(canPlace(enemy, false)) {
                    if(Math.abs(enemy.posX - player.posX) <= 42) {
                        enemy.animId = -1;
                        enemy.tick = 0;
                    } else {
                        enemy.play(0, GameTables.walkFrames, GameTables.walkFrames.length, false);
                        enemy.setWorldX(enemy.worldX - 3);
                    }
                } else {
                    blocked = true;
                }

                // The walk stops when blocked, at the left edge or on 20 percent of frames; tick 2
                // then runs on into the break of tick 3.
                if(blocked || randomInt(100) < 20 || enemy.posX <= 0) {
                    enemy.animId = -1;
                    enemy.selectFrame(6);
                    enemy.tick = 0;
                }
            case 3:
            default:
                break;
            case 4:
                // Tick 4, set by damageActor, waits for the death animation to end.
                if(enemy.animId == -1) {
                    deactivate(index);
                }
        }

        enemy.advanceFrame();
    }

    /**
     * Waits for the player to pass on its left, then drops shots diagonally downward.
     */
    private static final void updateFlyer(int index) {
        AnimatedSprite enemy = actors[index];
        if(enemy.tick != 3) {
            byte hitIndex = findProjectileHit(enemy, 1);
            if(hitIndex != -1) {
                AnimatedSprite attacker = projectiles[hitIndex];
                damageActor(index, GameTables.damageByType[attacker.type]);
                if(enemy.hitPoints <= 0) {
                    spawnExplosion(0, enemy.getScreenX() + randomInt(enemy.getCurrentWidth() / 2), enemy.getScreenY() + randomInt(enemy.getCurrentHeight() / 2), true);
                    enemy.enabled = false;
                }
            }
        }

        switch(enemy.tick) {
            case 0:
                // Tick 0 triggers when the player's right edge lies within 36 px to its left and
                // it is on screen; checks run once more than 7 frames have passed since anchorX.
                if(GameCanvas.frameCounter - enemy.anchorX > 7) {
                    switch(enemy.currentFrame) {
                        case 0:
                            if(player.posX + player.getCurrentWidth() < enemy.posX && player.posX + player.getCurrentWidth() > enemy.posX - 36 && isOnScreen(index)) {
                                enemy.tick = 1;
                                enemy.currentFrame = 0;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 1:
                if(GameCanvas.frameCounter - enemy.anchorX > 7) {
                    switch(enemy.currentFrame) {
                        case 0:
                            // In tick 1 it drops preset 15 down and left at 333 each way while the
                            // player is at least 12 px to its left, returning to tick 0 once the
                            // player is 36 px behind; anchorX is restamped every 8 frames whether
                            // or not it fires.
                            if(player.posX + player.getCurrentWidth() < enemy.posX - 36) {
                                enemy.tick = 0;
                                break;
                            }

                            if(player.posX > enemy.posX - 12) {
                                break;
                            }

                            spawnProjectile(15, enemy.posX, enemy.posY + enemy.getCurrentHeight(), -333, 333, false);
                            enemy.anchorX = GameCanvas.frameCounter;
                            break;
                        default:
                            break;
                    }
                    enemy.anchorX = GameCanvas.frameCounter;
                }
                break;
            default:
                break;
        }

        enemy.advanceFrame();
    }

    /**
     * Floats at the player's height and sweeps back and forth across the screen; at times it
     * strikes, hurting the player when lined up.
     */
    private static final void updateSwinger(int index) {
        AnimatedSprite enemy = actors[index];
        byte hitIndex = findProjectileHit(enemy, 1);
        if(hitIndex != -1) {
            AnimatedSprite attacker = projectiles[hitIndex];
            damageActor(index, GameTables.damageByType[attacker.type]);
            if(enemy.hitPoints <= 0 && enemy.anchorX == -1) {
                spawnExplosion(0, enemy.getScreenX() + enemy.getCurrentWidth() / 2, enemy.getScreenY() + enemy.getCurrentHeight() / 2, true);
                enemy.enabled = false;
            }
        }

        if(enemy.currentFrame == 0) {
            // On frame 0 it bobs by the bobOffsets table and drifts 1 px per frame toward the
            // player's vertical span.
            enemy.setWorldY(enemy.worldY + GameTables.bobOffsets[GameCanvas.frameCounter % GameTables.bobOffsets.length]);
            if(enemy.posY < player.posY) {
                enemy.setPosY(enemy.posY + 1);
            } else if(enemy.posY > player.getBottomEdge()) {
                enemy.setPosY(enemy.posY - 1);
            }
        }

        enemy.setWorldX(enemy.worldX + enemy.velocityX);
        // It is pulled back 1 px when more than 128 px right of the player.
        if(enemy.worldX > player.worldX + 128) {
            enemy.setWorldX(enemy.worldX - 1);
        }

        // Reverses inside a window from scrollX to scrollX + 116, the 128 px screen less 12.
        if(enemy.worldX < GameCanvas.scrollX) {
            enemy.velocityX = 1;
        } else if(enemy.worldX > GameCanvas.scrollX + 128 - 12) {
            enemy.velocityX = -1;
        }

        if(isOnScreen(index) && randomInt(100) < 5) {
            enemy.play(0, GameTables.strikeFrames, GameTables.strikeFrames.length, false);
            int centerY = enemy.posY + enemy.getCurrentHeight() / 2;
            // A strike hurts the player for 5 only when its centre y lies within the player's
            // height and it is to the player's right.
            if(centerY > player.posY && centerY < player.getBottomEdge() && enemy.posX > player.posX) {
                damagePlayer(5);
            }
        }

        enemy.advanceFrame();
    }

    /**
     * Stands still; in tick 1 it releases an item of the type it holds and is gone when the
     * animation ends.
     */
    private static final void updateStatic(int index) {
        AnimatedSprite enemy = actors[index];
        enemy.advanceFrame();
        // Tick 0 only waits to be hit or driven into; damageActor moves it to tick 1 and starts
        // animation 1 once hit points run out.
        switch(enemy.tick) {
            case 0:
                byte hitIndex = findProjectileHit(enemy, 1);
                if(hitIndex != -1) {
                    AnimatedSprite attacker = projectiles[hitIndex];
                    damageActor(index, GameTables.damageByType[attacker.type]);
                } else if(mode == 1 && player.grounded && overlaps(player, enemy)) {
                    damageActor(index, 100000);
                }
                break;
            case 1:
                // On frame 17 of animation 1 it spawns an item of type accel, 12 px to its left.
                if(enemy.animId == 1 && enemy.animPos == 17) {
                    spawnItem(enemy.accel, 0, enemy.getScreenX() - 12, enemy.getScreenY());
                }

                if(enemy.animId == -1) {
                    enemy.enabled = false;
                }
            default:
        }
    }

    /**
     * Rises above the player, waits a moment and comes down firing a shot; a hit knocks it away.
     */
    private static final void updateJumper(int index) {
        AnimatedSprite enemy = actors[index];
        faceTowardPlayer(index);
        if(enemy.tick != 0) {
            byte hitIndex = findProjectileHit(enemy, 1);
            if(hitIndex != -1 && enemy.currentFrame != 4) {
                AnimatedSprite attacker = projectiles[hitIndex];
                enemy.currentFrame = 4;
                enemy.tick = 4;
                // Integer math: moveSpeed 4 gives 8 / 3 = 2 px per frame of knock-back.
                enemy.velocityX = moveSpeed * 2 / 3;
                enemy.velocityY = moveSpeed * 2 / 3;
                damageActor(index, GameTables.damageByType[attacker.type]);
            }
        }

        switch(enemy.tick) {
            case 0:
                enemy.currentFrame = 0;
                // Tick 0 waits until its screen x is below 116; tick 1 rises moveSpeed per frame
                // until 36 px above the player's top.
                if(enemy.posX < 116) {
                    enemy.tick = 1;
                }
                break;
            case 1:
                enemy.currentFrame = 0;
                enemy.setWorldY(enemy.worldY - moveSpeed);
                if(enemy.posY < player.getScreenY() - 36) {
                    enemy.tick = 2;
                }
                break;
            case 2:
                enemy.currentFrame = 1;
                // Tick 2 holds for two frames with phase as the end frame.
                if(enemy.phase == -1) {
                    enemy.phase = GameCanvas.frameCounter + 1;
                } else if(GameCanvas.frameCounter > enemy.phase) {
                    enemy.tick = 3;
                }
                break;
            case 3:
                enemy.setWorldY(enemy.worldY + moveSpeed);
                // On the descent it switches to frame 2 near the player's middle height and on the
                // next frame to frame 3, shooting preset 8 left at 333 if it faces left; frame 3
                // keeps it from shooting again.
                if(enemy.currentFrame == 2) {
                    enemy.currentFrame = 3;
                    if(!enemy.flipped) {
                        spawnProjectile(8, enemy.posX, enemy.posY, -333, 0, false);
                    }
                }

                if(enemy.posY + moveSpeed * 3 > player.getScreenY() + player.getCurrentHeight() / 2 && enemy.currentFrame != 3) {
                    enemy.currentFrame = 2;
                    enemy.phase = GameCanvas.frameCounter;
                }

                if(enemy.worldY + enemy.getCurrentHeight() > groundLevel && enemy.state == 0) {
                    enemy.state = 1;
                }
                break;
            case 4:
                enemy.setWorldX(enemy.worldX + enemy.velocityX);
                enemy.setWorldY(enemy.worldY + enemy.velocityY);
                // Knocked back, its sideways speed drops by 1 every fourth frame to 0 while the
                // vertical speed stays, so it sinks off the screen.
                if(GameCanvas.frameCounter % 4 == 1) {
                    --enemy.velocityX;
                    if(enemy.velocityX < 0) {
                        enemy.velocityX = 0;
                    }
                }
        }

        // Removed once below screen y 128.
        if(enemy.posY > 128) {
            deactivate(index);
        }
    }

    /**
     * Common soldier: after walking in, it acts by its variant (accel) and plays its death
     * animations.
     */
    private static final void updateWalker(int index) {
        AnimatedSprite enemy = actors[index];
        // For 20 frames after entering (velocityY holds the entry frame) it walks in 1 px per frame
        // and cannot be hit; at frame 20 nextThink is set so it plans at once. velocityX -1 skips
        // the entry.
        if(enemy.velocityX != -1 && GameCanvas.frameCounter - enemy.velocityY < 21) {
            if(GameCanvas.frameCounter - enemy.velocityY < 20) {
                enemy.setWorldX(enemy.worldX - 1);
            } else if(GameCanvas.frameCounter - enemy.velocityY == 20) {
                enemy.nextThink = GameCanvas.frameCounter;
            }
        } else {
            if(enemy.animId != 2 && enemy.animId != 8) {
                byte hitIndex = findProjectileHit(enemy, 1);
                if(hitIndex != -1) {
                    AnimatedSprite attacker = projectiles[hitIndex];
                    damageActor(index, GameTables.damageByType[attacker.type]);
                }

                if(mode == 1 && player.grounded && overlaps(player, enemy)) {
                    damageActor(index, 100000);
                }
            }

            if(enemy.animId != 2 && enemy.animId != 8 && enemy.state != 1) {
                if(enemy.type == 0) {
                    // Variant 0 uses updateBrute, 1 and 3 updateAttack with stepping, and 2
                    // updateGunner; the variant is accel, which those methods also rewrite.
                    switch(enemy.accel) {
                        case 0:
                            updateBrute(index);
                            break;
                        case 1:
                        case 3:
                            updateAttack(index);
                            enemy.advanceFrame();
                            if(enemy.tick == 1) {
                                stepLeft(index);
                            } else if(enemy.tick == 2) {
                                stepRight(index);
                            } else {
                                faceTowardPlayer(index);
                            }
                            break;
                        case 2:
                            updateGunner(index);
                    }
                }

                // Every live soldier advances one more frame here, so variants 1 and 3 advance
                // twice per frame.
                enemy.advanceFrame();
            }

            // Death animation 2 lifts the body 4 px per frame net of gravity while delay lies
            // ahead and pushes it 2 px per frame away from the way it faced.
            if(enemy.animId == 2) {
                enemy.advanceFrame();
                if(enemy.delay > GameCanvas.frameCounter) {
                    enemy.setWorldY(enemy.worldY - (4 + fallSpeed));
                    if(!enemy.flipped) {
                        enemy.setWorldX(enemy.worldX + 2);
                    } else {
                        enemy.setWorldX(enemy.worldX - 2);
                    }
                }

                if(enemy.currentFrame == 4) {
                    enemy.setWorldX(enemy.worldX + 1);
                }

                if(enemy.currentFrame == 4) {
                    enemy.setWorldX(enemy.worldX + 2);
                }

                if(enemy.animId == -1) {
                    deactivate(index);
                }
            } else if(enemy.animId == 8) {
                enemy.advanceFrame();
                if(enemy.animId == -1) {
                    deactivate(index);
                }
            }
        }
    }

    private static final void updateGunner(int index) {
        AnimatedSprite enemy = actors[index];
        // When nextThink passes it picks animation 6 or 7 at even odds and waits 10 to 29 frames
        // before the next pick.
        if(GameCanvas.frameCounter > enemy.nextThink) {
            enemy.tick = 8;
            if(randomInt(100) < 50) {
                enemy.tick = 7;
            }

            if(enemy.tick == 7) {
                enemy.play(6, GameTables.shootFrames, GameTables.shootFrames.length, false);
            } else {
                enemy.play(7, GameTables.altShootFrames, GameTables.altShootFrames.length, false);
            }

            enemy.nextThink = GameCanvas.frameCounter + (10 + randomInt(20));
        }

        // Between shots it faces the player again; accel then becomes 9 or 10.
        if(enemy.animId == -1) {
            if(enemy.tick == 7) {
                faceTowardPlayer(index);
                enemy.accel = 9;
            } else if(enemy.tick == 8) {
                faceTowardPlayer(index);
                enemy.accel = 10;
            }
        } else if(enemy.animId == 6) {
            // Animations 6 and 7 each fire preset 7 at step 9 while on screen, horizontally at
            // 1000, 4 px below its top, from 4 px left of its left edge or from its right edge
            // less 4 when facing right.
            if(isOnScreen(index) && enemy.animPos == 9) {
                int shotY = enemy.getBottomEdge() - enemy.getCurrentHeight() + 4;
                int shotX = enemy.posX - 4;
                int speedX = 1000;
                if(enemy.flipped) {
                    shotX += enemy.getCurrentWidth();
                } else {
                    speedX = -speedX;
                }

                spawnProjectile(7, shotX, shotY, speedX, 0, false);
            }
        } else if(enemy.animId == 7 && isOnScreen(index) && enemy.animPos == 9) {
            int shotY = enemy.getBottomEdge() - enemy.getCurrentHeight() + 4;
            int shotX = enemy.posX - 4;
            int speedX = 1000;
            if(enemy.flipped) {
                shotX += enemy.getCurrentWidth();
            } else {
                speedX = -speedX;
            }

            spawnProjectile(7, shotX, shotY, speedX, 0, false);
        }
    }

    private static final boolean isOnScreen(int index) {
        AnimatedSprite enemy = actors[index];
        // Centre x strictly inside the 128 px screen.
        int centerX = enemy.posX + enemy.getCurrentWidth() / 2;
        return centerX > 0 && centerX < 128;
    }

    /**
     * Melee: closes in on the player and punches when near.
     */
    private static final void updateBrute(int index) {
        AnimatedSprite enemy = actors[index];
        chooseAction(index);
        if(enemy.animId == 3) {
            enemy.advanceFrame();
        } else {
            // Ticks come from chooseAction: 0 resets to variant 3, 1 and 2 walk, 3 and 5 close in
            // and punch, 4 keeps moving away from the player.
            switch(enemy.tick) {
                case 0:
                    enemy.animId = -1;
                    enemy.accel = 3;
                    enemy.tick = 0;
                    break;
                case 1:
                    moveLeft(index);
                    break;
                case 2:
                    moveRight(index);
                    break;
                case 3:
                case 5:
                    int distance = Math.abs(enemy.posX + enemy.getFrameWidth() / 2 - (player.posX + player.getFrameWidth() / 2));
                    if(distance < 24) {
                        // Within 24 px a punch starts on 20 percent of frames, and it hurts for 10
                        // at step 5 if the bodies overlap.
                        if(randomInt(100) < 20) {
                            enemy.tick = 3;
                            enemy.nextThink = GameCanvas.frameCounter + GameTables.punchFrames.length + 2;
                            enemy.play(1, GameTables.punchFrames, GameTables.punchFrames.length, false);
                            if(enemy.posX > player.posX) {
                                enemy.flipped = false;
                            } else if(enemy.posX < player.posX) {
                                enemy.flipped = true;
                            }
                        }

                        if(enemy.animId == 1 && enemy.animPos == 5 && overlaps(enemy, player)) {
                            damagePlayer(10);
                        }
                    } else if(enemy.posX + enemy.getFrameWidth() / 2 < player.posX + player.getFrameWidth() / 2) {
                        moveRight(index);
                    } else {
                        moveLeft(index);
                    }

                    // Beyond 48 px, nextThink is reset so chooseAction plans again next frame.
                    if(distance > 48) {
                        enemy.nextThink = GameCanvas.frameCounter;
                    }
                    break;
                case 4:
                    // Tick 4 walks away from the player and replans once more than 72 px apart.
                    if(enemy.posX + enemy.getFrameWidth() < player.posX) {
                        moveLeft(index);
                    } else {
                        moveRight(index);
                    }

                    if(Math.abs(enemy.posX + enemy.getFrameWidth() / 2 - (player.posX + player.getFrameWidth() / 2)) > 72) {
                        enemy.nextThink = GameCanvas.frameCounter;
                    }
            }

        }
    }

    private static final void updateAttack(int index) {
        AnimatedSprite enemy = actors[index];
        if(GameCanvas.frameCounter > enemy.nextThink) {
            enemy.animId = -1;
            enemy.accel = 3;
            enemy.tick = 0;
            faceTowardPlayer(index);
            // 35% walk left or right for 2 to 11 frames, 10% lob for 15 to 24 frames, otherwise
            // stand for 5.
            int roll = randomInt(100);
            if(roll < 35) {
                if(randomInt(100) < 50) {
                    enemy.tick = 1;
                    enemy.nextThink = GameCanvas.frameCounter + randomInt(10) + 2;
                } else {
                    enemy.tick = 2;
                    enemy.nextThink = GameCanvas.frameCounter + randomInt(10) + 2;
                }
            } else if(roll < 45) {
                enemy.tick = 6;
                enemy.play(5, GameTables.lobFrames, GameTables.lobFrames.length, false);
                enemy.nextThink = GameCanvas.frameCounter + randomInt(10) + 15;
            } else {
                enemy.tick = 0;
                enemy.nextThink = GameCanvas.frameCounter + 5;
            }
        }

        // At step 4 of the lob animation a preset 6 grenade is thrown up at -1750, sideways at 333
        // or 666 beyond 60 px, but only while accel is 1.
        if(enemy.animId == 5 && enemy.animPos == 4) {
            int shotY = enemy.posY + enemy.getCurrentHeight() / 4;
            int speedX = 333;
            if(Math.abs(enemy.posX + enemy.getCurrentWidth() / 2 - (player.posX + player.getCurrentWidth() / 2)) > 60) {
                speedX *= 2;
            }

            int shotX;
            if(enemy.flipped) {
                shotX = enemy.posX + enemy.getCurrentWidth() * 2 / 3;
            } else {
                shotX = enemy.posX + enemy.getCurrentWidth() / 3;
                speedX = -speedX;
            }

            if(enemy.accel == 1) {
                spawnProjectile(6, shotX, shotY, speedX, -1750, false);
            }
        }

    }

    private static final void chooseAction(int index) {
        AnimatedSprite enemy = actors[index];
        if(GameCanvas.frameCounter > enemy.nextThink) {
            // Centre-to-centre gaps: player x 50 and width 20 against enemy x 70 and width 30 give
            // |50 - 70 - 5| = 25.
            int distanceX = Math.abs(player.posX - enemy.posX + (player.getCurrentWidth() - enemy.getCurrentWidth()) / 2);
            boolean sameRow = Math.abs(player.posY - enemy.posY + (player.getCurrentHeight() - enemy.getCurrentHeight()) / 2) < 24;
            if(distanceX < 24 && sameRow) {
                enemy.tick = 3;
                enemy.nextThink = GameCanvas.frameCounter + 5;
            } else if(distanceX < 48 && sameRow) {
                // 999 frames keeps this choice until updateBrute resets nextThink by distance.
                enemy.nextThink = GameCanvas.frameCounter + 999;
                if(randomInt(100) < 50) {
                    enemy.tick = 5;
                } else {
                    enemy.tick = 4;
                }
            } else {
                // Far away, a third of the time it walks left unless at x 0 or less, a third right
                // unless at x 128 or more, and a third it stands.
                switch(randomInt(3)) {
                    case 0:
                        enemy.tick = 2;
                        if(enemy.posX > 0) {
                            enemy.tick = 1;
                        }
                        break;
                    case 1:
                        enemy.tick = 1;
                        if(enemy.posX < 128) {
                            enemy.tick = 2;
                        }
                        break;
                    case 2:
                    default:
                        enemy.animId = -1;
                        enemy.accel = 3;
                        enemy.tick = 0;
                }

                scheduleThink(index);
            }
        }
    }

    private static final void scheduleThink(int index) {
        // Next decision 5 to 14 frames ahead.
        actors[index].nextThink = GameCanvas.frameCounter + randomInt(10) + 5;
    }

    /**
     * Deals 1 point to each actor of type 0 or 7 that overlaps the player and can still be hurt,
     * scanning from slot 15 down, and returns the last slot hit. A walking-in soldier or one of
     * types 1, 3, 4, 6, 8 or 9 met later in the scan resets the result to -1.
     */
    private static final int findMeleeEnemy() {
        int found = -1;
        int i = 16;

        while(i != 0) {
            AnimatedSprite enemy = actors[--i];
            if(enemy.enabled) {
                if(enemy.type == 0 && enemy.velocityX != -1 && GameCanvas.frameCounter - enemy.velocityY < 21) {
                    found = -1;
                    continue;
                }

                if(enemy.type != 1 && enemy.type != 3 && enemy.type != 8 && enemy.type != 9 && enemy.type != 4 && enemy.type != 6) {
                    if((enemy.type == 7 && enemy.tick != 4 || enemy.type == 0 && enemy.animId != 2 && enemy.animId != 8 && enemy.state != -1) && overlaps(enemy, player)
                            && (enemy.type != 2 || enemy.type == 2 && enemy.animId == 0)) {
                        damageActor(i, 1);
                        found = i;
                    }
                    continue;
                }

                found = -1;
            }
        }

        return found;
    }

    /**
     * Opens every idle type 4 item overlapping the player and returns the last slot opened, or -1.
     */
    private static final int findMeleeObject() {
        int found = -1;
        int i = 8;

        while(i != 0) {
            AnimatedSprite item = items[--i];
            if(item.enabled && item.type == 4 && overlaps(item, player) && item.animId == -1) {
                item.play(4, GameTables.pickupFrames, GameTables.pickupFrames.length, false);
                found = i;
            }
        }

        return found;
    }

    /**
     * Random integer in [0, bound).
     */
    private static final int randomInt(int bound) {
        if(bound <= 0) {
            return 0;
        } else if((bound & -bound) != bound) {
            int bits;
            int value;
            do {
                bits = random.nextInt() >>> 1;
                value = bits % bound;
            } while(bits - value + (bound - 1) < 0);

            return value;
        } else {
            // Power-of-two bounds take the top bits: bound 8 keeps the highest 3 of the 31 random
            // bits.
            return (int)((long)bound * (long)(random.nextInt() >>> 1) >> 31);
        }
    }

    private static final void damageActor(int index, int amount) {
        AnimatedSprite enemy = actors[index];
        // Already dead actors ignore further damage and score nothing more.
        if(0 >= enemy.hitPoints) {
            return;
        }

        enemy.hitPoints -= amount;
        if(enemy.hitPoints <= 0) {
            if(enemy.type == 0) {
                enemy.animId = -1;
                if(enemy.state == 1) {
                    enemy.play(8, GameTables.altDeathFrames, GameTables.altDeathFrames.length, false);
                    SoundManager.playSound(8);
                } else {
                    enemy.play(2, GameTables.deathFrames, GameTables.deathFrames.length, false);
                    SoundManager.playSound(9);
                }

                // Common enemies score by their sub-kind (accel); every other type scores by
                // type.
                score += GameTables.scoreByType[enemy.accel];
                scoreDirty = true;
            } else if(enemy.type == 7) {
                enemy.animId = -1;
                enemy.tick = 4;
                enemy.anchorX = GameCanvas.frameCounter;
                enemy.selectFrame(6);
                enemy.play(2, GameTables.deathFrames, GameTables.deathFrames.length, false);
                SoundManager.playSound(9);
                score += GameTables.scoreByType[enemy.type];
                scoreDirty = true;
            } else if(enemy.type == 2) {
                // This type reacts only from tick 0, opening once and raising hostagesRescued by
                // one.
                if(enemy.tick == 0) {
                    enemy.tick = 1;
                    ++hostagesRescued;
                    enemy.play(1, GameTables.openFrames, GameTables.openFrames.length, false);
                    SoundManager.playSound(10);
                }
            } else {
                score += GameTables.scoreByType[enemy.type];
                scoreDirty = true;
            }

            // Types 3 and 4 also play sound 1 when finished.
            if(enemy.type == 3 || enemy.type == 4) {
                SoundManager.playSound(1);
            }
        }

    }

    private static final void damagePlayer(int amount) {
        // No damage while invulnerable, with cheat invincibility, or while a cutscene runs; setting
        // cutsceneId below means a dying player takes no further hits.
        if(!invulnerable && !GameCanvas.cheatInvincible && cutsceneId == -1) {
            health -= amount;
            healthDirty = true;
            // Only a total below 0 is death; a hit that leaves exactly 0 keeps the player alive.
            if(health < 0) {
                health = 0;
                healthDirty = true;
                cutsceneId = 1;
                // Mode 0 plays the death animation and sets deathPoseEnd 10 frames ahead; mode 1
                // records the current frame in player.anchorX instead.
                if(mode == 0) {
                    deathPoseEnd = GameCanvas.frameCounter + 10;
                    player.play(7, GameTables.playerDeathFrames, GameTables.playerDeathFrames.length, false);
                } else if(mode == 1) {
                    player.anchorX = GameCanvas.frameCounter;
                }
            }

        }
    }

    /**
     * Ends a life outside the game over states 4 and 7: it spends a continue, saves progress
     * unless retryMode is set, and picks the next state, the level 7 timeout prompt 8 or game over
     * 7, otherwise the continue prompt 5 or game over 4.
     */
    private static final void advanceDeath() {
        if(state != 4 && state != 7) {
            GameCanvas.continues--;
            if(!GameCanvas.retryMode) {
                GameCanvas.savedContinues = GameCanvas.continues;
                GameCanvas.savedScore = score;
                GameCanvas.saveSettings();
            }

            if(GameCanvas.levelNumber == 7 && GameCanvas.timeRanOut) {
                if(GameCanvas.continues >= 0) {
                    state = 8;
                } else {
                    // Game over 7 gets no wait: its deadline is now, so update moves on next
                    // frame.
                    stateDeadline = System.currentTimeMillis();
                    state = 7;
                    sceneUpdated = true;
                }
            } else if(GameCanvas.continues >= 0) {
                state = 5;
            } else {
                // With 2500 points, 2 hostages and 3 bonus items this gives 2500 + 2000 + 15000 =
                // 19500.
                finalScore = score + 1000 * hostagesRescued + 5000 * bonusItems;
                stateDeadline = System.currentTimeMillis() + 3000L;
                state = 4;
            }

        }
    }

    /**
     * Turns to face the player, flipped meaning right; the facing is kept while the two overlap
     * horizontally.
     */
    private static final void faceTowardPlayer(int index) {
        AnimatedSprite enemy = actors[index];
        if(enemy.posX > player.posX + player.getCurrentWidth()) {
            enemy.flipped = false;
        } else if(enemy.posX + enemy.getCurrentWidth() < player.posX) {
            enemy.flipped = true;
        }

    }

    private static final void spawnBarriers() {
        for(int i = 0; i < barrierCount; ++i) {
            if(!barrierSpawned[i]) {
                // Tiles are 12 px; column 15 with scrollX 100 lands at x 80. Each barrier spawns
                // once, when strictly inside the 128 px screen.
                int x = barrierColumns[i] * 12 - GameCanvas.scrollX;
                int y;
                // Level 7's first barrier is placed three rows higher.
                if(GameCanvas.levelNumber == 7 && i == 0) {
                    y = (barrierRows[i] - 3) * 12 - GameCanvas.scrollY;
                } else {
                    y = barrierRows[i] * 12 - GameCanvas.scrollY;
                }

                if(x > 0 && y > 0 && x < 128 && y < 128) {
                    short type = barrierTypes[i];
                    int variant = 0;
                    // Codes 200 to 299 become type 4 with the last two digits as variant.
                    if(type >= 200 && type < 300) {
                        variant = type - 200;
                        type = 4;
                    }

                    spawnActor(type, (byte)variant, x, y);
                    barrierSpawned[i] = true;
                }
            }
        }
    }

    private static final void spawnEntries() {
        for(int i = 0; i < entryCount; ++i) {
            if(!entrySpawned[i]) {
                int x = entryColumns[i] * 12;
                int y = entryRows[i] * 12;
                // An entry spawns as soon as its column lies left of the screen's right edge,
                // whatever its row.
                if(x < GameCanvas.scrollX + 128) {
                    short type = entryCodes[i];
                    if(type == 4) {
                        type = 3;
                    }

                    int variant = 0;
                    // Codes 100 to 199 are soldiers and 200 to 299 type 2 actors, each with the
                    // last two digits as variant.
                    if(type > 99 && type < 200) {
                        variant = type - 100;
                        type = 0;
                    } else if(type > 199 && type < 300) {
                        variant = type - 200;
                        type = 2;
                    }

                    entrySpawned[i] = true;
                    spawnActor(type, (byte)variant, x, y);
                }
            }
        }

    }

    /**
     * Draws floatingScore.counter as digit frames rising 1 px per frame from its start point; odd
     * frames use each digit's frame plus 10, and each digit follows digitBounce delayed one frame
     * per position.
     */
    private static final void drawFloatingScore(Graphics graphics) {
        if(GameCanvas.floatingScore.enabled) {
            int startX = GameCanvas.floatingScore.worldX;
            int startY = GameCanvas.floatingScore.worldY;
            int elapsed = GameCanvas.frameCounter - GameCanvas.floatingScore.state;
            int x = startX;
            int frameOffset = 0;
            if(GameCanvas.frameCounter % 2 != 0) {
                frameOffset = 10;
            }

            if(GameCanvas.floatingScore.counter > 0) {
                // 1000 pads to " 1000", so drawing starts at position 1 with four digits.
                char[] digits = padString("" + GameCanvas.floatingScore.counter, 5, ' ');
                int digitCount = 0;

                int pos;
                for(pos = 0; pos < 5; ++pos) {
                    if(Character.isDigit(digits[pos])) {
                        ++digitCount;
                    }
                }

                for(pos = 5 - digitCount; pos < 5; ++pos) {
                    // Character '0' is code 48, so each digit character gives its own frame.
                    int frame = digits[pos] - 48 + frameOffset;
                    GameCanvas.floatingScore.currentFrame = frame;
                    GameCanvas.floatingScore.setWorldX(x);
                    // updateMessage removes the score after 20 frames, so digitBounce is read at
                    // most at index 20.
                    int bounceIndex = elapsed - pos;
                    if(bounceIndex < 0) {
                        bounceIndex = 0;
                    }

                    GameCanvas.floatingScore.setWorldY(startY + GameTables.digitBounce[bounceIndex] - elapsed);
                    GameCanvas.floatingScore.drawAtPosition(graphics);
                    x += GameCanvas.floatingScore.getCurrentWidth();
                    // A 1 adds one extra pixel of spacing after it.
                    if(digits[pos] == '1') {
                        ++x;
                    }
                }
            }

            // The start point is restored for the next frame.
            GameCanvas.floatingScore.setWorldX(startX);
            GameCanvas.floatingScore.setWorldY(startY);
        }
    }
    private static int timer;
    private static int animTick;
    /**
     * Shake amplitude in px and the frame it ends at, both set by startShake.
     */
    private static int cameraShake;
    private static int shakeTimer;
    private static int levelLength;
    private static int bgOffset;
    private static int bgScroll;
    private static byte stageType;
    private static int deathTimer;
    private static int flashTimer;
    private static int bossState;
    private static int bossTimer;
    private static int bossHealth;
    private static int hudWidth;
    private static int hudHeight;
    private static byte objectCount;
    private static int enemyTotal;
    private static int hitCount;
    private static int killCount;
    private static int comboTimer;
    /**
     * Frame of the last shot or bomb, compared with GameTables.fireDelay.
     */
    private static int lastFireTime;
    private static byte weaponLevel;
    private static int rescuedCount = 0;
    private static int ammoMax;
    private static Image iconImage;
    private static boolean levelLoaded = false;
    private static boolean bossActive = false;
    private static boolean levelComplete = false;
    /**
     * Index of the running wave, -1 when none.
     */
    private static int waveIndex;
    /**
     * Frame at which updateWave places the next wave actor.
     */
    private static int waveTimer;
    private static int spawnX;
    /**
     * Wave actors still to place.
     */
    private static int spawnCount;
    private static int spawnDelay;
    private static int cameraY;
    private static int stateTimer;
    /**
     * Scroll position at the last rightward step, used to spawn barriers and entries only on real
     * progress.
     */
    private static int lastScrollX;
    private static boolean victory;
    private static int displayedScore;
    private static int scoreTimer;
    /**
     * While true, handlePlayerInput does not scroll the map down.
     */
    private static boolean scrollLocked = false;
    private static int mapRow;
    private static byte messageId;
    private static byte areaIndex;
    private static byte checkpoint;
    private static int checkpointX;
    private static byte musicId;
    private static boolean bossWarning;
    private static byte introStep;
    private static int[] checkpoints;
    private static int triggerCount;
    private static byte flashCount = 0;
    private static boolean blink = false;
    private static long blinkTime;
    private static String[] menuLabels;
    private static byte menuCount;
    private static long startTime;
    private static boolean timeUp;
    private static boolean loading = false;
    private static int timeLeft;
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
    private static long resultTime;
    private static final String[] LEVEL_FILES = {"/trainingA.dat", "/trainingB.dat", "/jungleA.dat", "/jungleB.dat",
            "/undergroundA.dat", "/undergroundB.dat", "/hideoutA.dat", "/hideoutB.dat", "/villageA.dat",
            "/villageB.dat", "/caveA.dat", "/caveB.dat", "/controlroomA.dat", "/controlroomB.dat"};

    /**
     * Clears any previous static state.
     */
    public GameScene() {
        unload();
    }

    /**
     * Drops every reference to level data and sprites and unregisters the frame set ids used by
     * loadSprites, so the next load starts empty; pooled sprites release their frames slot by slot
     * before the arrays are cleared.
     */
    public static final void unload() {
        barrierColumns = null;
        barrierRows = null;
        barrierTypes = null;
        barrierSpawned = null;
        entryCodes = null;
        entryColumns = null;
        entryRows = null;
        entrySpawned = null;
        wavePending = null;
        menuLabels = null;
        menuItems = null;
        hudImage = null;
        backdrop = null;
        iconImage = null;
        mapData = null;
        checkpoints = null;
        if (player != null) {
            player.releaseFrames();
            player = null;
        }
        if (turret != null) {
            turret.releaseFrames();
            turret = null;
        }
        if (bulletSprite != null) {
            bulletSprite.releaseFrames();
            bulletSprite = null;
        }
        if (grenadeSprite != null) {
            grenadeSprite.releaseFrames();
            grenadeSprite = null;
        }
        if (projectiles != null) {
            for (int index = 0; index < 15; index++) {
                projectiles[index].releaseFrames();
            }
            projectiles = null;
        }
        if (explosions != null) {
            for (int index = 0; index < 10; index++) {
                explosions[index].releaseFrames();
            }
            explosions = null;
        }
        if (actors != null) {
            for (int index = 0; index < 16; index++) {
                actors[index].releaseFrames();
            }
            actors = null;
        }
        if (items != null) {
            for (int index = 0; index < 8; index++) {
                items[index].releaseFrames();
            }
            items = null;
        }
        AnimatedSprite.unregister(0);
        AnimatedSprite.unregister(1);
        AnimatedSprite.unregister(2);
        AnimatedSprite.unregister(3);
        AnimatedSprite.unregister(4);
        AnimatedSprite.unregister(5);
        AnimatedSprite.unregister(15);
        AnimatedSprite.unregister(16);
        AnimatedSprite.unregister(6);
        AnimatedSprite.unregister(7);
        AnimatedSprite.unregister(17);
        AnimatedSprite.unregister(8);
        AnimatedSprite.unregister(9);
        AnimatedSprite.unregister(10);
        AnimatedSprite.unregister(13);
        AnimatedSprite.unregister(12);
        AnimatedSprite.unregister(27);
        AnimatedSprite.unregister(28);
        AnimatedSprite.unregister(29);
        AnimatedSprite.unregister(30);
    }

    /**
     * Loads the backdrop image for the background type and records its size.
     */
    private static final void loadBackground() {
        if (backgroundType == 0) {
            backdrop = GameCanvas.loadImage("/bj.png", null);
        } else if (backgroundType == 1) {
            backdrop = GameCanvas.loadImage("/bu.png", null);
        }
        backdropWidth = backdrop.getWidth();
        backdropHeight = backdrop.getHeight();
        // The base position uses a 128-pixel height: a 60-pixel image gives 128 - 60 - 24 + 4 =
        // 48. handlePlayerInput resets backdropY to this same expression when vertical scroll
        // hits maxScrollY, so the two must change together.
        backdropY = 128 - backdropHeight - 24 + 4;
    }

    // Loads the sprite frame sets needed by the current loading step.
    private static final void loadSprites() {
        DataInputStream stream = null;
        try {
            GameCanvas.recordsRead = 0;
            GameCanvas.recordCount = -1;
            // Each loading phase opens one resource file and takes numbered frame sets from it; the
            // first argument is the id that unload frees.
            if (GameCanvas.loadPhase == 6) {
                if (mode == 0) {
                    stream = new DataInputStream("".getClass().getResourceAsStream("/marco.bin"));
                    GameCanvas.loadSpriteSet(0, 0, true, stream);
                    GameCanvas.loadSpriteSet(1, 1, true, stream);
                    GameCanvas.loadSpriteSet(2, 2, false, stream);
                    // Bullet and grenade sprites are made only on foot; renderPlayer and
                    // handlePlayerInput touch them only when mode is 0.
                    bulletSprite = new AnimatedSprite(1);
                    grenadeSprite = new AnimatedSprite(2);
                } else if (mode == 1) {
                    stream = new DataInputStream("".getClass().getResourceAsStream("/tank.bin"));
                    GameCanvas.loadSpriteSet(3, 0, false, stream);
                    GameCanvas.loadSpriteSet(4, 1, false, stream);
                    GameCanvas.loadSpriteSet(5, 2, false, stream);
                }
            }
            if (GameCanvas.loadPhase == 7) {
                stream = new DataInputStream("".getClass().getResourceAsStream("/s.bin"));
                // The soldier set is read only when the level holds soldiers of variants 0 to 3 or
                // type 7, which selects set 6 in updateChaser.
                if (levelUsesEnemy(0, 0) || levelUsesEnemy(0, 1) || levelUsesEnemy(0, 2) || levelUsesEnemy(0, 3)
                        || levelUsesEnemy(7, 0)) {
                    GameCanvas.loadSpriteSet(6, 0, true, stream);
                }
            }
            if (GameCanvas.loadPhase == 8) {
                stream = new DataInputStream("".getClass().getResourceAsStream("/e1.bin"));
                if (levelUsesEnemy(1, 0)) {
                    GameCanvas.loadSpriteSet(7, 0, false, stream);
                }
                if (levelUsesEnemy(3, 0)) {
                    GameCanvas.loadSpriteSet(9, 1, false, stream);
                    GameCanvas.loadSpriteSet(10, 2, false, stream);
                }
            }
            if (GameCanvas.loadPhase == 9) {
                stream = new DataInputStream("".getClass().getResourceAsStream("/e2.bin"));
                if (levelUsesEnemy(7, 0)) {
                    GameCanvas.loadSpriteSet(12, 1, false, stream);
                }
                if (levelUsesEnemy(6, 0)) {
                    GameCanvas.loadSpriteSet(13, 2, true, stream);
                }
            }
            if (GameCanvas.loadPhase == 10) {
                stream = new DataInputStream("".getClass().getResourceAsStream("/e3.bin"));
                if (levelUsesEnemy(8, 0)) {
                    GameCanvas.loadSpriteSet(27, 0, false, stream);
                }
                if (levelUsesEnemy(9, 0)) {
                    GameCanvas.loadSpriteSet(28, 1, false, stream);
                }
                // Set 30 serves the level 7 group, types 10 to 13.
                if (GameCanvas.levelNumber == 7) {
                    GameCanvas.loadSpriteSet(30, 2, false, stream);
                }
            }
            if (GameCanvas.loadPhase == 11) {
                stream = new DataInputStream("".getClass().getResourceAsStream("/m1.bin"));
                GameCanvas.loadSpriteSet(15, 0, false, stream);
                GameCanvas.loadSpriteSet(16, 1, false, stream);
                GameCanvas.loadSpriteSet(8, 2, false, stream);
            }
            if (GameCanvas.loadPhase == 12) {
                stream = new DataInputStream("".getClass().getResourceAsStream("/m2.bin"));
                GameCanvas.loadSpriteSet(17, 0, false, stream);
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

    /**
     * Reads input for the current state: menu navigation, results confirmation, the continue
     * prompts and, in play, pausing, turret aiming and firing before handlePlayerInput. Handled
     * keys are cleared so one press acts once.
     */
    private static final void handleGameState() {
        switch (state) {
            case 1:
                // Up or jump move the cursor up and down moves it down, both wrapping; soft keys
                // or fire select.
                if (!GameCanvas.keySoftLeft && !GameCanvas.keySoftRight && !GameCanvas.keyFire) {
                    if (!GameCanvas.keyUp && !GameCanvas.keyJump) {
                        if (!GameCanvas.keyDown && !GameCanvas.keyDown) {
                            break;
                        }
                        GameCanvas.keyDown = false;
                        GameCanvas.keyDown = false;
                        menuCursor++;
                        if (menuCursor > menuItems.length - 1) {
                            menuCursor = 0;
                        }
                        break;
                    }
                    GameCanvas.keyUp = false;
                    GameCanvas.keyJump = false;
                    menuCursor--;
                    if (menuCursor < 0) {
                        menuCursor = (byte) (menuItems.length - 1);
                    }
                    break;
                }
                GameCanvas.keySoftRight = false;
                GameCanvas.keySoftLeft = false;
                GameCanvas.keyFire = false;
                switch (menuItems[menuCursor]) {
                    case 2:
                        state = 0;
                        // Resuming starts sound 0 only in soundMode 1.
                        if (GameCanvas.soundMode == 1) {
                            SoundManager.playSound(0);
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
                        GameCanvas.saveSettings();
                        return;
                    case 5:
                        GameCanvas.startLoadingScreen();
                        return;
                    default:
                        return;
                }
            case 2:
                // Fire only counts once every result step is shown.
                if (resultStep == 7 && GameCanvas.firePressed) {
                    GameCanvas.keyFire = false;
                    GameCanvas.firePressed = false;
                    finalScore = score + 1000 * hostagesRescued + 5000 * bonusItems;
                    // Level 7 and above ends the game as completed; below that, negative continues
                    // end it and anything else continues.
                    if (GameCanvas.levelNumber >= 7) {
                        GameCanvas.gameCompleted = true;
                        GameCanvas.handleStageEnd();
                        break;
                    }
                    if (GameCanvas.continues < 0) {
                        finalScore = score + 1000 * hostagesRescued + 5000 * bonusItems;
                        GameCanvas.handleStageEnd();
                        break;
                    }
                    GameCanvas.advanceStage();
                }
                break;
            case 5:
                // Soft keys take the continue; the menu key ends the game instead.
                if (!GameCanvas.keySoftLeft && !GameCanvas.keySoftRight) {
                    if (GameCanvas.keyMenu) {
                        GameCanvas.keyMenu = false;
                        GameCanvas.handleStageEnd();
                    }
                    break;
                }
                GameCanvas.keySoftLeft = false;
                GameCanvas.keySoftRight = false;
                startRound();
                break;
            case 8:
                if (!GameCanvas.keySoftLeft && !GameCanvas.keySoftRight) {
                    if (GameCanvas.keyMenu) {
                        GameCanvas.keyMenu = false;
                        GameCanvas.handleStageEnd();
                    }
                    break;
                }
                GameCanvas.keySoftLeft = false;
                GameCanvas.keySoftRight = false;
                restartLevel();
                break;
            case 9:
                break;
            default:
                // a soft key pauses the game and opens the menu
                if (GameCanvas.keySoftLeft || GameCanvas.keySoftRight) {
                    GameCanvas.keySoftLeft = false;
                    GameCanvas.keySoftRight = false;
                    SoundManager.stopSound();
                    if (!GameCanvas.retryMode) {
                        GameCanvas.savedContinues = GameCanvas.continues;
                        GameCanvas.savedLevel = GameCanvas.levelNumber;
                        GameCanvas.savedScore = score;
                        GameCanvas.saveSettings();
                    }
                    state = 1;
                    menuCursor = 0;
                }
                if (mode == 1) {
                    // Key 1 turns the aim from right through up to left and key 3 back again, one
                    // step for each frame the key is held, stopping at the ends.
                    if (GameCanvas.keyNum1) {
                        switch (aimDirection) {
                            case 0:
                                aimDirection = 4;
                                break;
                            case 1:
                                aimDirection = 0;
                                break;
                            case 2:
                                aimDirection = 1;
                                break;
                            case 4:
                                aimDirection = 3;
                                break;
                            default:
                                break;
                        }
                    } else if (GameCanvas.keyNum3) {
                        switch (aimDirection) {
                            case 0:
                                aimDirection = 1;
                                break;
                            case 1:
                                aimDirection = 2;
                                break;
                            case 3:
                                aimDirection = 4;
                                break;
                            case 4:
                                aimDirection = 0;
                                break;
                            default:
                                break;
                        }
                    } else if (GameCanvas.keyFire) {
                        turret.play(0, GameTables.turretFireFrames, GameTables.turretFireFrames.length, false);
                        int shotY = player.getScreenY();
                        int shotX = player.getScreenX();
                        // The turret shows frame aim * 2 + 2; aim 2 is frame 6.
                        turret.currentFrame = aimDirection * 2 + 2;
                        int speedX = 0;
                        int speedY = 0;
                        switch (aimDirection) {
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
                        // The main gun uses weapon as its preset and counts toward ammo.
                        spawnProjectile(weapon, shotX, shotY, speedX, speedY, true);
                    }
                }
                handlePlayerInput();
                break;
        }
    }

    /**
     * Applies held keys to the player in live play: jumping, crouching, walking and scrolling the
     * camera, vertical scroll, animation frames, melee, shooting and bombs. Nothing happens once
     * cutsceneId is set.
     */
    private static void handlePlayerInput() {
        if (cutsceneId != -1) {
            return;
        }
        if (GameCanvas.keyJump) {
            GameCanvas.keyJump = false;
            // A jump needs room to stand up and the player on the ground.
            if (tryStandUp() && player.jumpPhase == 0) {
                player.jumpPhase = 1;
            }
        }
        // Down toggles crouching on foot; standing up only succeeds with headroom.
        if (GameCanvas.keyDown && mode == 0) {
            GameCanvas.keyDown = false;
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
            if (mode == 0) {
                // Turning from right to left moves posX back half a frame width when there is
                // room.
                if (!player.flipped && player.posX > player.getFrameWidth() / 2) {
                    player.posX -= player.getFrameWidth() / 2;
                    player.setPosX(player.posX);
                }
                player.flipped = true;
            }
            moved = canWalk(true);
            if (moved) {
                // The camera never scrolls left; the player stops at screen x 0.
                int newX = player.posX - moveSpeed;
                if (newX >= 0) {
                    player.posX = newX;
                }
            }
            if (!moved) {
                // A blocked step still lifts the player onto a tile it sinks into and lands it.
                int offset = findGroundOverlap(player);
                if (offset != -1) {
                    player.setPosY(player.posY - offset);
                    player.jumpPhase = 0;
                    player.type = 0;
                    player.grounded = true;
                    player.animId = -1;
                    player.currentFrame = GameTables.idleFrames[mode];
                }
            }
        }
        if (GameCanvas.keyRight) {
            if (isMovementBlocked()) {
                return;
            }
            player.flipped = false;
            moved = canWalk(false);
            if (moved && (scrollMode == -1 || scrollMode == -2)) {
                // With scrollMode -1 and the player exactly at playerAnchorX, each step adds
                // moveSpeed to scrollX and the block further down leaves posX alone, so the map
                // moves instead of the player.
                if (player.posX <= playerAnchorX || GameCanvas.scrollX >= maxScrollX) {
                    if (player.crouching) {
                        GameCanvas.scrollX += moveSpeed;
                    } else {
                        GameCanvas.scrollX += moveSpeed;
                    }
                }
                // New barriers and entries are looked for only when the scroll actually advanced.
                if (GameCanvas.scrollX > lastScrollX) {
                    spawnBarriers();
                    spawnEntries();
                }
                lastScrollX = GameCanvas.scrollX;
            }
            if (!moved) {
                int offset = findGroundOverlap(player);
                if (offset != -1) {
                    player.setPosY(player.posY - offset);
                    player.jumpPhase = 0;
                    player.type = 0;
                    player.grounded = true;
                    player.animId = -1;
                    player.currentFrame = GameTables.idleFrames[mode];
                }
            }
        }
        // keep the player at the anchor row by scrolling the map vertically
        int shift = 0;
        if (player.posY < playerAnchorY) {
            shift = -(playerAnchorY - player.posY);
            player.setPosY(playerAnchorY);
            GameCanvas.scrollY += shift;
            backdropY -= shift;
            spawnBarriers();
            spawnEntries();
        } else if (player.posY > playerAnchorY && GameCanvas.scrollY < maxScrollY && !scrollLocked) {
            // Going down 8 px below the anchor moves the camera 8 px down, pulls the backdrop up 8
            // and puts the player back on the anchor row.
            shift = player.posY - playerAnchorY;
            player.setPosY(playerAnchorY);
            GameCanvas.scrollY += shift;
            backdropY -= shift;
            if (GameCanvas.scrollY > maxScrollY) {
                GameCanvas.scrollY = maxScrollY;
                // backdropY goes back to its base so the background stays aligned when the
                // scroll is clamped.
                backdropY = 128 - backdropHeight - 24 + 4;
            }
            spawnBarriers();
            spawnEntries();
        }
        if (GameCanvas.scrollY > maxScrollY) {
            GameCanvas.scrollY = maxScrollY;
        }
        if (shift != 0) {
            // Actors get the same shift so they keep their map position; 16 must match the actors
            // array length.
            int index = 16;
            while (index != 0) {
                AnimatedSprite actor = actors[--index];
                actor.setPosY(actor.posY - shift);
            }
        }
        if (player.flipped && GameCanvas.keyLeft && scrollMode != -1) {}
        if (!player.flipped && GameCanvas.keyRight) {
            // While a wave holds the camera, scrollMode other than -1, the player walks across the
            // screen instead.
            if (scrollMode != -1) {
                if (moved) {
                    player.setPosX(player.posX + moveSpeed);
                }
            } else if (GameCanvas.scrollX < maxScrollX) {
                if (player.posX > playerAnchorX) {
                    GameCanvas.scrollX += moveSpeed;
                    player.setPosX(player.posX - moveSpeed);
                } else if (player.posX < playerAnchorX && moved) {
                    int gap = playerAnchorX - player.posX;
                    if (gap < moveSpeed) {
                        player.setPosX(player.posX - gap);
                        GameCanvas.scrollX += gap;
                    } else {
                        player.setPosX(player.posX + moveSpeed);
                        GameCanvas.scrollX -= moveSpeed;
                    }
                }
            }
            if (GameCanvas.scrollX >= maxScrollX) {
                // Overshoot past maxScrollX moves to the player: scroll 332 with a limit of 328
                // becomes 328 and the player moves 4 px right, never past the right screen edge.
                int overflow = GameCanvas.scrollX - maxScrollX;
                GameCanvas.scrollX = maxScrollX;
                player.setPosX(player.posX + overflow);
                if (player.posX > 128 - player.getCurrentWidth()) {
                    player.setPosX(128 - player.getCurrentWidth());
                }
            } else if (player.posX > 128 - player.getCurrentWidth()) {
                if (scrollMode == -1) {
                    GameCanvas.scrollX -= 128 - player.getCurrentWidth() - player.posX;
                }
                player.setPosX(128 - player.getCurrentWidth());
            }
        }
        // Without walking keys the idle or crouch frame is shown and walk animation 8 is
        // cancelled.
        if (!GameCanvas.keyLeft && !GameCanvas.keyRight) {
            if (player.animId == -1) {
                if (player.crouching) {
                    player.currentFrame = 8;
                } else {
                    player.currentFrame = GameTables.idleFrames[mode];
                }
            } else if (player.animId == 8) {
                player.animId = -1;
                player.currentFrame = GameTables.idleFrames[mode];
            }
        } else if (GameCanvas.keyLeft) {
            // Crouch-walking swaps frames 8 and 19 every frame and returns, so no melee, shot or
            // bomb happens that frame.
            if (player.crouching) {
                if (player.currentFrame == 19) {
                    player.currentFrame = 8;
                } else {
                    player.currentFrame = 19;
                }
                return;
            }
            if (mode == 0) {
                if (player.animId != 8 && player.jumpPhase == 0) {
                    player.play(8, GameTables.walkFrames, GameTables.walkFrames.length, true);
                }
            } else if (mode == 1) {
                // Mode 1 alternates frames 0 and 1 as it moves.
                player.currentFrame++;
                if (player.currentFrame > 1) {
                    player.currentFrame = 0;
                }
            }
        } else if (GameCanvas.keyRight) {
            if (player.crouching) {
                if (player.currentFrame == 19) {
                    player.currentFrame = 8;
                } else {
                    player.currentFrame = 19;
                }
                return;
            }
            if (mode == 0) {
                if (player.animId != 8 && player.jumpPhase == 0) {
                    player.play(8, GameTables.walkFrames, GameTables.walkFrames.length, true);
                }
            } else if (mode == 1) {
                player.currentFrame++;
                if (player.currentFrame > 1) {
                    player.currentFrame = 0;
                }
            }
        } else if (player.animId == -1 && cutsceneId == -1) {
            player.currentFrame = GameTables.idleFrames[mode];
        }
        // Fire or grenade keys on foot first try melee on an enemy or container in reach; a hit
        // plays animation 5 and skips shooting.
        if ((GameCanvas.keyFire || GameCanvas.keyNum1 || GameCanvas.keyNum3) && mode == 0) {
            boolean meleeHit = false;
            if (!player.crouching) {
                if (findMeleeEnemy() != -1) {
                    player.play(5, GameTables.meleeFrames, GameTables.meleeFrames.length, false);
                    meleeHit = true;
                }
                if (findMeleeObject() != -1) {
                    player.play(5, GameTables.meleeFrames, GameTables.meleeFrames.length, false);
                    meleeHit = true;
                }
                if (meleeHit) {
                    return;
                }
            }
        }
        // New shots queue only when none are pending: fire queues a bullet, a three-round burst
        // with weapon 1, and keys 1 and 3 queue a throw when there is room to stand.
        if (0 >= player.shotsQueued) {
            if (mode == 0 && GameCanvas.keyFire) {
                player.shotType = 1;
                player.shotsQueued = 1;
                if (weapon == 1) {
                    player.shotsQueued = 3;
                }
            } else if (mode == 0 && (GameCanvas.keyNum1 || GameCanvas.keyNum3) && tryStandUp()) {
                player.shotType = 2;
                player.shotsQueued = 1;
                if (weapon == 1) {
                    player.shotsQueued = 3;
                }
            }
        }
        // One queued shot leaves when more than fireDelay[weapon] frames have passed since the
        // last; with delay 2 and the last shot at frame 10 the next goes at 13.
        if (mode == 0 && player.shotsQueued != 0 && GameCanvas.frameCounter > lastFireTime + GameTables.fireDelay[weapon]) {
            player.shotsQueued--;
            lastFireTime = GameCanvas.frameCounter;
            player.animId = -1;
            int shotX = player.posX;
            int shotY = player.posY;
            int speedX = 0;
            int speedY = 0;
            if (player.shotType == 1) {
                bulletSprite.currentFrame = 0;
                bulletSprite.flipped = player.flipped;
                // Bullets leave 13 px below the top, from three quarters of the width when facing
                // right.
                shotY += 13;
                speedX = 1000;
                if (player.flipped) {
                    speedX = -speedX;
                } else {
                    shotX += player.getFrameWidth() * 3 / 4;
                }
                if (player.crouching) {
                    player.play(2, GameTables.crouchFireFrames, GameTables.crouchFireFrames.length, false);
                } else if (player.jumpPhase == 0) {
                    player.play(0, GameTables.standFireFrames, GameTables.standFireFrames.length, false);
                } else {
                    player.play(1, GameTables.jumpFireFrames, GameTables.jumpFireFrames.length, false);
                }
            } else if (player.shotType == 2) {
                // Throws stand the player up and go straight up at -1000.
                player.crouching = false;
                if (player.jumpPhase == 0) {
                    player.play(3, GameTables.throwFrames, GameTables.throwFrames.length, false);
                } else {
                    player.play(4, GameTables.jumpThrowFrames, GameTables.jumpThrowFrames.length, false);
                }
                grenadeSprite.currentFrame = 0;
                player.resetAnimation();
                shotX += player.getFrameWidth() / 4;
                shotY -= grenadeSprite.getCurrentHeight() / 2;
                speedX = 0;
                speedY = -1000;
                if (player.flipped) {
                    shotX += 2 * player.getFrameWidth() / 3 - player.getFrameWidth() / 4;
                }
            }
            spawnProjectile(weapon, shotX, shotY, speedX, speedY, true);
        }
        if (GameCanvas.keyBomb) {
            if (mode == 0) {
                // On foot a bomb needs room to stand and fireDelay[4]; the animation and timer
                // still run with no bombs left.
                if (tryStandUp() && GameCanvas.frameCounter > lastFireTime + GameTables.fireDelay[4]) {
                    lastFireTime = GameCanvas.frameCounter;
                    player.play(6, GameTables.bombFrames, GameTables.bombFrames.length, false);
                    int bombX;
                    int bombY;
                    int bombSpeedX;
                    if (player.flipped) {
                        bombX = player.posX + player.getCurrentWidth() / 2;
                        bombY = player.posY + player.getCurrentHeight() / 2;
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
                        bombsDirty = true;
                    }
                }
            } else if (mode == 1 && GameCanvas.frameCounter > lastFireTime + GameTables.fireDelay[5]) {
                lastFireTime = GameCanvas.frameCounter;
                if (bombs > 0) {
                    player.play(0, GameTables.cannonFrames, GameTables.cannonFrames.length, false);
                    spawnProjectile(5, player.posX + player.getFrameWidth(), player.posY + player.getFrameHeight() / 4, 500, -400, true);
                    bombs--;
                    bombsDirty = true;
                }
            }
            // Cleared so a held key does not keep firing.
            GameCanvas.keyBomb = false;
        }
    }

    // Returns how far the sprite's feet sink into a solid tile, or -1 when both probes are free.
    private static final int findGroundOverlap(AnimatedSprite sprite) {
        int footY = sprite.getBottomEdge();
        int left = sprite.posX;
        int probeNear;
        int probeMiddle;
        // Probes at a fifth and at half the width from the left edge, or from the right edge when
        // flipped.
        if (!sprite.flipped) {
            probeNear = left + sprite.getCurrentWidth() / 5;
            probeMiddle = left + sprite.getCurrentWidth() / 2;
        } else {
            probeNear = left + (sprite.getCurrentWidth() - sprite.getCurrentWidth() / 5);
            probeMiddle = left + (sprite.getCurrentWidth() - sprite.getCurrentWidth() / 2);
        }
        byte nearTile = tileAt(probeNear, footY);
        byte middleTile = tileAt(probeMiddle, footY);
        if (nearTile != 0 && nearTile < GameTables.solidTileLimit[backgroundType]
                || middleTile != 0 && middleTile < GameTables.solidTileLimit[backgroundType]) {
            // Depth into the tile row: feet at world y 101 give 101 % 12 = 5.
            return (footY + GameCanvas.scrollY) % 12;
        }
        return -1;
    }

    private static final boolean isSolidAt(int screenX, int screenY) {
        byte tile = tileAt(screenX, screenY);
        // Solid means a non-empty tile below solidTileLimit for the background.
        if (tile != 0 && tile < GameTables.solidTileLimit[backgroundType]) {
            return true;
        }
        return false;
    }

    private static final boolean isHazardAt(int screenX, int screenY) {
        // Screen y from -11 to -1 is read at y 0.
        if (screenY < 0 && screenY > -12) {
            screenY = 0;
        }
        byte tile = tileAt(screenX, screenY);
        // Hazard tiles lie strictly between platformTileMin and platformTileMax.
        if (tile != 0 && tile > GameTables.platformTileMin[backgroundType] && tile < GameTables.platformTileMax[backgroundType]) {
            return true;
        }
        return false;
    }

    // Map tiles are 12 pixels square; the map data has a 3-byte header.
    private static final byte tileAt(int screenX, int screenY) {
        // scrollX 150 and screen x 30 read column 15. Division truncates toward zero, so world x
        // from -11 to -1 still reads column 0; anything outside the map reads as empty 0.
        int column = (screenX + GameCanvas.scrollX) / 12;
        int row = (screenY + GameCanvas.scrollY) / 12;
        if (column >= 0 && column < mapWidth && row >= 0 && row < mapHeight) {
            return mapData[row * mapWidth + column + 3];
        }
        return 0;
    }

    /**
     * One loading step per call, for loadPhase 3 to 15; each adds 6 to loadPercent, which ends at
     * 84 before phase 16 sets 100.
     */
    public static final void updateLoad() {
        switch (GameCanvas.loadPhase) {
            case 3:
                // Levels 1 to 7 are level types 0 to 6. Odd types use the full-screen backdrop, and
                // level 5 is driven in the tank.
                levelType = (byte) (GameCanvas.levelNumber - 1);
                backgroundType = (byte) (levelType % 2);
                mode = levelType == 4 ? 1 : 0;
                fallSpeed = 6;
                jumpHeight = 8;
                levelFrontTileMin = GameTables.frontTileMin[backgroundType];
                levelFrontTileMax = GameTables.frontTileMax[backgroundType];
                break;
            case 4:
                loadLevel();
                break;
            case 5:
                loadBackground();
                // The tile strip of each level is an image and palette pair.
                tileStrip = GameCanvas.loadImage(LEVEL_FILES[levelType * 2], LEVEL_FILES[levelType * 2 + 1]);
                break;
            case 13:
                // Pools are made once their frame sets are registered, so every sprite starts reset.
                player = new AnimatedSprite(mode == 0 ? 0 : 3);
                if (mode == 1) {
                    turret = new AnimatedSprite(4);
                }
                projectiles = new AnimatedSprite[15];
                for (int i = 0; i < 15; i++) {
                    projectiles[i] = new AnimatedSprite(15);
                }
                explosions = new AnimatedSprite[10];
                for (int i = 0; i < 10; i++) {
                    explosions[i] = new AnimatedSprite(17);
                }
                actors = new AnimatedSprite[16];
                for (int i = 0; i < 16; i++) {
                    actors[i] = new AnimatedSprite(15);
                }
                items = new AnimatedSprite[8];
                for (int i = 0; i < 8; i++) {
                    items[i] = new AnimatedSprite(14);
                }
                break;
            case 14:
                // Phase 14 builds the HUD image.
                createHud();
                break;
            default:
                // Phases 6 to 12 read the frame sets.
                loadSprites();
                break;
        }
        // Every phase, including those with nothing to do, adds 6.
        GameCanvas.loadPercent += 6;
    }

    /**
     * The cheat ends the running stage as if its exit was reached.
     */
    public static final void skipLevel() {
        if (state == 0) {
            clearStage();
        }
    }

    /**
     * The stage is cleared: the world runs on for two seconds in state 9, then update shows the
     * results.
     */
    private static final void clearStage() {
        state = 9;
        stateDeadline = System.currentTimeMillis() + 2000L;
    }

    /**
     * A big explosion shakes the backdrop for six frames, kind 1 harder than kind 0.
     */
    private static final void startShake(int kind) {
        // Kind 0 gives 2 px and kind 1 gives 4 px.
        cameraShake = 2 + kind * 2;
        shakeTimer = GameCanvas.frameCounter + 6;
    }

    private static final void updateShake() {
        if (GameCanvas.frameCounter < shakeTimer) {
            int shake = cameraShake;
            // The sign flips every frame, so the backdrop jitters around its place.
            if (GameCanvas.frameCounter % 2 == 0) {
                shake = -shake;
            }
            backdropOffsetX += shake;
            backdropOffsetY += shake;
        }
    }

    /**
     * A wave of waves.txt starts once the scroll reaches its start; it locks the camera until it
     * is cleared.
     */
    private static final void startWave() {
        if (waveIndex != -1) {
            return;
        }
        // Takes the first pending wave whose start scroll has been reached; scrollMode set to its
        // index holds the camera.
        for (int i = 0; i < wavePending.length; i++) {
            if (wavePending[i] && GameCanvas.scrollX >= GameCanvas.waveStarts[levelType][i]) {
                wavePending[i] = false;
                waveIndex = i;
                spawnCount = GameCanvas.waveCounts[levelType][i];
                waveTimer = GameCanvas.frameCounter;
                scrollMode = i;
                return;
            }
        }
    }

    /**
     * Spawns the running wave's actors one by one, delays[wave] frames apart, at screen x and y.
     * Their wave field holds it, which keeps them on screen; once all are gone the wave counts
     * into wavesCleared and the camera scrolls again.
     */
    private static final void updateWave() {
        if (waveIndex == -1) {
            return;
        }
        if (spawnCount > 0) {
            if (GameCanvas.frameCounter >= waveTimer) {
                // Ids 100 to 199 are soldiers with the variant in the last two digits.
                int code = GameCanvas.waveIds[levelType][waveIndex];
                int type = code > 99 ? 0 : code;
                // Wave actors appear at a fixed offset from the current scroll position.
                int slot = spawnActor(type, (byte) (code > 99 ? code - 100 : 0), GameCanvas.scrollX + GameCanvas.waveXs[levelType][waveIndex], GameCanvas.scrollY + GameCanvas.waveYs[levelType][waveIndex]);
                if (slot != -1) {
                    actors[slot].wave = waveIndex;
                    if (type == 0) {
                        // Soldiers walk in from their spawn point.
                        actors[slot].velocityX = 0;
                        actors[slot].velocityY = GameCanvas.frameCounter;
                    }
                }
                spawnCount--;
                // waveDelays gives the gap in frames to the next actor.
                waveTimer = GameCanvas.frameCounter + GameCanvas.waveDelays[levelType][waveIndex];
            }
            return;
        }
        // With all placed, the wave ends when no enabled actor still carries its index.
        for (int i = 0; i < 16; i++) {
            if (actors[i].enabled && actors[i].wave == waveIndex) {
                return;
            }
        }
        wavesCleared++;
        waveIndex = -1;
        scrollMode = -2;
    }

    private static final void updateMessage() {
        // Messages are timed in milliseconds, not frames.
        if (messageShown && messageExpiry < System.currentTimeMillis()) {
            messageShown = false;
            messageLines = null;
        }
        // A floating score rises for 20 frames.
        if (GameCanvas.floatingScore.enabled && GameCanvas.frameCounter - GameCanvas.floatingScore.state > 20) {
            GameCanvas.floatingScore.enabled = false;
        }
    }

    /**
     * Scores the points and floats them up from screen x and y.
     */
    private static final void showPoints(int points, int x, int y) {
        score += points;
        scoreDirty = true;
        GameCanvas.floatingScore.enabled = true;
        GameCanvas.floatingScore.counter = points;
        GameCanvas.floatingScore.state = GameCanvas.frameCounter;
        GameCanvas.floatingScore.setPosX(x);
        GameCanvas.floatingScore.setPosY(y);
    }

    /**
     * Hints below the HUD, the continue prompt of states 5 and 8, and the game over of states 4
     * and 7.
     */
    private static final void drawOverlayText(Graphics g) {
        int y = 20;
        if (messageShown && messageLines != null) {
            // Message lines start at y 20, one font height plus 1 apart.
            for (int i = 0; i < messageLines.length; i++) {
                GameCanvas.drawCenteredText(g, messageLines[i], y, false);
                y += GameCanvas.fontHeight + 1;
            }
        }
        if (state == 5 || state == 8) {
            // String 2 with the remaining continues, and soft key labels 15 and 16.
            GameCanvas.drawCenteredText(g, GameCanvas.strings[2] + " " + GameCanvas.continues, 60, true);
            MenuScreen.leftLabel = 15;
            MenuScreen.rightLabel = 16;
            MenuScreen.paintSoftKey(g, true);
            MenuScreen.paintSoftKey(g, false);
        } else if (state == 4 || state == 7) {
            GameCanvas.drawCenteredText(g, GameCanvas.strings[31], 60, true);
        }
    }

    /**
     * A barrel that is set off bursts where it stands, hurting the actors around it.
     */
    private static final void explodeItem(int index) {
        AnimatedSprite item = items[index];
        item.enabled = false;
        spawnExplosion(0, item.posX, item.posY, true);
    }

    /**
     * Drops a 1000-point pickup (item 9) at screen x and y.
     */
    private static final void placePickup(int x, int y) {
        spawnItem(9, 0, x, y);
    }

    /**
     * The guard's bombs (preset 9) carry hit points; the player's shots wear them down.
     */
    private static final void collideBombs() {
        for (int i = 15; i != 0; ) {
            AnimatedSprite bomb = projectiles[--i];
            for (int j = 15; bomb.enabled && bomb.type == 9 && j != 0; ) {
                AnimatedSprite shot = projectiles[--j];
                // Only player shots (accel 0) count; each costs the bomb damageByType of its
                // preset, and at 0 the bomb bursts without area damage.
                if (shot.enabled && shot.accel == 0 && overlaps(shot, bomb)) {
                    shot.enabled = false;
                    bomb.hitPoints -= GameTables.damageByType[shot.type];
                    if (bomb.hitPoints <= 0) {
                        bomb.enabled = false;
                        spawnExplosion(0, bomb.posX / 100, bomb.posY / 100, false);
                    }
                }
            }
        }
    }

    /**
     * True when the level's entries or waves hold the actor type with the variant. Codes 100 to 199
     * are soldiers (type 0) with the variant in the last two digits; others are types.
     */
    private static final boolean levelUsesEnemy(int type, int variant) {
        short[] waves = GameCanvas.waveIds[levelType];
        int waveCount = GameCanvas.waveFlags[levelType];
        // Entries are checked first, then the level's wave ids.
        for (int i = 0; i < entryCount + waveCount; i++) {
            int code = i < entryCount ? entryCodes[i] : waves[i - entryCount];
            if (code > 99 && code < 200 ? type == 0 && variant == code - 100 : code == type && variant == 0) {
                return true;
            }
        }
        // Barrier types match only with variant 0.
        for (int i = 0; i < barrierCount; i++) {
            if (barrierTypes[i] == type && variant == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * After the last level's time ran out, a continue plays the level again from its start.
     */
    private static final void restartLevel() {
        startGame();
    }

    /**
     * The turret rides on the tank, shows its direction, and the firing frame of it while its fire
     * animation runs.
     */
    private static final void drawTurret(Graphics g) {
        turret.advanceFrame();
        // Aim 2 shows frame 6, or 5 while the fire animation runs.
        turret.currentFrame = aimDirection * 2 + 2;
        if (turret.animId != -1) {
            turret.currentFrame--;
        }
        turret.setPosX(player.posX);
        turret.setPosY(player.posY - turret.getFrameHeight() / 2);
        turret.drawAtPosition(g);
    }

    /**
     * The results: one more row every 300 ms until resultStep reaches 7; only a fire key pressed
     * after that goes on.
     */
    private static final void drawResults(Graphics g) {
        // Steps run every 300 ms after the first, which update schedules a second after the stage
        // clears: the four rows appear by the fourth step and the prompt at step 7, 2800 ms in.
        if (resultStep < 7 && resultStepTime <= System.currentTimeMillis()) {
            resultStep++;
            resultStepTime = System.currentTimeMillis() + 300L;
            // firePressed is cleared at each step, so only a press after the last step reaches
            // handleGameState.
            GameCanvas.firePressed = false;
        }
        g.setClip(0, 0, 128, 128);
        g.setColor(0, 0, 0);
        g.fillRect(4, 24, 120, 76);
        GameCanvas.drawCenteredText(g, GameCanvas.strings[32], 28, true);
        String[] rows = {GameCanvas.strings[18] + " " + score, GameCanvas.strings[19] + " " + hostagesRescued + " X 1000",
                GameCanvas.strings[20] + " " + bonusItems + " X 5000", GameCanvas.strings[11] + " " + (score + 1000 * hostagesRescued + 5000 * bonusItems)};
        for (int i = 0; i < rows.length && i < resultStep; i++) {
            GameCanvas.drawCenteredText(g, rows[i], 44 + i * (GameCanvas.fontHeight + 4), false);
        }
        if (resultStep == 7) {
            GameCanvas.drawCenteredText(g, GameCanvas.strings[17], 88, true);
        }
    }
}
