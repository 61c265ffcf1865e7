package unnamed;

import javax.microedition.lcdui.Graphics;

/** One clip of a sprite sheet. The art is missing, so every clip is a blank placeholder box. */
public final class Clip {
    public int color;

    public Clip(int color) {
        this.color = color;
    }

    public void draw(Graphics g, int x, int y, int w, int h) {
        g.setColor(color);
        // drawRect covers width + 1 pixels, so w - 1 draws an outline exactly w by h.
        g.drawRect(x, y, w - 1, h - 1);
    }
}
