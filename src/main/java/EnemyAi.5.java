import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EnemyAi {
    private static final Random random = new Random();
    private static int groundLevel;
    private static int fallSpeed;
    private static int cameraX2;
    private static byte backgroundType;
    private static int levelIndex;
    private static int mapWidth;
    private static int mode;
    private static int barWarnLevel;
    private static int countdown;
    private static Image backdrop;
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
    private static AnimatedSprite companion;
    private static AnimatedSprite[] enemies;
    private static AnimatedSprite[] enemies2;
    private static AnimatedSprite[] bullets;
    private static int bonusPoints;
    private static int health;
    private static boolean paused2 = false;
    private static boolean hasBonusRow = false;
    private static int cameraX3;
    public static int state;
    private static int cutsceneId;
    private static int actionFlag;
    private static int cameraMode;
    private static int bonusLevel;
    private static byte lives;
    private static boolean paused;
    public static int finalScore;
    private static byte powerLevel;
    private static boolean loaded2;
    private static long stateDeadline;
    private static boolean endingFlag;
    private static int comboCount;
    private static int animFrame;

    /**
     * Corredor: longe do jogador caminha; perto, às vezes dispara um projétil para o lado em que olha.
     */
    private static final void updateChaser(int index) {
        AnimatedSprite enemy = enemies2[index];
        // Tick 4 is the dying state; hits are not checked then.
        if(enemy.tick != 4) {
            byte hitIndex = findHitPlatform(enemy, 1);
            if(hitIndex != -1) {
                AnimatedSprite attacker = enemies[hitIndex];
                // Flipped means facing right. When facing the player and idle at tick 0, a hit of
                // attack type 0 or 1 starts the guard animation instead of doing damage; other
                // hits do damage unless the death animation (animId 2) is already playing.
                if(player.posX > enemy.posX) {
                    if(enemy.flipped) {
                        if(enemy.tick == 0 && (attacker.velocityY == 0 || attacker.velocityY == 1)) {
                            enemy.play(11, GameTables.guardFrames, GameTables.guardFrames.length, false);
                        } else if(enemy.animId != 2) {
                            damageActor(index, GameTables.damageByType[attacker.velocityY]);
                        }
                    } else if(enemy.animId != 2) {
                        damageActor(index, GameTables.damageByType[attacker.velocityY]);
                    }
                } else if(!enemy.flipped) {
                    if(enemy.tick == 0 && (attacker.velocityY == 0 || attacker.velocityY == 1)) {
                        enemy.play(11, GameTables.guardFrames, GameTables.guardFrames.length, false);
                    } else if(enemy.animId != 2) {
                        damageActor(index, GameTables.damageByType[attacker.velocityY]);
                    }
                } else if(enemy.animId != 2) {
                    damageActor(index, GameTables.damageByType[attacker.velocityY]);
                }
            }

            // In mode 1 a paused player touching this enemy deals 100000 damage, enough to empty
            // any loopCount up to that value in one hit.
            if(mode == 1 && player.paused && overlaps(player, enemy)) {
                damageActor(index, 100000);
            }
        }

        switch(enemy.tick) {
            case 0:
                if(enemy.animId == -1) {
                    // More than 42 px apart horizontally the chaser walks; closer, it stands and
                    // fires with a 5% chance per frame.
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

                // The shot leaves on frame 5 of the fire animation from the front edge, a third of
                // the way down, at +1000 speed when facing right and -1000 when facing left.
                if(enemy.animPos == 5) {
                    if(enemy.flipped) {
                        spawnEffectAt(13, enemy.posX + enemy.getCurrentWidth(), enemy.posY + enemy.getCurrentHeight() / 3, 1000, 0, false);
                    } else {
                        spawnEffectAt(13, enemy.posX, enemy.posY + enemy.getCurrentHeight() / 3, -1000, 0, false);
                    }
                }
                break;
            case 2:
                boolean checkPassed = false;
                if(canPlace(enemy, false)) {
                    if(Math.abs(enemy.posX - player.posX) <= 42) {
                        enemy.animId = -1;
                        enemy.tick = 0;
                    } else {
                        enemy.play(0, GameTables.walkFrames, GameTables.walkFrames.length, false);
                        // Walking is always leftward, 3 px per frame, since flipped was cleared
                        // when walking began.
                        enemy.setRightX(enemy.rightX - 3);
                    }
                } else {
                    checkPassed = true;
                }

                // Walking stops when canPlace fails, on a 20% chance each frame, or at the left
                // screen edge.
                if(checkPassed || randomInt(100) < 20 || enemy.posX <= 0) {
                    enemy.animId = -1;
                    enemy.selectFrame(6);
                    enemy.tick = 0;
                }
            // Case 2 falls through to this break.
            case 3:
            default:
                break;
            case 4:
                if(enemy.animId == -1) {
                    deactivate(index);
                }
        }

        enemy.advanceFrame();
    }

    /**
     * Espera o jogador passar à sua esquerda e então solta projéteis em diagonal para baixo.
     */
    private static final void updateFlyer(int index) {
        AnimatedSprite enemy = enemies2[index];
        if(enemy.tick != 3) {
            byte hitIndex = findHitPlatform(enemy, 1);
            if(hitIndex != -1) {
                AnimatedSprite attacker = enemies[hitIndex];
                damageActor(index, GameTables.damageByType[attacker.velocityY]);
                // A destroyed flyer drops item 0 at a random point in its upper-left quarter and
                // disappears at once.
                if(enemy.loopCount <= 0) {
                    spawnBullet(0, enemy.getScreenX() + randomInt(enemy.getCurrentWidth() / 2), enemy.getScreenY() + randomInt(enemy.getCurrentHeight() / 2), true);
                    enemy.enabled = false;
                }
            }
        }

        switch(enemy.tick) {
            case 0:
                // anchorX holds the frame of the last check; the flyer acts only after more than 7
                // frames, so anchorX 100 allows the next check at frame 108.
                if(GameCanvas.frameCounter - enemy.anchorX > 7) {
                    switch(enemy.currentFrame) {
                        case 0:
                            // Arms when the player's right edge is inside the 36 px band just left
                            // of the flyer and the flyer's center is on screen.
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
                            // Disarms once the player is more than 36 px away to the left; holds
                            // fire while the player's left edge is within 12 px of the flyer.
                            if(player.posX + player.getCurrentWidth() < enemy.posX - 36) {
                                enemy.tick = 0;
                                break;
                            }

                            if(player.posX > enemy.posX - 12) {
                                break;
                            }

                            // The shot goes down and to the left at equal speeds.
                            spawnEffectAt(15, enemy.posX, enemy.posY + enemy.getCurrentHeight(), -333, 333, false);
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
     * Flutua seguindo a altura do jogador e vai e volta na tela; às vezes ataca e fere o jogador se estiver alinhado.
     */
    private static final void updateSwinger(int index) {
        AnimatedSprite enemy = enemies2[index];
        byte hitIndex = findHitPlatform(enemy, 1);
        if(hitIndex != -1) {
            AnimatedSprite attacker = enemies[hitIndex];
            damageActor(index, GameTables.damageByType[attacker.velocityY]);
            // The drop happens only when anchorX is -1.
            if(enemy.loopCount <= 0 && enemy.anchorX == -1) {
                spawnBullet(0, enemy.getScreenX() + enemy.getCurrentWidth() / 2, enemy.getScreenY() + enemy.getCurrentHeight() / 2, true);
                enemy.enabled = false;
            }
        }

        if(enemy.currentFrame == 0) {
            // The bob table is indexed by frame counter modulo its length, so the motion repeats.
            enemy.setBottomY(enemy.bottomY + GameTables.bobOffsets[GameCanvas.frameCounter % GameTables.bobOffsets.length]);
            // Moves 1 px per frame toward the player's vertical span: down while above its top, up
            // while below its bottom edge.
            if(enemy.posY < player.posY) {
                enemy.setPosY(enemy.posY + 1);
            } else if(enemy.posY > player.getBottomEdge()) {
                enemy.setPosY(enemy.posY - 1);
            }
        }

        enemy.setRightX(enemy.rightX + enemy.speed);
        // More than 128 px right of the player the 1 px step is undone, so it waits there while
        // moving right.
        if(enemy.rightX > player.rightX + 128) {
            enemy.setRightX(enemy.rightX - 1);
        }

        // Reverses inside a window from loadStep to loadStep + 116, the 128 px screen less 12.
        if(enemy.rightX < GameCanvas.loadStep) {
            enemy.speed = 1;
        } else if(enemy.rightX > GameCanvas.loadStep + 128 - 12) {
            enemy.speed = -1;
        }

        if(isOnScreen(index) && randomInt(100) < 5) {
            enemy.play(0, GameTables.strikeFrames, GameTables.strikeFrames.length, false);
            int centerY = enemy.posY + enemy.getCurrentHeight() / 2;
            // The strike animation plays regardless, but hurts only when the swinger's vertical
            // center is inside the player's span and the swinger is to the player's right.
            if(centerY > player.posY && centerY < player.getBottomEdge() && enemy.posX > player.posX) {
                damagePlayer(5);
            }
        }

        enemy.advanceFrame();
    }

    /**
     * Inimigo parado; no estado 1 gera outro inimigo do tipo indicado e some ao fim da animação.
     */
    private static final void updateStatic(int index) {
        AnimatedSprite enemy = enemies2[index];
        enemy.advanceFrame();
        switch(enemy.tick) {
            case 0:
                byte hitIndex = findHitPlatform(enemy, 1);
                if(hitIndex != -1) {
                    AnimatedSprite attacker = enemies[hitIndex];
                    damageActor(index, GameTables.damageByType[attacker.velocityY]);
                } else if(mode == 1 && player.paused && overlaps(player, enemy)) {
                    damageActor(index, 100000);
                }
                break;
            case 1:
                // On frame 17 of animation 1 it spawns an enemy of type accel, 12 px to its left.
                if(enemy.animId == 1 && enemy.animPos == 17) {
                    spawnEntity(enemy.accel, 0, enemy.getScreenX() - 12, enemy.getScreenY());
                }

                if(enemy.animId == -1) {
                    enemy.enabled = false;
                }
            default:
        }
    }

    /**
     * Sobe até acima do jogador, espera um instante e desce soltando um projétil; ao ser atingido é arremessado.
     */
    private static final void updateJumper(int index) {
        AnimatedSprite enemy = enemies2[index];
        faceTowardPlayer(index);
        if(enemy.tick != 0) {
            byte hitIndex = findHitPlatform(enemy, 1);
            // Frame 4 marks the knocked-back state, so only the first hit counts; a jumper at tick
            // 0 cannot be hit.
            if(hitIndex != -1 && enemy.currentFrame != 4) {
                AnimatedSprite attacker = enemies[hitIndex];
                enemy.currentFrame = 4;
                enemy.tick = 4;
                // Integer math: cameraMode 4 gives 8 / 3 = 2 px per frame of knock-back.
                enemy.speed = cameraMode * 2 / 3;
                enemy.velocityX = cameraMode * 2 / 3;
                damageActor(index, GameTables.damageByType[attacker.velocityY]);
            }
        }

        switch(enemy.tick) {
            case 0:
                enemy.currentFrame = 0;
                // Starts rising once x drops below 116.
                if(enemy.posX < 116) {
                    enemy.tick = 1;
                }
                break;
            case 1:
                enemy.currentFrame = 0;
                enemy.setBottomY(enemy.bottomY - cameraMode);
                // Rises until 36 px above the player's screen top.
                if(enemy.posY < player.getScreenY() - 36) {
                    enemy.tick = 2;
                }
                break;
            case 2:
                enemy.currentFrame = 1;
                // Phase -1 means the wait has not started; the descent begins once frameCounter
                // exceeds start + 1, two frames later.
                if(enemy.phase == -1) {
                    enemy.phase = GameCanvas.frameCounter + 1;
                } else if(GameCanvas.frameCounter > enemy.phase) {
                    enemy.tick = 3;
                }
                break;
            case 3:
                enemy.setBottomY(enemy.bottomY + cameraMode);
                if(enemy.currentFrame == 2) {
                    enemy.currentFrame = 3;
                    if(!enemy.flipped) {
                        spawnEffectAt(8, enemy.posX, enemy.posY, -333, 0, false);
                    }
                }

                // Within three steps of the player's vertical middle it takes frame 2; the next
                // update switches to frame 3 and fires, only when facing left, and frame 3 keeps
                // this from repeating.
                if(enemy.posY + cameraMode * 3 > player.getScreenY() + player.getCurrentHeight() / 2 && enemy.currentFrame != 3) {
                    enemy.currentFrame = 2;
                    enemy.phase = GameCanvas.frameCounter;
                }

                if(enemy.bottomY + enemy.getCurrentHeight() > groundLevel && enemy.state == 0) {
                    enemy.state = 1;
                }
                break;
            case 4:
                enemy.setRightX(enemy.rightX + enemy.speed);
                enemy.setBottomY(enemy.bottomY + enemy.velocityX);
                // Horizontal knock-back speed drops by 1 every fourth frame down to 0; the
                // vertical speed stays.
                if(GameCanvas.frameCounter % 4 == 1) {
                    --enemy.speed;
                    if(enemy.speed < 0) {
                        enemy.speed = 0;
                    }
                }
        }

        // Removed once below y 128.
        if(enemy.posY > 128) {
            deactivate(index);
        }
    }

    /**
     * Inimigo comum: após a entrada em cena, age conforme o seu tipo (accel) e trata as animações de morte.
     */
    private static final void updateWalker(int index) {
        AnimatedSprite enemy = enemies2[index];
        // For 20 frames after entering (velocityX holds the entry frame) it walks in 1 px per
        // frame and cannot be hit; at frame 20 hitFlag is set so it plans at once. Speed -1 skips
        // the entry.
        if(enemy.speed != -1 && GameCanvas.frameCounter - enemy.velocityX < 21) {
            if(GameCanvas.frameCounter - enemy.velocityX < 20) {
                enemy.setRightX(enemy.rightX - 1);
            } else if(GameCanvas.frameCounter - enemy.velocityX == 20) {
                enemy.hitFlag = GameCanvas.frameCounter;
            }
        } else {
            if(enemy.animId != 2 && enemy.animId != 8) {
                byte hitIndex = findHitPlatform(enemy, 1);
                if(hitIndex != -1) {
                    AnimatedSprite attacker = enemies[hitIndex];
                    damageActor(index, GameTables.damageByType[attacker.velocityY]);
                }

                if(mode == 1 && player.paused && overlaps(player, enemy)) {
                    damageActor(index, 100000);
                }
            }

            // Enemies with state 1 do not act but can still be hit.
            if(enemy.animId != 2 && enemy.animId != 8 && enemy.state != 1) {
                if(enemy.velocityY == 0) {
                    switch(enemy.accel) {
                        case 0:
                            updateBrute(index);
                            break;
                        case 1:
                        case 3:
                            updateAttack(index);
                            // Frames advance here and again below, so this animation runs two
                            // frames per update.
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
                            updateShooter2(index);
                    }
                }

                enemy.advanceFrame();
            }

            if(enemy.animId == 2) {
                enemy.advanceFrame();
                // While delay is in the future the body flies up by 4 + fallSpeed and drifts 2 px
                // away from the way it faces.
                if(enemy.delay > GameCanvas.frameCounter) {
                    enemy.setBottomY(enemy.bottomY - (4 + fallSpeed));
                    if(!enemy.flipped) {
                        enemy.setRightX(enemy.rightX + 2);
                    } else {
                        enemy.setRightX(enemy.rightX - 2);
                    }
                }

                if(enemy.currentFrame == 4) {
                    enemy.setRightX(enemy.rightX + 1);
                }

                if(enemy.currentFrame == 4) {
                    enemy.setRightX(enemy.rightX + 2);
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

    private static final void updateShooter2(int index) {
        AnimatedSprite enemy = enemies2[index];
        // When hitFlag passes it picks animation 6 or 7 at even odds and waits 10 to 29 frames
        // before the next pick.
        if(GameCanvas.frameCounter > enemy.hitFlag) {
            enemy.tick = 8;
            if(randomInt(100) < 50) {
                enemy.tick = 7;
            }

            if(enemy.tick == 7) {
                enemy.play(6, GameTables.shootFrames, GameTables.shootFrames.length, false);
            } else {
                enemy.play(7, GameTables.altShootFrames, GameTables.altShootFrames.length, false);
            }

            enemy.hitFlag = GameCanvas.frameCounter + (10 + randomInt(20));
        }

        if(enemy.animId == -1) {
            if(enemy.tick == 7) {
                faceTowardPlayer(index);
                enemy.accel = 9;
            } else if(enemy.tick == 8) {
                faceTowardPlayer(index);
                enemy.accel = 10;
            }
        } else if(enemy.animId == 6) {
            // Fires on frame 9 only while on screen, from 4 px below its top at the front edge.
            if(isOnScreen(index) && enemy.animPos == 9) {
                int shotY = enemy.getBottomEdge() - enemy.getCurrentHeight() + 4;
                int shotX = enemy.posX - 4;
                int speedX = 1000;
                if(enemy.flipped) {
                    shotX += enemy.getCurrentWidth();
                } else {
                    speedX = -speedX;
                }

                spawnEffectAt(7, shotX, shotY, speedX, 0, false);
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

            spawnEffectAt(7, shotX, shotY, speedX, 0, false);
        }
    }

    private static final boolean isOnScreen(int index) {
        AnimatedSprite enemy = enemies2[index];
        int centerX = enemy.posX + enemy.getCurrentWidth() / 2;
        // Checks only the horizontal center against a 128 px wide screen; height is ignored.
        return centerX > 0 && centerX < 128;
    }

    /**
     * Corpo a corpo: aproxima-se do jogador e golpeia quando está perto.
     */
    private static final void updateBrute(int index) {
        AnimatedSprite enemy = enemies2[index];
        chooseAction(index);
        if(enemy.animId == 3) {
            enemy.advanceFrame();
        } else {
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
                    // Distance between centers. Within 24 px there is a 20% chance per frame to
                    // punch, and the punch hurts on frame 5 only when overlapping the player.
                    int distance = Math.abs(enemy.posX + enemy.getFrameWidth() / 2 - (player.posX + player.getFrameWidth() / 2));
                    if(distance < 24) {
                        if(randomInt(100) < 20) {
                            enemy.tick = 3;
                            // Planning waits for the punch animation plus 2 frames.
                            enemy.hitFlag = GameCanvas.frameCounter + GameTables.punchFrames.length + 2;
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

                    // Beyond 48 px, hitFlag is reset so chooseAction plans again next frame.
                    if(distance > 48) {
                        enemy.hitFlag = GameCanvas.frameCounter;
                    }
                    break;
                case 4:
                    // Moves away from the player and re-plans once the centers are more than 72 px
                    // apart.
                    if(enemy.posX + enemy.getFrameWidth() < player.posX) {
                        moveLeft(index);
                    } else {
                        moveRight(index);
                    }

                    if(Math.abs(enemy.posX + enemy.getFrameWidth() / 2 - (player.posX + player.getFrameWidth() / 2)) > 72) {
                        enemy.hitFlag = GameCanvas.frameCounter;
                    }
            }

        }
    }

    private static final void updateAttack(int index) {
        AnimatedSprite enemy = enemies2[index];
        if(GameCanvas.frameCounter > enemy.hitFlag) {
            enemy.animId = -1;
            enemy.accel = 3;
            enemy.tick = 0;
            faceTowardPlayer(index);
            // 35% walk left or right for 2 to 11 frames, 10% lob for 15 to 24 frames, otherwise
            // stand.
            int roll = randomInt(100);
            if(roll < 35) {
                if(randomInt(100) < 50) {
                    enemy.tick = 1;
                    enemy.hitFlag = GameCanvas.frameCounter + randomInt(10) + 2;
                } else {
                    enemy.tick = 2;
                    enemy.hitFlag = GameCanvas.frameCounter + randomInt(10) + 2;
                }
            } else if(roll < 45) {
                enemy.tick = 6;
                enemy.play(5, GameTables.lobFrames, GameTables.lobFrames.length, false);
                enemy.hitFlag = GameCanvas.frameCounter + randomInt(10) + 15;
            } else {
                enemy.tick = 0;
                enemy.hitFlag = 5;
            }
        }

        if(enemy.animId == 5 && enemy.animPos == 4) {
            int shotY = enemy.posY + enemy.getCurrentHeight() / 4;
            int speedX = 333;
            // The lob leaves on frame 4, at double horizontal speed beyond 60 px, with an upward
            // start; only accel 1 fires it.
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
                spawnEffectAt(6, shotX, shotY, speedX, -1750, false);
            }
        }

    }

    private static final void chooseAction(int index) {
        AnimatedSprite enemy = enemies2[index];
        if(GameCanvas.frameCounter > enemy.hitFlag) {
            // Horizontal distance between centers; sameRow means centers within 24 px vertically.
            int distanceX = Math.abs(player.posX - enemy.posX + (player.getCurrentWidth() - enemy.getCurrentWidth()) / 2);
            boolean sameRow = Math.abs(player.posY - enemy.posY + (player.getCurrentHeight() - enemy.getCurrentHeight()) / 2) < 24;
            if(distanceX < 24 && sameRow) {
                enemy.tick = 3;
                enemy.hitFlag = GameCanvas.frameCounter + 5;
            } else if(distanceX < 48 && sameRow) {
                // 999 frames keeps this choice until updateBrute resets hitFlag by distance.
                enemy.hitFlag = GameCanvas.frameCounter + 999;
                if(randomInt(100) < 50) {
                    enemy.tick = 5;
                } else {
                    enemy.tick = 4;
                }
            } else {
                switch(randomInt(3)) {
                    case 0:
                        enemy.tick = 2;
                        // Moves left unless at x 0 or less, or right unless at x 128 or more.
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
        int nextThink = GameCanvas.frameCounter + randomInt(10) + 5;
        enemies2[index].hitFlag = nextThink;
    }

    private static final int findAttackable() {
        int found = -1;
        int i = 16;

        // Scans 16 slots downward and does 1 damage to each overlapping target: chasers not dying,
        // common enemies alive and not in state -1, and type 2 only with animId 0. An entering
        // common enemy or one of types 1, 3, 4, 6, 8, 9 at a lower slot clears the result.
        while(i != 0) {
            AnimatedSprite enemy = enemies2[--i];
            if(enemy.enabled) {
                if(enemy.velocityY == 0 && enemy.speed != -1 && GameCanvas.frameCounter - enemy.velocityX < 21) {
                    found = -1;
                    continue;
                }

                if(enemy.velocityY != 1 && enemy.velocityY != 3 && enemy.velocityY != 8 && enemy.velocityY != 9 && enemy.velocityY != 4 && enemy.velocityY != 6) {
                    if((enemy.velocityY == 7 && enemy.tick != 4 || enemy.velocityY == 0 && enemy.animId != 2 && enemy.animId != 8 && enemy.state != -1) && overlaps(enemy, player)
                            && (enemy.velocityY != 2 || enemy.velocityY == 2 && enemy.animId == 0)) {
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

    private static final int findNearbyBomb() {
        int found = -1;
        int i = 8;

        // Scans 8 items; an idle type 4 item touching the player starts its pickup animation, and
        // the lowest such slot is returned.
        while(i != 0) {
            AnimatedSprite item = bullets[--i];
            if(item.enabled && item.velocityY == 4 && overlaps(item, player) && item.animId == -1) {
                item.play(4, GameTables.pickupFrames, GameTables.pickupFrames.length, false);
                found = i;
            }
        }

        return found;
    }

    /**
     * Inteiro aleatório em [0, bound).
     */
    private static final int randomInt(int bound) {
        // A bound of zero or less returns 0 instead of failing, so calls like randomInt(width / 2)
        // on a sprite narrower than 2 px still work.
        if(bound <= 0) {
            return 0;
        } else if((bound & -bound) != bound) {
            // Only a bound that is not a power of two reaches this branch: bound & -bound keeps
            // the lowest set bit, which equals bound only for powers of two.
            int bits;
            int value;
            do {
                // The unsigned shift leaves a non-negative 31-bit value.
                bits = random.nextInt() >>> 1;
                value = bits % bound;
            } while(bits - value + (bound - 1) < 0);

            return value;
        } else {
            // For a power of two the top bits of the 31-bit value are used directly: bound 8 gives
            // (8 * bits) >> 31, the top 3 bits, a value from 0 to 7.
            return (int)((long)bound * (long)(random.nextInt() >>> 1) >> 31);
        }
    }

    private static final void damageActor(int index, int amount) {
        AnimatedSprite enemy = enemies2[index];
        // An actor at zero or less ignores further hits, so its death reaction, sound and score
        // happen only once.
        if(0 >= enemy.loopCount) {
            return;
        }

        enemy.loopCount -= amount;
        if(enemy.loopCount <= 0) {
            if(enemy.velocityY == 0) {
                enemy.animId = -1;
                if(enemy.state == 1) {
                    enemy.play(8, GameTables.altDeathFrames, GameTables.altDeathFrames.length, false);
                    SoundManager.playSound(8);
                } else {
                    enemy.play(2, GameTables.deathFrames, GameTables.deathFrames.length, false);
                    SoundManager.playSound(9);
                }

                // Common enemies score by their sub-kind (accel); every other type scores by
                // velocityY.
                bonusPoints += GameTables.scoreByKind[enemy.accel];
                hasBonusRow = true;
            } else if(enemy.velocityY == 7) {
                enemy.animId = -1;
                // Tick 4 makes updateChaser skip hit checks and deactivate the chaser when this
                // death animation ends.
                enemy.tick = 4;
                enemy.anchorX = GameCanvas.frameCounter;
                enemy.selectFrame(6);
                enemy.play(2, GameTables.deathFrames, GameTables.deathFrames.length, false);
                SoundManager.playSound(9);
                bonusPoints += GameTables.scoreByType[enemy.velocityY];
                hasBonusRow = true;
            } else if(enemy.velocityY == 2) {
                // This type reacts only from tick 0, opening once and raising bonusLevel by one.
                if(enemy.tick == 0) {
                    enemy.tick = 1;
                    ++bonusLevel;
                    enemy.play(1, GameTables.openFrames, GameTables.openFrames.length, false);
                    SoundManager.playSound(10);
                }
            } else {
                bonusPoints += GameTables.scoreByType[enemy.velocityY];
                hasBonusRow = true;
            }

            if(enemy.velocityY == 3 || enemy.velocityY == 4) {
                SoundManager.playSound(1);
            }
        }

    }

    private static final void damagePlayer(int amount) {
        // No damage while paused, with cheat invincibility, or while a cutscene runs; setting
        // cutsceneId below means a dying player takes no further hits.
        if(!paused && !GameCanvas.cheatInvincible && cutsceneId == -1) {
            health -= amount;
            paused2 = true;
            // Death needs health below zero, so a hit that leaves exactly 0 is survived; the value
            // is then clamped back to 0.
            if(health < 0) {
                health = 0;
                paused2 = true;
                cutsceneId = 1;
                // Mode 0 plays the death animation and sets actionFlag 10 frames ahead; mode 1
                // records the current frame in player.anchorX instead.
                if(mode == 0) {
                    actionFlag = GameCanvas.frameCounter + 10;
                    player.play(7, GameTables.playerDeathFrames, GameTables.playerDeathFrames.length, false);
                } else if(mode == 1) {
                    player.anchorX = GameCanvas.frameCounter;
                }
            }

        }
    }

    private static final void advanceDeath() {
        // States 4 and 7 are the game-over states set below; once in them, no further continue is
        // spent.
        if(state != 4 && state != 7) {
            GameCanvas.maxContinues--;
            // In retry mode the counters are changed but not saved.
            if(!GameCanvas.retryMode) {
                GameCanvas.savedContinues = GameCanvas.maxContinues;
                GameCanvas.savedScore = bonusPoints;
                GameCanvas.saveSettings();
            }

            if(GameCanvas.levelNumber == 7 && GameCanvas.stageClearFlag) {
                // The decrement has already happened, so a player who had 0 continues is now at -1
                // and gets the ending or game over.
                if(GameCanvas.maxContinues >= 0) {
                    state = 8;
                } else {
                    stateDeadline = System.currentTimeMillis();
                    state = 7;
                    endingFlag = true;
                }
            } else if(GameCanvas.maxContinues >= 0) {
                state = 5;
            } else {
                // With 2500 points, bonusLevel 2 and 3 lives this gives 2500 + 2000 + 15000 =
                // 19500.
                finalScore = bonusPoints + 1000 * bonusLevel + 5000 * lives;
                // The game-over state lasts until 3000 ms from now.
                stateDeadline = System.currentTimeMillis() + 3000L;
                state = 4;
            }

        }
    }

    private static final void faceTowardPlayer(int index) {
        AnimatedSprite enemy = enemies2[index];
        if(enemy.posX > player.posX + player.getCurrentWidth()) {
            enemy.flipped = false;
        } else if(enemy.posX + enemy.getCurrentWidth() < player.posX) {
            enemy.flipped = true;
        }

    }

    private static final void spawnTileSprites() {
        for(int i = 0; i < barrierCount; ++i) {
            if(!activeFlags[i]) {
                // Tiles are 12 px; column 15 with loadStep 100 lands at x 80. Each barrier spawns
                // once, when strictly inside the 128 px screen.
                int x = baseScore[i] * 12 - GameCanvas.loadStep;
                int y;
                // On level 7 the first barrier sits 3 tiles (36 px) higher.
                if(GameCanvas.levelNumber == 7 && i == 0) {
                    y = (colStarts[i] - 3) * 12 - GameCanvas.loadCounter;
                } else {
                    y = colStarts[i] * 12 - GameCanvas.loadCounter;
                }

                if(x > 0 && y > 0 && x < 128 && y < 128) {
                    short type = entityType[i];
                    int variant = 0;
                    // Codes 200 to 299 become type 4 with variant code - 200, so 203 gives type 4
                    // variant 3.
                    if(type >= 200 && type < 300) {
                        variant = type - 200;
                        type = 4;
                    }

                    spawnEntity(type, (byte)variant, x, y);
                    activeFlags[i] = true;
                }
            }
        }
    }

    private static final void spawnQueuedEntries() {
        for(int i = 0; i < entryCount; ++i) {
            if(!launched[i]) {
                int x = colorTable[i] * 12;
                int y = colorIndex[i] * 12;
                // Entries spawn once their x is left of the screen's right edge, including ones
                // already passed.
                if(x < GameCanvas.loadStep + 128) {
                    short type = entryCodes[i];
                    if(type == 4) {
                        type = 3;
                    }

                    int variant = 0;
                    // Codes 100 to 199 become type 0 and 200 to 299 type 2, with the variant taken
                    // from the last two digits.
                    if(type > 99 && type < 200) {
                        variant = type - 100;
                        type = 0;
                    } else if(type > 199 && type < 300) {
                        variant = type - 200;
                        type = 2;
                    }

                    launched[i] = true;
                    spawnEntity(type, (byte)variant, x, y);
                }
            }
        }

    }

    private static final void paintHud(Graphics graphics) {
        if(GameCanvas.spriteSetC.enabled) {
            int startX = GameCanvas.spriteSetC.rightX;
            int startY = GameCanvas.spriteSetC.bottomY;
            int elapsed = GameCanvas.frameCounter - GameCanvas.spriteSetC.state;
            int x = startX;
            int frameOffset = 0;
            // On odd frames the digit frames shift by 10, alternating between two digit sets.
            if(GameCanvas.frameCounter % 2 != 0) {
                frameOffset = 10;
            }

            if(GameCanvas.spriteSetC.counter > 0) {
                char[] digits = padString("" + GameCanvas.spriteSetC.counter, 5, ' ');
                int digitCount = 0;

                int pos;
                for(pos = 0; pos < 5; ++pos) {
                    // Only digit characters are counted, so the padding spaces are not drawn.
                    if(Character.isDigit(digits[pos])) {
                        ++digitCount;
                    }
                }

                for(pos = 5 - digitCount; pos < 5; ++pos) {
                    // Subtracting 48, the code of '0', turns the character into its frame index.
                    int frame = digits[pos] - 48 + frameOffset;
                    GameCanvas.spriteSetC.currentFrame = frame;
                    GameCanvas.spriteSetC.setRightX(x);
                    // Each digit lags one frame per position so the digits bounce in sequence;
                    // negative lags are clamped to 0.
                    int bounceIndex = elapsed - pos;
                    if(bounceIndex < 0) {
                        bounceIndex = 0;
                    }

                    GameCanvas.spriteSetC.setBottomY(startY + GameTables.digitBounce[bounceIndex] - elapsed);
                    GameCanvas.spriteSetC.drawAtPosition(graphics);
                    x += GameCanvas.spriteSetC.getCurrentWidth();
                    // Digit 1 gets one extra pixel of spacing.
                    if(digits[pos] == '1') {
                        ++x;
                    }
                }
            }

            // The shared sprite's position is restored after drawing the digits.
            GameCanvas.spriteSetC.setRightX(startX);
            GameCanvas.spriteSetC.setBottomY(startY);
        }
    }
}
