/*
 * MIDlet entry point that builds the GameCanvas only on the first startApp and resumes it on every
 * start. pauseApp just sets GameCanvas.paused, while destroyApp releases resources before
 * notifying the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class msmiiplay extends MIDlet {

    public static GameCanvas game = null;
    public static Display display;
    public static boolean exitRequested;

    public msmiiplay(){
        exitRequested = false;
    }

    public void startApp() throws MIDletStateChangeException{
        if ( game == null ) {
            display = Display.getDisplay(this);
            game = new GameCanvas(this);
        }
        game.onResume();
    }

    public void pauseApp(){
        GameCanvas.paused = true;
    }

    public void destroyApp(boolean unconditional){
        if ( game != null ) {
            GameCanvas.releaseResources();
            game = null;
        }
        notifyDestroyed();
    }
}
