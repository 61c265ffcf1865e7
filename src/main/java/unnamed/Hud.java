/*
 * Keeps the HUD's state and draws it each frame over the scene. GameState.frame calls tick once a
 * frame to count down the two timed text slots, and GameState.paint calls paint to draw them.
 * showBossGauge records the boss's maximum health, which later picks out the boss whose health the
 * gauge shows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Health, bag and crystals, the messages of showText, the boss gauge and the bag-full notice. */
public final class Hud {
    /**
     * The gauge finds its boss by this value: bossHealth takes the first live Boss whose stats[1]
     * equals it.
     */
    public static int bossMax;
    static String[] texts = new String[2];
    static int[] textTimers = new int[2];
    private static byte[] textStyles = new byte[2];

    public static void showBossGauge(int max) {
        bossMax = max;
        Stage.bossActive = true;
    }

    /** Shows text in a slot for 40 frames, in the colour of style sheet rule `style`. */
    static void show(int slot, String text, byte style) {
        texts[slot] = text;
        textTimers[slot] = 40;
        textStyles[slot] = style;
    }

    static void tick() {
        for (int i = 0; i < texts.length; i++) {
            // Only running timers count down; a text shown with 40 is cleared on the 40th tick.
            if (textTimers[i] > 0 && --textTimers[i] == 0) {
                texts[i] = null;
            }
        }
    }

    /** The health of the live boss the gauge was shown for, or 0 when it is gone. */
    static int bossHealth() {
        for (int j = GameState.first; j >= 0; j = GameState.nextLinks[j]) {
            Actor a = GameState.actors[j];
            if (a instanceof Boss && a.stats[1] == bossMax) {
                return a.stats[0];
            }
        }
        return 0;
    }

    static void paint(Graphics g) {
        Player p = GameState.player;
        g.setColor(0x400000);
        g.fillRect(4, 4, 60, 6);
        g.setColor(0xE02020);
        // Scales 60 pixels by health over maximum, so 30 of 120 gives 15; negative health draws
        // nothing, and a zero maximum counts as 1.
        g.fillRect(4, 4, 60 * Math.max(p.stats[0], 0) / Math.max(p.stats[1], 1), 6);
        g.setColor(0xFFFFFF);
        g.drawString("包" + Progress.bag.size() + " 晶" + p.stats[24], Screen.width - 4, 2, Graphics.TOP | Graphics.RIGHT);
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                // A style beyond the rule table paints white; a rule's first three values are red,
                // green and blue.
                short[] rule = GameData.cssRules != null && textStyles[i] < GameData.cssRules.length ? GameData.cssRules[textStyles[i]] : new short[] { 255, 255, 255 };
                g.setColor(rule[0] << 16 | rule[1] << 8 | rule[2]);
                g.drawString(texts[i], Screen.width / 2, 40 + 20 * i, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (Stage.bossActive) {
            g.setColor(0x404040);
            g.fillRect(20, Screen.height - 12, Screen.width - 40, 6);
            g.setColor(0xC040FF);
            // Once the boss is unlinked, bossHealth gives 0 and the bar empties while the gauge
            // stays shown.
            g.fillRect(20, Screen.height - 12, (Screen.width - 40) * Math.max(bossHealth(), 0) / Math.max(bossMax, 1), 6);
        }
        if (Monster.bagFullTimer > 0) {
            g.setColor(0xFFFF00);
            g.drawString("背包已满", Screen.width / 2, Screen.height / 2 - 40, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
