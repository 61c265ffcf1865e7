package unnamed;

/** An item by type and level: type 0 potions are used at once, type 1 weapons go into the bag. */
public final class Item {
    /**
     * Index by type: 0 is the potion name, 1 the weapon name.
     */
    private static final String[] NAMES = { "药水", "武器" };
    public final int type, level;

    private Item(int type, int level) {
        this.type = type;
        this.level = level;
    }

    /** Levels run from 0 to 15; null when there is no such item. */
    public static Item find(int type, int level) {
        if (type < 0 || type >= NAMES.length || level < 0 || level > 15) {
            return null;
        }
        // Each call builds a new item, so two finds of the same type and level are never the same
        // object.
        return new Item(type, level);
    }

    public String name() {
        // Levels show from 1: level 0 reads Lv1, level 15 reads Lv16.
        return NAMES[type] + "Lv" + (level + 1);
    }
}
