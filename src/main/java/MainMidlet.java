import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet {

    private GameCanvas canvas;

    public void startApp()
    {
        // A resume after pauseApp calls startApp again: the game goes on as it stood.
        if (canvas != null) return;
        canvas = new GameCanvas();
        // The canvas is made current before initialize and runGameLoop, both called from startApp.
        Display.getDisplay(this).setCurrent(canvas);
        canvas.initialize(this);
        canvas.runGameLoop();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }

    /**
     * Lets the game end the MIDlet itself, without destroyApp being called.
     */
    public void exitApp()
    {
        notifyDestroyed();
    }

}
