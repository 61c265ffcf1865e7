package unnamed;

import javax.microedition.lcdui.Graphics;

/** The world: the live actors, the level start, the frame loop and the painting. */
public final class GameState {
    /** Screen states: the game runs, or the menu is open. */
    public static final int PLAY = 16, MENU = 4;
    /** The behaviour code of the player's scene entry. */
    public static final int PLAYER = 1;
    public static Player player;
    public static Actor[] actors = new Actor[0];
    /** The live actors form a list: first, then nextLinks[slot] until -1. */
    public static int first = -1;
    public static int[] nextLinks;
    /** -1 when no respawn is due; else the frames left until the player respawns. */
    public static int respawnTimer = -1;
    public static int screenState;
    public static short[] segmentFlags;
    public static long[] segmentTimes;
    /**
     * A snapshot of the live list, so actors created or removed while thinking don't disturb the
     * walk.
     */
    private static Actor[] order;

    public static void setState(int s) {
        screenState = s;
        Inventory.reset();
    }

    /** Loads the data, builds level `level` and its actors, and queues the scene's key frames. */
    public static void start(int level) {
        GameData data = GameData.getInstance();
        data.loadConfig();
        // Cleared before loadScene so only this scene's key frames are queued.
        GameData.keyFrames = null;
        data.loadScene(level);
        data.loadChoices();
        data.loadStyles();
        Level.current = new Level(level);
        // 64 spare slots for actors spawned beyond the scene's records.
        actors = new Actor[GameData.segmentCount + 64];
        nextLinks = new int[actors.length];
        order = new Actor[actors.length];
        first = -1;
        player = null;
        respawnTimer = -1;
        Monster.phase = 0;
        Camera.clampEnabled = false;
        Stage.bossActive = false;
        Progress.bag.removeAllElements();
        // Seeded per scene, so random picks repeat each time a level starts.
        Util.seed(GameData.sceneSeed);
        for (int id = 0; id < GameData.segmentCount; id++) {
            // Record flag 2: not placed at the start.
            if ((GameData.pathData[GameData.segmentIndex[id] + 3] & 2) == 0) {
                create(id);
            }
        }
        setState(PLAY);
        Inventory.messages.removeAllElements();
        Inventory.messageMode = false;
        for (int j = 0; GameData.keyFrames != null && j < GameData.keyFrames.length; j++) {
            Inventory.loadMessages(GameData.keyFrames[j]);
        }
        Progress.ready = true;
        PlayerStats.stats[11] = level + 1;
        // The scene must hold a record of the player's entry; player is used from here on. The
        // respawn point starts at the player's start.
        Progress.lastX = player.posX;
        Progress.lastY = player.posY;
        Camera.target = player;
        Camera.setCameraCenter(player.posX >> 8, player.posY >> 8);
        // The first view is placed on the player as on a plain level: auto-scroll only moves on
        // from the last view (and never sets scrollY), which may be a previous level's.
        int scroll = PlayerStats.flags[5];
        PlayerStats.flags[5] = 0;
        Camera.updateCamera(false);
        PlayerStats.flags[5] = scroll;
    }

    /** Builds the actor of record id and links it in; null when id or a free slot is missing. */
    public static Actor create(int id) {
        if (id < 0 || id >= GameData.segmentCount) {
            return null;
        }
        int slot = 0;
        // First free slot; slots freed by unlink are reused.
        while (slot < actors.length && actors[slot] != null) {
            slot++;
        }
        if (slot == actors.length) {
            return null;
        }
        int at = GameData.segmentIndex[id];
        Actor a;
        switch (GameData.entryIds[GameData.pathData[at]]) {
        case 0x62:
        case 0x64:
        case 0x321:
        case 0x377:
        case 0x7dc:
            a = new Boss();
            a.stateAnims = Boss.stateTable;
            break;
        case PLAYER:
            a = player = new Player();
            a.stateAnims = Config.table;
            a.needsThink = true;
            break;
        default:
            a = new Monster();
            a.needsThink = true;
        }
        a.typeIndex = GameData.pathData[at];
        // boxSet starts as the actor's own record's box.
        a.recordIndex = a.boxSet = id;
        a.attributes = GameData.pathData[at + 14];
        actors[slot] = a;
        // New actors go to the front of the list.
        nextLinks[slot] = first;
        first = slot;
        a.live = true;
        a.reset();
        return a;
    }

