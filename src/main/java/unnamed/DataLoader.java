package unnamed;

/** Fills the clip sets that GameData.loadConfig allocated; the art is missing, so each is a placeholder. */
public final class DataLoader {
    public static void loadAll() {
        if (GameData.templates != null) {
            for (int i = 0; i < GameData.templates.length; i++) {
                // Every object type shares this one templates array.
                GameData.templates[i] = new Clip(color(i));
            }
            for (int i = 0; GameData.objectTypes != null && i < GameData.objectTypes.length; i++) {
                GameData.objectTypes[i] = new GraphicsState(GameData.templates);
            }
        }
        for (int i = 0; Level.clips != null && i < Level.clips.length; i++) {
            // Offset by 40 so tile colours differ from object colours.
            Level.clips[i] = new Clip(color(i + 40));
        }
        GameData.clip = new Clip[] { new Clip(0xFFFFFF) };
    }

    private static int color(int i) {
        // Spreads nearby i apart; OR 0x404040 keeps each channel at least 0x40, so no colour is
        // black on the black background.
        return (i * 0x9E3779B1 >>> 8) | 0x404040;
    }
}
