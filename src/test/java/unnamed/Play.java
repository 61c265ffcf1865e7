package unnamed;

import javax.microedition.lcdui.Graphics;

/** Test helper: starts a level from the game's own start and drives its frame loop. */
final class Play {
    /** Starts level `level` as the MIDlet does, then drops the scripted intro input. */
    static void start(int level) {
        GameState.start(level);
        // GameState.start loads the intro script, and it is cleared here so tests begin with
        // queued keys only.
        Inventory.messages.removeAllElements();
        Inventory.messageMode = false;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            GameState.frame();
        }
    }

    /** The first live actor whose behaviour code is `code`, or null. */
    static Actor find(int code) {
        // Walks the live list from first through nextLinks. A negative link ends it.
        for (int j = GameState.first; j >= 0; j = GameState.nextLinks[j]) {
            if (GameData.entryIds[GameState.actors[j].typeIndex] == code) {
                return GameState.actors[j];
            }
        }
        return null;
    }

    /** The live actor built from record id, or null. */
    static Actor record(int id) {
        for (int j = GameState.first; j >= 0; j = GameState.nextLinks[j]) {
            if (GameState.actors[j].recordIndex == id) {
                return GameState.actors[j];
            }
        }
        return null;
    }

    /** The actor's x in pixels. */
    static int x(Actor a) {
        return a.posX >> 8;
    }

    /** Puts the player at pixel x, y (his feet) and moves the view there at once. */
    static void put(int x, int y) {
        Player p = GameState.player;
        // Converts pixels to 8-bit fixed point. Velocity is zeroed so no earlier motion carries
        // into the next frame.
        p.posX = x << 8;
        p.posY = y << 8;
        p.velX = p.velY = 0;
        // Centring first and then updating with false moves the view at once, so an actor placed
        // at the centre is checked against the new scroll.
        Camera.setCameraCenter(x, y);
        Camera.updateCamera(false);
    }

    /** Holds the key mask from the next frame on, as the canvas does (0 releases all). */
    static void hold(int mask) {
        Inventory.enqueueKey(mask);
        // Also set as noneKey, so the mask stays held after the queue drains, since an empty ring
        // returns noneKey.
        Inventory.noneKey = mask;
    }

    /** The strings that graphics() was asked to draw. */
    static StringBuffer drawn = new StringBuffer();

    /** A Graphics that only notes the strings drawn: the game paints without a display. */
    static Graphics graphics() {
        // drawn is shared by every graphics() call and is emptied on each one.
        drawn.setLength(0);
        return new Graphics() {
            public void setColor(int rgb) {
            }

            public void fillRect(int x, int y, int w, int h) {
            }

            public void drawRect(int x, int y, int w, int h) {
            }

            public void drawString(String s, int x, int y, int anchor) {
                drawn.append(s).append('|');
            }
        };
    }
}
