package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The in-game menu, opened with the left soft key: the texts of choice record 0; up and down
 * move the cursor, fire picks, the soft key closes it.
 */
public final class Menu {
    /** The picked target's first short; -1 once it has been handled. */
    public static int action;

    static void open() {
        if (GameData.choiceTexts != null && GameData.choiceTexts.length > 0) {
            GameState.player.selectedIndex = 0;
            GameState.setState(GameState.MENU);
        }
    }

    static void update() {
        // Relies on open() having checked there is a record 0 with texts; with no texts the modulo
        // below would divide by zero.
        int count = GameData.choiceTexts[0].length;
        Player p = GameState.player;
        if (Inventory.isJustPressed(4096)) {
            GameState.setState(GameState.PLAY);
        } else if (Inventory.isJustPressed(1)) {
            // Adding count before the modulo keeps the cursor from going negative: from 0 with 2
            // texts, (0 + 2 - 1) % 2 = 1, the last.
            p.selectedIndex = (p.selectedIndex + count - 1) % count;
        } else if (Inventory.isJustPressed(2)) {
            p.selectedIndex = (p.selectedIndex + 1) % count;
        } else if (Inventory.isJustPressed(16384)) {
            // choiceState keeps which choice was picked, next to the action it carries.
            action = GameData.choiceTargets[0][p.selectedIndex][0];
            GameData.choiceState[0] = p.selectedIndex;
            GameState.setState(GameState.PLAY);
        }
    }

    static void paint(Graphics g) {
        String[] texts = GameData.choiceTexts[0];
        // Centres the box: 2 texts on a 320 px screen give 160 - 20 - 20 = 120, and a box 2 * 20 +
        // 24 = 64 high.
        int top = Screen.height / 2 - 20 * texts.length / 2 - 20;
        g.setColor(0x202040);
        g.fillRect(30, top, Screen.width - 60, 20 * texts.length + 24);
        g.setColor(0xFFFFFF);
        g.drawString(GameData.choiceLabels[0], Screen.width / 2, top + 2, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < texts.length; i++) {
            g.setColor(i == GameState.player.selectedIndex ? 0xFFFF00 : 0xA0A0A0);
            g.drawString(texts[i], Screen.width / 2, top + 22 + 20 * i, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
