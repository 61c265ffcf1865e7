package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** Runs the frame loop at 20 frames a second and hands key events to Inventory. */
public final class GameCanvas extends Canvas implements Runnable {
    volatile boolean running;
    private int held;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    public void run() {
        // First start reads the screen size before the level is laid out; the lock keeps paint and
        // keys out.
        synchronized (this) {
            if (GameState.player == null) {
                Screen.width = getWidth();
                Screen.height = getHeight();
                GameState.start(0);
            }
        }
        while (running) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                GameState.frame();
            }
            repaint();
            serviceRepaints();
            try {
                // 50 ms a frame is 20 fps; at least 1 ms even over budget, so other threads get
                // time.
                Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected synchronized void paint(Graphics g) {
        if (GameState.player != null) {
            GameState.paint(g);
        }
    }

    /** A key changes the held mask; the queue keeps each change for a frame, noneKey the rest. */
    protected synchronized void keyPressed(int keyCode) {
        // The whole held mask is queued, not just the changed key.
        held |= Inventory.platformKeyToMask(keyCode);
        Inventory.enqueueKey(held);
        Inventory.noneKey = held;
    }

    protected synchronized void keyReleased(int keyCode) {
        held &= ~Inventory.platformKeyToMask(keyCode);
        Inventory.enqueueKey(held);
        Inventory.noneKey = held;
    }
}
