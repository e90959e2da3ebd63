package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia sound device, which no package registry serves. It keeps the tone data
 * it was given and whether it plays; it makes no sound.
 */
public class Sound {
    public static final int FORMAT_TONE = 1;

    private byte[] data;
    private boolean playing;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        playing = false;
    }

    /**
     * Ignores loop, unlike Nokia's Sound.
     */
    public void play(int loop) {
        playing = data != null;
    }

    public void stop() {
        playing = false;
    }
}