    static void unlink(Actor a) {
        // An actor not in the list leaves everything unchanged.
        for (int j = first, prev = -1; j >= 0; prev = j, j = nextLinks[j]) {
            if (actors[j] == a) {
                if (prev < 0) {
                    first = nextLinks[j];
                } else {
                    nextLinks[prev] = nextLinks[j];
                }
                actors[j] = null;
                a.live = false;
                return;
            }
        }
    }

    /** One frame: input, the menu or every live actor, the camera, the respawn countdown. */
    public static void frame() {
        Inventory.updateInput();
        if (screenState == MENU) {
            Menu.update();
            return;
        }
        // Key mask 4096 opens the menu; actors don't run that frame.
        if (Inventory.isJustPressed(4096)) {
            Menu.open();
            return;
        }
        int count = 0;
        for (int j = first; j >= 0; j = nextLinks[j]) {
            order[count++] = actors[j];
        }
        for (int i = 0; i < count; i++) {
            order[i].think();
        }
        // Walking into a level's right border (its last column) starts the next level of the data.
        if (player.blockedByWall && player.velX > 0 && (player.posX >> 8) + 32 > Level.current.width
                && PlayerStats.stats[11] < GameData.chunkCount) {
            start(PlayerStats.stats[11]);
            return;
        }
        Camera.setCameraCenter(Camera.target.posX >> 8, Camera.target.posY >> 8);
        Camera.updateCamera(true);
        // 0 fires the respawn this frame; reset restores the record state, then the player moves
        // to the last saved point.
        if (respawnTimer == 0) {
            // The respawn lets go of an arena's camera lock; the arena locks it again on entry.
            player.reset();
            player.posX = Progress.lastX;
            player.posY = Progress.lastY;
            Camera.clampEnabled = false;
            respawnTimer = -1;
        } else if (respawnTimer > 0) {
            respawnTimer--;
        }
        if (Monster.bagFullTimer > 0 && --Monster.bagFullTimer == 0) {
            Monster.bagFull = false;
        }
        Hud.tick();
    }

    /** Tiles, the visible actors (the player last), the HUD and the menu. */
    public static void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        // The inclusive upper bounds cover the partly visible tile at the right and bottom; tile 0
        // is empty.
        for (int ty = Camera.scrollY >> 4; ty <= (Camera.scrollY + Screen.height) >> 4; ty++) {
            for (int tx = Camera.scrollX >> 4; tx <= (Camera.scrollX + Screen.width) >> 4; tx++) {
                int t = Level.current.tileAt(tx, ty);
                if (t != 0 && Level.clips != null) {
                    g.setColor(Level.clips[t % Level.clips.length].color);
                    g.fillRect((tx << 4) - Camera.scrollX, (ty << 4) - Camera.scrollY, 16, 16);
                }
            }
        }
        for (int j = first; j >= 0; j = nextLinks[j]) {
            // The player is drawn last so it is on top.
            if (actors[j] != player) {
                paint(g, actors[j]);
            }
        }
        paint(g, player);
        Hud.paint(g);
        if (screenState == MENU) {
            Menu.paint(g);
        }
    }

    private static void paint(Graphics g, Actor a) {
        // A type without a clip set paints with the previous actor's set.
        if (GameData.objectTypes != null && GameData.objectTypes[a.typeIndex] != null) {
            GraphicsState.set(GameData.objectTypes[a.typeIndex].clips);
        }
        a.paint(g);
    }
}
