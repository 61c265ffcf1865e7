package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** Starts the game on a full-screen canvas; pausing stops its frame loop until startApp. */
public final class GameMIDlet extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
        }
        // A new thread starts only when the previous loop was told to stop; running is volatile,
        // so the loop sees the change.
        if (!canvas.running) {
            canvas.running = true;
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
        canvas.running = false;
    }

    protected void destroyApp(boolean unconditional) {
        canvas.running = false;
    }
}
