/*
 * Reads the game's packed binary tables into static arrays that the rest of the game indexes
 * directly. loadConfig reads cfg.bin first: its chunkOffsets are the byte positions loadScene
 * later skips to in scs.bin, and it ends by calling DataLoader.loadAll. loadScene fills path
 * segments and entries for one level and, when the scene names a start script, calls loadKeys for
 * kay.bin. loadChoices and loadStyles read choice.bin and css.bin on their own. Every file begins
 * with one byte that is read and discarded, and each loader catches its own exceptions, keeping
 * whatever it filled before the failure.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class GameData {
    /**
     * Created on the first getInstance call; the loaders store everything in static fields, so the
     * instance carries no data of its own.
     */
    private static GameData instance;
    public static int chunkCount;
    public static int[] chunkOffsets;
    public static int objectCount;
    public static short npcCount, templateCount;
    public static int tileCount;
    public static short[] tileIdA, tileIdB;
    public static byte[] tileKind;
    public static byte[] tileLayer;
    public static short spriteCount, animCount, soundCount, paletteCount;
    public static GraphicsState[] objectTypes;
    public static Clip[] templates;
    /** The game's own clip set, which type 2005 paints with. */
    public static Clip[] clip;
    public static short[][] chunkData;
    public static byte[] tileParams;
    public static int startScript, sceneSeed;
    public static int segmentCount;
    public static short[] pathData, segmentIndex;
    public static int entryCount;
    public static short[] entryIds;
    public static byte[] entryAnimCounts;
    public static short[][] entryAnimModes;
    public static byte[][][] entryAnimFrames;
    public static int[][] keyFrames;
    public static String[][] choiceTexts;
    public static short[][][] choiceTargets;
    public static String[] choiceLabels;
    public static short[][] choiceConditions;
    public static int[] choiceState;
    public static short[][] cssRules;

    private GameData() {
    }

    public static final GameData getInstance() {
        if (instance == null) {
            instance = new GameData();
        }
        return instance;
    }

    public final void loadConfig() {
        DataInputStream stream = null;
        try {
            stream = Collision.open("cfg.bin");
            stream.readByte();
            // readByte is signed, so a count above 127 comes back negative and the array
            // allocation throws, which the catch below absorbs.
            chunkCount = stream.readByte();
            chunkOffsets = new int[chunkCount + 1];
            for (int i = 0; i < chunkOffsets.length; i++) {
                chunkOffsets[i] = stream.readInt();
            }
            spriteCount = stream.readShort();
            animCount = stream.readShort();
            soundCount = stream.readShort();
            paletteCount = stream.readShort();
            objectCount = stream.readShort();
            npcCount = stream.readShort();
            templateCount = stream.readShort();
            // Level.clips is replaced on every call, while templates and objectTypes are created
            // only when null and keep their contents across reloads.
            Level.clips = new Clip[npcCount];
            if (templates == null) {
                templates = new Clip[templateCount];
            }
            if (GameData.objectTypes == null) {
                GameData.objectTypes = new GraphicsState[objectCount];
            }
            chunkData = new short[chunkCount][];
            for (int j = 0; j < chunkCount; j++) {
                chunkData[j] = new short[stream.readShort()];
                for (int k = 0; k < chunkData[j].length; k++) {
                    chunkData[j][k] = stream.readShort();
                }
            }
            tileCount = stream.readByte();
            tileIdA = new short[tileCount];
            tileIdB = new short[tileCount];
            tileKind = new byte[tileCount];
            tileParams = new byte[tileCount];
            tileLayer = new byte[tileCount];
            // Tile records are seven bytes each: two shorts then kind, param and layer bytes, read
            // into parallel arrays indexed by tile.
            for (int k = 0; k < tileCount; k++) {
                tileIdA[k] = stream.readShort();
                tileIdB[k] = stream.readShort();
                tileKind[k] = stream.readByte();
                tileParams[k] = stream.readByte();
                tileLayer[k] = stream.readByte();
            }
            stream.close();
        } catch (Exception e) {
            if (Config.debug) {
                System.out.println("cfg.binis  failing Load");
                e.printStackTrace();
            }
        }
        // Runs even when cfg.bin failed to load, with whatever arrays were set before the failure.
        DataLoader.loadAll();
    }

    public final void loadScene(int levelIndex) {
        DataInputStream stream = null;
        try {
            stream = Collision.open("scs.bin");

            // The stream is freshly opened, so the chunk offset counts from the start of scs.bin;
            // levelIndex must be below chunkOffsets.length.
            stream.skip(GameData.chunkOffsets[levelIndex]);
            stream.readShort();
            startScript = stream.readShort();
            sceneSeed = stream.readInt();
            stream.readShort();
            segmentCount = stream.readShort();
            // The per-segment GameState arrays are reallocated for each scene, dropping the
            // previous scene's flags and times.
            GameState.segmentFlags = new short[segmentCount];
            // There are segmentCount + 1 byte offsets; halving each gives a short index into
            // pathData, and the last one sets pathData's length. Example: offsets 0, 6, 10 give
            // segmentIndex 0, 3, 5 and a pathData of 5 shorts.
            int[] offsets = new int[segmentCount + 1];
            segmentIndex = new short[segmentCount + 1];
            GameState.segmentTimes = new long[segmentCount];
            for (int i = 0; i < offsets.length; ++i) {
                offsets[i] = stream.readInt();
                segmentIndex[i] = (short) (offsets[i] >> 1);
            }
            GameData.pathData = new short[offsets[segmentCount] >> 1];
            for (int i = 0; i < GameData.pathData.length; ++i) {
                GameData.pathData[i] = stream.readShort();
            }
            readEntries(stream);
            stream.readByte();
            stream.close();
            // A negative start script loads no key frames, so keyFrames keeps the previous scene's
            // data.
            if (startScript >= 0) {
                loadKeys(startScript);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry holds an id and an animation count, which is stored in entryAnimCounts. Each
     * animation then holds its mode short and a frame count, followed by that many 9-byte records
     * that are kept raw.
     */
    public final void readEntries(DataInputStream stream) throws IOException {
        entryCount = stream.readByte();
        entryIds = new short[entryCount];
        entryAnimCounts = new byte[entryCount];
        entryAnimModes = new short[entryCount][];
        entryAnimFrames = new byte[entryCount][][];
        // The four entry arrays are parallel and indexed by entry; animation and frame counts are
        // signed bytes, so a count above 127 makes the allocation throw.
        for (int i = 0; i < entryCount; ++i) {
            entryIds[i] = stream.readShort();
            byte animationCount = stream.readByte();
            entryAnimCounts[i] = animationCount;
            entryAnimModes[i] = new short[animationCount];
            entryAnimFrames[i] = new byte[animationCount][];
            for (int j = 0; j < animationCount; ++j) {
                entryAnimModes[i][j] = stream.readShort();
                byte frameCount = stream.readByte();
                // each frame record is 9 bytes
                entryAnimFrames[i][j] = new byte[frameCount * 9];

                // readFully throws EOFException if the file ends inside the frame block, which
                // loadScene's catch absorbs.
                stream.readFully(entryAnimFrames[i][j]);
            }
        }
    }

    public static final void loadKeys(int scriptIndex) {
        try {
            DataInputStream stream = Collision.open("kay.bin");
            stream.readByte();
            short entryCount = stream.readShort();
            int[] offsets = new int[entryCount + 1];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = stream.readInt();
            }
            // Unlike loadScene, this skip counts from the current position just past the offset
            // table, so these offsets are relative to the table's end; scriptIndex must lie
            // between 0 and entryCount.
            stream.skip(offsets[scriptIndex]);
            short frameCount = stream.readShort();
            keyFrames = new int[frameCount][];
            for (int j = 0; j < frameCount; ++j) {
                // The stored count is in groups of four ints; the product is cast to short, so
                // counts up to 8191 give a correct length.
                short words = (short) (stream.readShort() * 4);
                keyFrames[j] = new int[words];
                for (int k = 0; k < words; ++k) {
                    keyFrames[j][k] = stream.readInt();
                }
            }
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void clearChoiceState() {
        // Requires loadChoices to have run, since choiceState stays null until then.
        for (int i = 0; i < choiceState.length; ++i) {
            choiceState[i] = -1;
        }
    }

    public final void loadChoices() {
        try {
            DataInputStream stream = Collision.open("choice.bin");
            stream.readByte();
            short count = stream.readShort();
            choiceState = new int[count];
            clearChoiceState();
            int[] offsets = new int[count + 1];
            choiceLabels = new String[count];
            choiceConditions = new short[count][];
            choiceTexts = new String[count][];
            choiceTargets = new short[count][][];
            // The offset table is only read to step past it; the records follow it and are parsed
            // in order.
            for (int i = 0; i < count + 1; ++i) {
                offsets[i] = stream.readInt();
            }
            // Each record: a count and that many condition shorts, a UTF label, then a count of
            // targets, each a count of shorts followed by its UTF text. choiceTexts[j][l] pairs
            // with choiceTargets[j][l].
            for (int j = 0; j < count; ++j) {
                short condCount = stream.readShort();
                choiceConditions[j] = new short[condCount];
                for (int k = 0; k < condCount; ++k) {
                    choiceConditions[j][k] = stream.readShort();
                }
                choiceLabels[j] = stream.readUTF();
                short targetCount = stream.readShort();
                choiceTexts[j] = new String[targetCount];
                choiceTargets[j] = new short[targetCount][];
                for (int l = 0; l < targetCount; ++l) {
                    short targetLen = stream.readShort();
                    choiceTargets[j][l] = new short[targetLen];
                    for (int m = 0; m < targetLen; ++m) {
                        choiceTargets[j][l][m] = stream.readShort();
                    }
                    choiceTexts[j][l] = stream.readUTF();
                }
            }
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadStyles() {
        try {
            DataInputStream stream = Collision.open("css.bin");
            stream.readByte();
            short count = stream.readShort();

            // Each rule is a fixed row of three shorts; on a read failure the rows not yet reached
            // stay zero.
            cssRules = new short[count][3];

            for (int i = 0; i < cssRules.length; i++) {
                for (int j = 0; j < 3; j++) {
                    cssRules[i][j] = stream.readShort();
                }
            }
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
