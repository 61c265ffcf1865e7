/*
 * Turns key input into per-frame bit masks: buttonState for keys held, buttonsPressed for keys
 * that went down this frame, and buttonsDoublePressed for a quick repeat of the same press.
 * updateInput is the per-frame step; it takes one state either from a small ring buffer filled by
 * enqueueKey or, in message mode, from a scripted sequence added by loadMessages, and the query
 * methods read the fields it sets. gameKeyToMask converts scripted key numbers, and
 * platformKeyToMask gives masks for device key codes.
 */
package unnamed;

import java.util.Vector;

public final class Inventory {
    public static int buttonState;
    public static int buttonsPressed, buttonsDoublePressed;
    public static int lastPressed;
    public static int pressFrames;
    public static int noneKey;
    // ring buffer of pending key states
    private static int[] keyQueue = new int[6];
    /**
     * One slot always stays empty so that head equal to tail means empty; the buffer therefore
     * holds at most five states.
     */
    private static int queueHead, queueTail;
    // scripted input: groups of four entries (key, event type, duration, repeat count)
    public static Vector messages = new Vector();
    public static boolean messageMode;

    public static final void reset() {
        Inventory.buttonState = 0;
        Inventory.buttonsPressed = 0;
        Inventory.buttonsDoublePressed = 0;
        Inventory.lastPressed = 0;
        Inventory.pressFrames = 0;
        Inventory.noneKey = 0;
        for (int i = 0; i < 6; ++i) {
            Inventory.keyQueue[i] = 0;
        }
        Inventory.queueTail = 0;
        Inventory.queueHead = 0;
    }

    public static final boolean enqueueKey(final int key) {
        // Full when advancing head would reach tail; the key is then dropped and false returned.
        if ((Inventory.queueHead + 1) % 6 == Inventory.queueTail) {
            return false;
        } else {
            Inventory.keyQueue[Inventory.queueHead] = key;
            Inventory.queueHead = (Inventory.queueHead + 1) % 6;
            return true;
        }

    }

    public static final int dequeueKey() {
        if (Inventory.queueHead == Inventory.queueTail) {
            // An empty queue returns noneKey, 0 after reset, which updateInput treats as every key
            // released.
            return Inventory.noneKey;
        } else {
            final int key = Inventory.keyQueue[Inventory.queueTail];
            Inventory.queueTail = (Inventory.queueTail + 1) % 6;
            return key;
        }

    }

    /**
     * Each known game key maps to one bit; any other value returns -1, which as a mask covers
     * every bit.
     */
    public static final int gameKeyToMask(final int gameKey) {
        switch (gameKey) {
        case 0:
            return 16;
        case 1:
            return 32;
        case 3:
            return 64;
        case 4:
            return 4;
        case 6:
            return 8;
        case 2:
            return 1;
        case 8:
            return 2;
        case 10:
            return 1024;
        case 9:
            return 512;
        case 11:
            return 2048;
        case 7:
            return 256;
        case 5:
            return 16384;
        default:
            return -1;
        }
    }

    /**
     * updateInput reads four elements at a time, so the array length must be a multiple of four;
     * each int becomes one string element, appended after any steps still pending.
     */
    public static final void loadMessages(final int[] keySequence) {
        Inventory.messageMode = true;
        for (int i = 0; i < keySequence.length; ++i) {
            Inventory.messages.addElement(String.valueOf(keySequence[i]));
        }
    }

