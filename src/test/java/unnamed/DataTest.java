/*
 * Checks that GameData's loaders fill its static tables from the build's resource files: the
 * config's maps and clip sets, a scene's records, entries and key frames, the choice texts and the
 * styles. It also checks that a load whose resource is missing leaves the tables already loaded in
 * place. Every test reads the same static fields through the one GameData instance, so each test
 * runs the loads it depends on itself. The missing helper renames a resource file, discards error
 * output while the load runs, and renames the file back in a finally block.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.PrintStream;
import org.junit.Test;

public class DataTest {
    private static final GameData data = GameData.getInstance();

    @Test
    public void loadConfigReadsMapsAndFillsClipSets() {
        // The clip is cleared first, so the final assertNotNull shows that loadConfig set it
        // again.
        GameData.clip = null;
        data.loadConfig();
        assertEquals(2, GameData.chunkCount);
        short[] m = GameData.chunkData[0];
        // The map holds three header shorts (cols, rows and the scroll flag, as Level reads them)
        // and then 160 * 24 tiles.
        assertEquals(3 + 160 * 24, m.length);
        assertEquals(160, m[0]);
        assertEquals(24, m[1]);
        assertEquals(0, m[2]);
        // This uses the same index as Level.tileAt, 3 + ty * cols + tx, here for row 21, column 5.
        assertEquals(10, m[3 + 21 * 160 + 5]); // ground
        assertEquals(1, GameData.chunkData[1][2]); // level 1 scrolls
        assertEquals(7, GameData.tileCount);
        assertEquals(10, GameData.tileIdA[3]);
        assertEquals(8, GameData.templates.length);
        assertEquals(19, GameData.objectTypes.length);
        assertEquals(18, Level.clips.length);
        assertNotNull(GameData.templates[7]);
        assertNotNull(GameData.objectTypes[18]);
        assertNotNull(Level.clips[17]);
        assertNotNull(GameData.clip);
    }

    @Test
    public void loadSceneReadsRecordsEntriesAndKeyFrames() throws Exception {
        data.loadConfig();
        data.loadScene(0);
        assertEquals(12345, GameData.sceneSeed);
        assertEquals(26, GameData.segmentCount);
        // segmentIndex gives where record 19 starts in pathData, and the fields below are read at
        // offsets from that start.
        int boss = GameData.segmentIndex[19];
        assertEquals(0x64, GameData.entryIds[GameData.pathData[boss]]);
        assertEquals(1180, GameData.pathData[boss + 1]);
        assertEquals(1150, GameData.pathData[boss + 5]);
        assertEquals(1, GameData.pathData[boss + 15]);
        assertEquals(19, GameData.entryCount);
        assertEquals(1, GameData.entryIds[0]);
        assertEquals(8, GameData.entryAnimCounts[0]);
        assertEquals(4 * 9, GameData.entryAnimFrames[0][3].length);
        assertEquals(1, GameData.entryAnimModes[8][0]); // 705's first animation stands
        assertArrayEquals(new int[] {6, 1, 10, 0}, GameData.keyFrames[0]);
        data.loadScene(1); // skips to the second scene and its script
        assertEquals(777, GameData.sceneSeed);
        assertEquals(1, GameData.segmentCount);
        assertArrayEquals(new int[] {6, 1, 300, 0}, GameData.keyFrames[0]);
        byte[] entry = {1, 0, 7, 2, 0, 5, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 6, 1, 9, 8, 7, 6, 5, 4, 3, 2, 1};
        // Each read(byte[], ...) call of this stream returns at most one byte, so the asserts
        // below pass only if readEntries keeps reading until its arrays are filled.
        data.readEntries(new DataInputStream(new ByteArrayInputStream(entry) {
            public int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1)); // a stream that gives a byte a read
            }
        }));
        assertEquals(6, GameData.entryAnimModes[0][1]);
        assertEquals(9, GameData.entryAnimFrames[0][0][8]);
        assertEquals(1, GameData.entryAnimFrames[0][1][8]);
    }

    @Test
    public void loadChoicesAndStyles() {
        data.loadChoices();
        assertEquals("菜单", GameData.choiceLabels[0]);
        assertArrayEquals(new String[] {"返回游戏", "发出警报"}, GameData.choiceTexts[0]);
        assertEquals(1, GameData.choiceTargets[0][1][0]);
        // The slot starts at -1; Menu.update stores the picked index here.
        assertEquals(-1, GameData.choiceState[0]);
        data.loadStyles();
        assertEquals(2, GameData.cssRules.length);
        assertArrayEquals(new short[] {255, 224, 64}, GameData.cssRules[1]);
    }

    /** Runs load with the build's copy of resource name moved away, then puts it back. */
    private static void missing(String name, Runnable load) throws Exception {
        // new File(URI) needs a file: URI, so this works only where the resource is a plain file
        // on disk.
        File f = new File(Collision.class.getResource("/" + name).toURI());
        File off = new File(f.getPath() + ".off");
        assertTrue(f.renameTo(off));
        PrintStream err = System.err;
        // Any error output from the failing load is thrown away.
        System.setErr(new PrintStream(new ByteArrayOutputStream()));
        try {
            load.run();
        } finally {
            System.setErr(err);
            // The rename back sits in finally, so the file returns even when load throws and later
            // tests still find it.
            assertTrue(off.renameTo(f));
        }
    }

    @Test
    public void missingFilesKeepWhatWasLoaded() throws Exception {
        data.loadConfig();
        data.loadScene(0);
        data.loadChoices();
        data.loadStyles();
        // The references are kept so that assertSame can show a failed load left the very same
        // arrays in place.
        Object chunks = GameData.chunkData, path = GameData.pathData, keys = GameData.keyFrames;
        Object labels = GameData.choiceLabels, css = GameData.cssRules;
        GameData.clip = null;
        missing("cfg.bin", data::loadConfig);
        assertSame(chunks, GameData.chunkData);
        assertNotNull(GameData.clip); // DataLoader.loadAll still ran
        missing("scs.bin", () -> data.loadScene(0));
        assertSame(path, GameData.pathData);
        missing("kay.bin", () -> GameData.loadKeys(0));
        assertSame(keys, GameData.keyFrames);
        missing("choice.bin", data::loadChoices);
        assertSame(labels, GameData.choiceLabels);
        missing("css.bin", data::loadStyles);
        assertSame(css, GameData.cssRules);
    }
}
