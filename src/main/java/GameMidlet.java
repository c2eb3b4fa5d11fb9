/*
 * Starts the game on the first startApp only: builds one GameCanvas, shows it, and runs it on its
 * own thread; later calls change nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet
{
    GameCanvas canvas;

    protected void startApp()
    {
        if(canvas == null)
        {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() { }

    protected void destroyApp(boolean unconditional) { }
}
