/**
 * Constant tables for the game logic, inheriting the BaseTables patterns: tile-number ranges,
 * damage, hit points and scores by type, item data, and many byte sequences of frame numbers meant
 * for AnimatedSprite.play. Interface fields are implicitly public static final, so each array is
 * one shared instance; final fixes the reference, not the elements, which can still change at run
 * time.
 */
public interface GameTables extends BaseTables {
    /**
     * Each of these tile tables has two entries, and each min table pairs with the max table of
     * the same name stem.
     */
    byte[] solidTileLimit = {31, 23};
    byte[] platformTileMin = {0x11, 0x11};
    byte[] platformTileMax = {22, 0x17};
    byte[] ceilingTileMin = {13, 0};
    byte[] ceilingTileMax = {18, 0};
    byte[] wallTileMin = {0x11, 15};
    byte[] wallTileMax = {31, 23};
    byte[] wallTiles = {38, 58, 82};
    byte[] frontTileMin = {72, 77};
    byte[] frontTileMax = {89, 83};
    /**
     * damageByType has 19 entries, more than the 14 in hitPointsByType, so an index valid here can
     * fall outside that table.
     */
    byte[] damageByType = {1, 2, 20, 1, 15, 15, 5, 20, 15, 10, 25, 1, 10, 5, 2, 4, 15, 20, 5};
    byte[] idleFrames = {17, 18};
    byte[] bobFrames = {0, 0};
    byte[] flyFramesLeft = {1, 1};
    byte[] flyFramesRight = {2, 2};
    byte[] hoverFrames = {20, 20};
    byte[] splashFrames = {3, 4};
    /**
     * Sequences like this one are passed to play, so their length is the animation length and each
     * value must be a frame index present in the sheet the sprite uses.
     */
    byte[] grenadeFrames = {4, 5, 6, 7, 8, 9};
    byte[] enemyGrenadeFrames = {10, 0xb, 12, 13, 14, 15};
    byte[] standFireFrames = {0, 0, 0, 0};
    byte[] guardFrames = {0, 1, 2, 1};
    byte[] spreadOffsets = {-1, 0, 1};
    byte[] fireDelay = {4, 1, 8, 6, 6, 8};
    int[] lookup24 = {0xf, 10, 10};
    byte[] explosionFrames = {0, 1, 2};
    /**
     * Twelve entries repeating frames 7 to 10 three times, so one pass of play runs the four-frame
     * walk three times before it loops or ends.
     */
    byte[] walkFrames = {7, 8, 9, 10, 7, 8, 9, 10, 7, 8, 9, 10};
    byte[] lookup27 = {0xb, 12, 13, 14, 0xb, 12, 13, 14, 0xb, 12, 13, 14, 0xb, 12, 13, 14};
    byte[] lookup28 = {0, 1, 2, 3, 4, 5, 6};
    byte[] lookup29 = {0, 4, 5, 6};
    byte[] lookup30 = {0, 1, 2, 3};
    byte[] lookup31 = {0, 1};
    byte[] lookup32 = {15, 16, 17, 18, 15, 16, 17, 18, 15, 16, 17, 18, 15, 16, 17, 18};
    byte[] lookup33 = {19, 20, 21, 22, 19, 20, 21, 22, 19, 20, 21, 22};
    byte[] lookup34 = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    byte[] lookup35 = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
    byte[] lookup36 = {0, 1, 2, 3, 4, 5, 6};
    byte[] crouchFireFrames = {8, 8, 8, 8, 8, 8, 8, 8, 8};
    byte[] bombFrames = {10, 10, 10, 10, 10, 10, 10, 10, 10};
    byte[] throwFrames = {4, 5, 5, 5, 5};
    byte[] lookup40 = {9, 9};
    byte[] lookup41 = {0xb, 0xb};
    byte[] jumpThrowFrames = {6, 7, 7, 7, 7};
    byte[] meleeFrames = {10, 10, 10, 10};
    byte[] lookup44 = {14, 15};
    byte[] lookup45 = {13};
    byte[] playerDeathFrames = {16, 17, 18, 18, 18, 18};
    byte[] lookup47 = {0, 1, 0, 2};
    byte[] landingFrames = {12, 0};
    byte[] jumpFireFrames = {3, 3, 3, 3, 3};
    byte[] turretFireFrames = {1, 1};
    byte[] itemFrames = {0, 1, 2, 3, 4, 6, 7, 8, 10, 0xb, 12};
    /**
     * itemFrames, itemPoints and itemHealth each have 11 entries and look index-aligned, so they
     * must be edited together.
     */
    int[] itemPoints = {0, 0, 0, 0, 0, 0, 0, 0, 0, 1000, 0};
    byte[] itemHealth = {0, 0, 0, 0, 0, 30, 0, 40, 0, 0, 0};
    /**
     * 11 is itemFrames[9], the only item whose itemPoints entry is nonzero.
     */
    byte[] pointsItemFrames = {0xb};
    byte[] bonusItemFrames = {7};
    byte[] healthItemFrames = {8, 9, 8, 9, 8};
    byte[] pickupFrames = {4, 4, 5, 5, 5};
    byte[] lookup58 = {12, 13, 14, 13};
    byte[] lookup59 = {13, 14, 14, 14};
    byte[] hitPointsByType = {1, 1, 1, 70, 10, 6, 60, 4, 4, 4, 15, 25, 20, 70};
    byte[] soldierWalkFrames = {0, 0, 1, 1, 2, 2, 1, 1};
    byte[] punchFrames = {3, 5, 6, 6, 6, 3, 3, 3};
    /**
     * 99 is the value AnimatedSprite treats as hidden, so on those two steps nothing is drawn and
     * the sprite blinks while this sequence plays.
     */
    byte[] lobFrames = {4, 4, 4, 4, 99, 4, 99, 4};
    byte[] deathFrames = {3, 8, 8, 8, 8, 8, 8};
    byte[] lookup65 = {9, 9, 10, 10, 0xb, 0xb, 10, 10};
    byte[] altDeathFrames = {3, 7, 7, 7, 7, 8, 8, 3};
    byte[] shootFrames = {9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
    byte[] altShootFrames = {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
    byte[] fireFrames = {0xb, 12, 0xb, 12, 0xb, 12, 0xb, 12, 0xb, 12, 0xb, 12};
    byte[] lookup70 = {0, 0, 0, 0};
    byte[] openFrames = {0, 0, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2};
    byte[] lookup72 = {2, 3, 3, 3, 3, 2};
    int[] lookup73 = {0, 0};
    byte[] strikeFrames = {0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 1, 1, 0, 0};
    byte[] cannonFrames = {3, 3};
    /**
     * Eight offsets summing to zero, so adding them one per step brings the position back to its
     * start after every cycle.
     */
    byte[] bobOffsets = {-2, -1, 0, 1, 2, 1, 0, -1};
    byte[] lookup77 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    byte[] beamFrames = {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
    /**
     * hitPointsByType and scoreByType both have 14 entries; keep their lengths equal when adding
     * entries.
     */
    int[] scoreByType = {0, 500, 0, 5000, 0, 500, 5000, 600, 200, 300, 300, 200, 200, 10000};
    int[] lookup80 = {200, 300, 400};
    /**
     * Entry 0 is far larger than the rest; from index 1 the values rise steadily.
     */
    int[] dialogTriggerX = {99999, 8, 10, 20, 24, 31, 36, 45, 55, 67};
    /**
     * digitBounce holds 44 entries, almost all zero; only indexes 1 and 4 are nonzero.
     */
    byte[] digitBounce = {0, -3, 0, 0, -3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    byte[] lookup83 = {0, 0, -4, 4};
    byte[] lookup84 = {0, 0, -2, 2};
    byte[] lookup85 = {0, 0, -1, 1};
}
