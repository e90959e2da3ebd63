/*
 * Keeps a static registry of sprite sheets, each an Image plus a short array holding six values
 * per frame (x offset, y offset, source x, source y, width, height), and lets instances pick a
 * sheet by id, step through a frame sequence and draw the current frame. register and unregister
 * fill and free registry slots, while the constructor and selectFrame turn an id into a slot, so a
 * sheet must be registered before sprites that use it are built. play sets a sequence,
 * advanceFrame moves currentFrame along it, and the draw and size methods read that frame's six
 * values; any frame number of 99 or more is treated as hidden. posX and posY are screen
 * coordinates kept in step with worldX and worldY through the GameCanvas scroll values.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedSprite {

    /**
     * The registry arrays are parallel: index i in frameIds, images, frameData, frameWidths and
     * frameHeights describes one sheet, and an id of -1 marks a slot freed by unregister.
     */
    private static byte[] frameIds;

    private static Image[] images;

    private static short[][] frameData;

    /**
     * Width and height of frame 0 of each sheet, copied from its data entries 4 and 5 at
     * registration.
     */
    private static byte[] frameWidths;

    private static byte[] frameHeights;

    /**
     * Number of slots ever used; unregister does not lower it, so every scan also passes over
     * freed slots.
     */
    private static int frameCount;

    /**
     * Index of this sprite's sheet in the registry arrays.
     */
    private int slot;

    /**
     * Frame sequence set by play, with its repeat flag and length; animPos is the next index to
     * read from it.
     */
    private byte[] animFrames;
    private boolean loop;
    private int animLength;

    public int animPos;
    public int animId;

    public int currentFrame;
    public boolean enabled;
    public boolean flipped;
    public boolean grounded;

    public int posX;
    public int posY;

    public int worldX;
    public int worldY;

    public boolean visible;
    public boolean crouching;
    public int jumpPhase;
    public int timer;
    public boolean falls;
    public int tick;
    public int phase;

    public int velocityX;

    public int velocityY;
    public int type;

    public int accel;
    public int state;
    public int nextThink;
    public int delay;
    public int counter;
    public int anchorX;
    public int hitPoints;
    public int wave;

    /**
     * When set, getScreenX and getScreenY read posX and posY as hundredths of a pixel; the draw
     * methods do not divide.
     */
    public boolean scaled;

    public int shotsQueued;
    public int shotType;

    /**
     * The arrays start with 15 slots and grow by 5 at a time. A repeated id returns at once and
     * keeps the first sheet's data. pData must hold at least six values, since its entries 4 and 5
     * become the sheet's stored width and height.
     */
    public static final void register(int frameId, Image pImage, short[] pData, boolean useBuffer) {
        if(frameIds == null) {
                frameIds = new byte[15];
                images = new Image[15];
                frameWidths = new byte[15];
                frameHeights = new byte[15];
                frameData = new short[15][];
                frameCount = 0;
        }

        for (int i = 0; i < frameCount; i++) {
            if(frameId == frameIds[i]) return;
        }

        // reuse a freed slot if there is one, else append (growing the arrays when full)
        int slot = frameCount;
        for(int i = 0; i < frameCount; i++)
            if(frameIds[i] == -1) {
                slot = i;
                break;
            }
        // Growth only happens when no slot was freed, so every old frameData entry copied below is
        // non-null.
        if(slot == frameCount && frameCount >= frameIds.length) {
            byte[] temp = frameIds;
            frameIds = new byte[frameCount + 5];
            System.arraycopy(temp, 0, frameIds, 0, frameCount);
            temp = null;
            Image[] tempImageArray = images;
            images = new Image[frameCount + 5];
            System.arraycopy(tempImageArray, 0, images, 0, frameCount);
            tempImageArray = null;
            temp = frameWidths;
            frameWidths = new byte[frameCount + 5];
            System.arraycopy(temp, 0, frameWidths, 0, frameCount);
            temp = frameHeights;
            frameHeights = new byte[frameCount + 5];
            System.arraycopy(temp, 0, frameHeights, 0, frameCount);
            temp = null;
            short[][] tempShortArray = frameData;
            frameData = new short[frameCount + 5][];
            for(int i = 0; i < frameCount; i++) {
                frameData[i] = new short[tempShortArray[i].length];
                System.arraycopy(tempShortArray[i], 0, frameData[i], 0, tempShortArray[i].length);
            }
            tempShortArray = null;
        }
        frameIds[slot] = (byte) frameId;
        images[slot] = pImage;
        frameData[slot] = pData;
        frameWidths[slot] = (byte) frameData[slot][4];
        frameHeights[slot] = (byte) frameData[slot][5];
        // Only an appended slot raises frameCount; reusing a freed slot leaves it unchanged.
        if(slot == frameCount) frameCount++;

    }

    /**
     * Marks the slot free instead of removing it, so sprites holding the indexes of other slots
     * still point at the right sheets; an unknown id does nothing and any exception is swallowed.
     */
    public static final void unregister(int frameId) {
        int i = -1;
        try {
            for (int index = 0; index < frameCount; index++) {
                if (frameId == frameIds[index]) {
                        i = index;
                        break;
                }
            }
            if (i != -1) {
                frameIds[i] = -1;
                images[i] = null;
                frameWidths[i] = 0;
                frameHeights[i] = 0;
                frameData[i] = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * If no registered sheet has the id, slot stays 0 and reset is skipped, leaving visible and
     * enabled false and animId 0.
     */
    public AnimatedSprite(int frameId) {
        for(int i = 0; i < frameCount; i++)
            if(frameId == frameIds[i]) {
                slot = i;
                reset();
                return;
            }

    }

    /**
     * Switches sheet without touching animation state or position; an unknown id keeps the current
     * sheet.
     */
    public final void selectFrame(int frameId) {
        for(int i = 0; i < frameCount; i++)
            if(frameId == frameIds[i]) {
                slot = i;
                return;
            }
    }

    /**
     * animId -1 means no animation is running, so advanceFrame leaves currentFrame alone until
     * play is called.
     */
    private final void reset() {
        currentFrame = 0;
        jumpPhase = 0;
        posX = 0;
        posY = 0;
        falls = false;
        timer = 0;
        grounded = false;
        animId = -1;
        animPos = 0;
        loop = false;
        animLength = 0;
        phase = 0;
        visible = true;
        crouching = false;
        enabled = true;
        velocityX = 0;
        velocityY = 0;
        type = 0;
        accel = 0;
        state = 0;
        tick = 0;
        nextThink = 0;
        delay = 0;
        counter = 0;
        hitPoints = 0;
        wave = -1;
        scaled = false;
    }

    /**
     * When flipped, the offset is mirrored inside the width of frame 0: with a frame 0 width of
     * 20, a current width of 16 and an x offset of 1, the result is x + 3 instead of x + 1. Hidden
     * frames give 0.
     */
    public final int getScreenX() {
        if(currentFrame < 99) {
            int x = posX;
            if(scaled) x /= 100;
            int entry = currentFrame * 6;
            if(flipped) return x + (frameData[slot][4] - frameData[slot][entry + 4]) - frameData[slot][entry + 0];
            else return x + frameData[slot][entry + 0];
        } else {
            return 0;
        }
    }

    public final int getScreenY() {
        if(currentFrame < 99) {
            // With scaled set, the position is kept times 100 and is scaled down before the frame
            // offset is added, as in getScreenX; a posY of 1250 plus offset 3 gives 15.
            int y = posY;
            if(scaled) y /= 100;
            return y + frameData[slot][currentFrame * 6 + 1];
        } else {
            return 0;
        }
    }

    /**
     * Draws at posX and posY with no frame offset and no scaling, unlike drawAtPosition. The clip
     * is first reset to the 128 by 128 area, so a clip left by an earlier call cannot shrink this
     * one, and clipRect then limits drawing to the frame's box.
     */
    public final void draw(Graphics g) {
        if(visible) {
            if(currentFrame >= 99) return;
            int x = posX;
            int y = posY;
            int entry = currentFrame * 6;
            g.setClip(0, 0, 128, 128);
            g.clipRect(x, y, frameData[slot][entry + 4], frameData[slot][entry + 5]);
            int transform = Sprite.TRANS_NONE;
            if(flipped) transform = Sprite.TRANS_MIRROR;
            g.drawRegion(images[slot], frameData[slot][entry + 2], frameData[slot][entry + 3], frameData[slot][entry + 4], frameData[slot][entry + 5], transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Places the frame as getScreenX and getScreenY do but without dividing for scaled, then draws
     * it as draw does.
     */
    public final void drawAtPosition(Graphics g) {
        if(!visible) {
              return;
        } else {
                if(currentFrame >= 99) return;
                int x = posX;
                int y = posY;
                int entry = currentFrame * 6;
                if(flipped) x += (frameData[slot][4] - frameData[slot][entry + 4]) - frameData[slot][entry + 0];
                else x += frameData[slot][entry + 0];
                y += frameData[slot][entry + 1];
                g.setClip(0, 0, 128, 128);
                g.clipRect(x, y, frameData[slot][entry + 4], frameData[slot][entry + 5]);
                int transform = Sprite.TRANS_NONE;
                if(flipped) transform = Sprite.TRANS_MIRROR;
                g.drawRegion(images[slot], frameData[slot][entry + 2], frameData[slot][entry + 3], frameData[slot][entry + 4], frameData[slot][entry + 5], transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Applies the frame offsets and flip to the coordinates the caller passes, exactly as
     * drawAtPosition does to posX and posY, which are ignored here.
     */
    public final void drawAt(Graphics g, int x, int y) {
        if(!visible) {
                return;
        } else {
                if(currentFrame >= 99) return;
                int entry = currentFrame * 6;
                if(flipped) x += (frameData[slot][4] - frameData[slot][entry + 4]) - frameData[slot][entry + 0];
                else x += frameData[slot][entry + 0];
                y += frameData[slot][currentFrame * 6 + 1];
                g.setClip(0, 0, 128, 128);
                g.clipRect(x, y, frameData[slot][entry + 4], frameData[slot][entry + 5]);
                int transform = Sprite.TRANS_NONE;
                if(flipped) transform = Sprite.TRANS_MIRROR;
                g.drawRegion(images[slot], frameData[slot][entry + 2], frameData[slot][entry + 3], frameData[slot][entry + 4], frameData[slot][entry + 5], transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Returns early when the same id is already running, so calling it on every tick keeps the
     * sequence going instead of restarting it; resetAnimation forces a restart.
     */
    public final void play(int animId, byte[] data, int len, boolean loop) {
        if(animId == this.animId) return;
        this.loop = loop;
        this.animId = animId;
        this.animPos = 0;
        animFrames = data;
        animLength = (byte) len;
    }

    /**
     * Restarts the running animation from its first frame, which play skips when the id is the same.
     */
    public final void resetAnimation() {
        animPos = 0;
    }

    /**
     * Each call shows the frame at animPos and then moves on. For a sequence {4, 5, 6} the calls
     * give 4, 5, 6, then 4 again if looping; otherwise animId becomes -1 and currentFrame stays 6.
     */
    public final void advanceFrame() {
        if(animId != -1 && animPos >= animLength) {
            if(loop) {
                    animPos = 0;
            } else {
                    animId = -1;
            }
        }
        if(animId != -1) {
            currentFrame = animFrames[animPos];
            animPos++;
        }
    }

    /**
     * A hidden frame (99 or more) reports the size of frame 0 here and in getCurrentHeight.
     */
    public final int getCurrentWidth() {
        int i = currentFrame;
        if(currentFrame >= 99) i = 0;
        return frameData[slot][i * 6 + 4];
    }

    public final int getCurrentHeight() {
        int i = currentFrame;
        if(currentFrame >= 99) i = 0;
        return frameData[slot][i * 6 + 5];
    }

    /**
     * Uses the registry height of frame 0, not the height of the current frame.
     */
    public final int getBottomEdge() {
        return frameHeights[slot] + posY;
    }

    public final int getWorldBottomEdge() {
        return frameHeights[slot] + worldY;
    }

    public final int getFrameHeight() {
        return frameHeights[slot];
    }

    public final void setWorldX(int value) {
        worldX = value;
        // worldX and posX differ by GameCanvas.scrollX, and worldY and posY differ by
        // scrollY; these setters keep each pair consistent.
        posX = value - GameCanvas.scrollX;
    }

    public final void setWorldY(int value) {
        worldY = value;
        posY = value - GameCanvas.scrollY;
    }

    public final void setPosX(int value) {
        posX = value;
        worldX = value + GameCanvas.scrollX;
    }

    public final void setPosY(int value) {
        posY = value;
        worldY = value + GameCanvas.scrollY;
    }

    public final int getFrameWidth() {
        return frameWidths[slot];
    }

    /**
     * After this, play must supply a new sequence before advanceFrame runs while animId is not -1.
     */
    public final void releaseFrames() {
        animFrames = null;
    }
}
