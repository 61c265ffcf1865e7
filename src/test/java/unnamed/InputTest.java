/*
 * Checks Inventory's input layer: how key codes become button masks, the five-slot key queue,
 * scripted input in updateInput, and double-press detection. Inventory keeps this state in static
 * fields, so clear runs before and after every test.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InputTest {
    @Before
    @After
    public void clear() {
        // Without this reset, a key left queued or a script left loaded would carry over into the
        // next test.
        Inventory.reset();
        Inventory.messages.removeAllElements();
        Inventory.messageMode = false;
    }

    @Test
    public void keyCodesMapToMasks() {
        assertEquals(16384, Inventory.platformKeyToMask(53));
        assertEquals(16384, Inventory.platformKeyToMask(-5));
        assertEquals(4, Inventory.platformKeyToMask(52));
        assertEquals(4096, Inventory.platformKeyToMask(6));
        // A miss is reported differently by the two lookups: an unknown platform code gives 0,
        // while an unknown game action, as at the end, gives -1.
        assertEquals(0, Inventory.platformKeyToMask(99));
        assertEquals(16384, Inventory.gameKeyToMask(5));
        assertEquals(8, Inventory.gameKeyToMask(6));
        assertEquals(1, Inventory.gameKeyToMask(2));
        assertEquals(-1, Inventory.gameKeyToMask(12));
    }

    @Test
    public void queueHoldsFiveKeysInOrderThenGivesNoneKey() {
        for (int k = 1; k <= 5; k++) {
            assertTrue(Inventory.enqueueKey(k));
        }
        // The queue holds five keys, so a sixth is refused with false.
        assertFalse(Inventory.enqueueKey(6));
        for (int k = 1; k <= 5; k++) {
            assertEquals(k, Inventory.dequeueKey());
        }
        // Once the queue is empty, dequeueKey returns noneKey. Setting it to 8 makes that fallback
        // visible.
        Inventory.noneKey = 8;
        assertEquals(8, Inventory.dequeueKey());
        assertTrue(Inventory.enqueueKey(7)); // the ring wraps
        assertEquals(7, Inventory.dequeueKey());
    }

    @Test
    public void scriptHoldsRepeatsThenHandsBackToQueuedKeys() {
        GameState.screenState = GameState.PLAY;
        Inventory.loadMessages(new int[] {6, 1, 2, 1}); // right, held 2 frames, 1 repeat
        Inventory.enqueueKey(4);
        // The scripted mask 8 is held for two frames but counts as pressed only on the first. The
        // key queued before the script is never reported; only the one queued after the script
        // ends is.
        int[] state = {8, 8, 0, 0, 0};
        int[] pressed = {8, 0, 0, 0, 0};
        for (int f = 0; f < 5; f++) {
            Inventory.updateInput();
            assertEquals("frame " + f, state[f], Inventory.buttonState);
            assertEquals("frame " + f, pressed[f], Inventory.buttonsPressed);
            // the repeat keeps the group one more (released) frame; the frame after it ends the script
            assertEquals("frame " + f, f < 3 ? 4 : 0, Inventory.messages.size());
            assertEquals(f < 4, Inventory.messageMode);
        }
        Inventory.enqueueKey(4);
        Inventory.updateInput();
        assertEquals(4, Inventory.buttonState);
        assertEquals(4, Inventory.buttonsPressed);
    }

    @Test
    public void secondPressWithinThreeFramesIsDoubleAndThirdDoesNotChain() {
        final int F = 16384;
        // late second press, double, third press, double again on the next pair
        int[] keys = {F, 0, 0, 0, F, 0, F, 0, F, 0, 0, F};
        // Presses come at frames 0, 4, 6, 8 and 11. A gap of 4 is too late, while gaps of 2 and 3
        // count as doubles. Frame 8 follows a double, so it starts a new pair instead of chaining.
        int[] doubled = {0, 0, 0, 0, 0, 0, F, 0, 0, 0, 0, F};
        for (int f = 0; f < keys.length; f++) {
            Inventory.enqueueKey(keys[f]);
            Inventory.updateInput();
            assertEquals("frame " + f, doubled[f], Inventory.buttonsDoublePressed);
        }
    }
}
