import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SoundManager implements PlayerListener {
    private static Player[] players = null;
    private static boolean initialized = false;

    private static boolean loaded = false;

    public static Sound[] sounds = new Sound[3];
    private static String[] soundFiles = {"theme.ott", "explosion.ott", "pickup.ott"};;
    private static int[] soundSizes = {108, 38, 29}; // file sizes

    private static DataInputStream dataStream = null;

    public static Sound currentSound = null;

    public static final void loadSounds() {
        // Nothing loads when the device reports no sound support, so sounds keep the three null
        // entries it started with.
        if (!GameCanvas.soundPresent) return;
        if (loaded) return;
        try {
                // The array is sized from soundFiles, so soundFiles and soundSizes must stay the
                // same length and in the same order.
                sounds = new Sound[soundFiles.length]; //set up array
                byte[] data = null; //data read in from file
                try {
                        for ( int x=0; x<soundFiles.length; x++) {
                                // setup data to be filled in with file data
                                data = new byte[soundSizes[x]];

                                String filename = "/" + soundFiles[x];
                                // Resources are resolved through the MIDlet class, so the files
                                // must sit at the root of the jar.
                                dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream(filename));

                                // load data in from the file
                                for ( int c=0; c<data.length; c++) {
                                        data[c] = dataStream.readByte();
                                }

                                // fill sounds array with sound from the data in the file
                                sounds[x] = new Sound(data, Sound.FORMAT_TONE);
                                //initialise sound
                                sounds[x].init(data, Sound.FORMAT_TONE);

                                //release memory used to store data
                                dataStream.close();
                                dataStream = null;
                                data = null;
                        }
                }
                catch (Exception e) {
                }
        }
        catch (Throwable invAllocException) {
        }
    }

    public static final void playSound(int sound) {
        if (!GameCanvas.soundPresent) return;
        try {
                // map the requested sound to a loaded sound, -1 plays nothing
                switch ( sound ) {
                        case 1:
                            if(GameCanvas.soundMode != 2) {
                                sound = -1;
                            }
                            break;

                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 10:
                            if(GameCanvas.soundMode == 2) {
                                sound = 2;
                            }  else {
                                sound = -1;
                            }
                            break;

                        case 8:
                        case 9:
                        case 11:
                        case 12:
                            sound = -1;
                            break;

                        // Any other code, including 0, is used as an index as it stands; an index
                        // of 3 or more falls into the catch and plays nothing.
                        default:
                            break;
                }

                // play the sound
                if(sound >= 0) {
                    if (currentSound != sounds[sound]) {
                        currentSound = sounds[sound];
                    }

                    // start sound playing
                    if (currentSound != null) {
                        currentSound.play(1);
                    }
                }
        } catch (Exception ex1) {
        }
    }

    public static final void stopSound() {
        try {
                        //stop sound
                        currentSound.stop();
                } catch (Exception ex) {
                }
    }

    /**
     * On resume nothing carries on from before the interruption; the next request starts afresh.
     */
    public static final void resetSounds() {
        stopSound();
        currentSound = null;
    }

    /**
     * When the game loop stops, the playing sound stops with it.
     */
    public static final void clearSounds() {
        stopSound();
    }

    public void playerUpdate(Player player, String type, Object eventData) {
    }

}