    public static final void updateInput() {
        if (Inventory.messageMode) {
            if (Inventory.messages.size() == 0) {
                Inventory.messageMode = false;

                // When the script ends in the PLAY screen state, that state is set again.
                if (GameState.screenState == GameState.PLAY) {
                    GameState.setState(GameState.screenState);
                }
                return;
            } else {
                // The front four elements always describe the current step; they are parsed every
                // frame because the counters are rewritten in place as strings.
                final int duration = Integer.parseInt((String) Inventory.messages.elementAt(2));
                final int eventType = Integer.parseInt((String) Inventory.messages.elementAt(1));
                final int repeat = Integer.parseInt((String) Inventory.messages.elementAt(3));
                final int keyBit = gameKeyToMask(Integer.parseInt((String) Inventory.messages.elementAt(0)));

                int mappedKey = keyBit;

                // Event type 2 drops the key from the held state first, so the same key reports as
                // newly pressed this frame.
                if (eventType == 2) {
                    Inventory.buttonState &= ~keyBit;
                }
                // Trace for key 2, type 1, duration 2, repeat 1: frame 1 holds mask 1 and reports
                // it pressed, duration becomes 1; frame 2 holds it, duration 0; frame 3 releases
                // everything through reset and sets repeat 0; frame 4 removes the group. A
                // negative duration never counts down, so its key stays held.
                if (duration == 0) {
                    mappedKey &= ~keyBit;
                    if (repeat > 0) {
                        // The early return skips the double-press bookkeeping, and reset also
                        // empties the key queue.
                        Inventory.reset();
                        Inventory.messages.removeElementAt(3);
                        Inventory.messages.insertElementAt(String.valueOf(repeat - 1), 3);
                        return;
                    } else {
                        Inventory.messages.removeElementAt(3);
                        Inventory.messages.removeElementAt(2);
                        Inventory.messages.removeElementAt(1);
                        Inventory.messages.removeElementAt(0);
                    }
                } else if (duration > 0) {
                    Inventory.messages.removeElementAt(2);
                    Inventory.messages.insertElementAt(String.valueOf(duration - 1), 2);
                }
                Inventory.buttonsPressed = (~Inventory.buttonState & mappedKey);
                Inventory.buttonState = mappedKey;
            }
        } else {
            final int mappedKey = dequeueKey();
            Inventory.buttonsPressed = (~Inventory.buttonState & mappedKey);
            Inventory.buttonState = mappedKey;
        }
        ++Inventory.pressFrames;
        if (Inventory.buttonsPressed != 0) {
            // A second press of the same mask up to three frames later sets buttonsDoublePressed
            // for one frame. Clearing lastPressed stops a third press from chaining onto it.
            if (Inventory.lastPressed != 0 && Inventory.pressFrames < 4 && Inventory.lastPressed == Inventory.buttonsPressed) {
                Inventory.buttonsDoublePressed = Inventory.lastPressed;
                Inventory.lastPressed = 0;
            } else {
                Inventory.pressFrames = 0;
                Inventory.buttonsDoublePressed = 0;
                Inventory.lastPressed = Inventory.buttonsPressed;
            }
        } else if (Inventory.buttonsDoublePressed != 0) {

            Inventory.buttonsDoublePressed = 0;
        }
    }

    /**
     * True when any bit of keyBit is held, so a combined mask tests for either key.
     */
    public static final boolean isHeld(final int keyBit) {
        return (Inventory.buttonState & keyBit) != 0x0;
    }

    public static final boolean isAnyPressed() {
        return Inventory.buttonsPressed != 0x0;
    }

    public static final boolean isJustPressed(final int keyBit) {
        return (Inventory.buttonsPressed & keyBit) != 0x0;
    }

    /**
     * Negative codes are made positive first; each pair of codes maps to the same bit as a game
     * key in gameKeyToMask, e.g. 2 and 56 give 2 like game key 8, and unknown codes give 0,
     * meaning no key.
     */
    public static final int platformKeyToMask(int keyCode) {
        if (keyCode < 0) {
            keyCode = -keyCode;
        }
        switch (keyCode) {
            case 1:
            case 50:
                return 1;
            case 2:
            case 56:
                return 2;
            case 3:
            case 52:
                return 4;
            case 4:
            case 54:
                return 8;
            case 5:
            case 53:
                return 16384;
            case 55:
                return 256;
            case 57:
                return 512;
            case 7:
                return 8192;
            case 42:
                return 1024;
            case 35:
                return 2048;
            case 6:
                return 4096;
            case 48:
                return 16;
            case 49:
                return 32;
            case 51:
                return 64;
            case -1:
                return 32768;
            default:
                return 0;
        }
    }
}
