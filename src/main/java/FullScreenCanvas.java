/*
 * Canvas base whose constructor sets full-screen mode from its argument; both static methods do
 * nothing.
 */
import javax.microedition.lcdui.Canvas;

public abstract class FullScreenCanvas extends Canvas {

    public FullScreenCanvas(boolean fullScreen) {
        super();
        setFullScreenMode(fullScreen);
    }

    public static final void resetCanvas() {
    }

    public static final void applyFullScreen( boolean fullScreen ) {
    }

}
