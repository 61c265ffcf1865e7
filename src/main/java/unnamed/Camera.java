/*
 * Keeps the view of the level: updateCamera turns the stored centre (cameraX, cameraY) into a
 * top-left scroll position, clamps or eases it, and publishes the result in viewRect as left, top,
 * right and bottom. Callers set the centre through setCameraCenter or the public fields, then call
 * updateCamera once per frame. When PlayerStats.flags[5] is 1 the centre is not used and the view
 * scrolls horizontally against the player's position instead. In that mode viewRect[0] from the
 * previous call drives the next call's scrolling, so changing viewRect between calls changes the
 * next step.
 */
package unnamed;

public final class Camera {
    public static int cameraX;
    public static int cameraY;
    public static int scrollX;
    public static int scrollY;
    /**
     * Left, top, right and bottom of the view, written at the end of each update; right and bottom
     * add the screen size, and the short casts wrap values outside the short range.
     */
    public static short[] viewRect;
    /**
     * Extra clamp rectangle in the same left, top, right, bottom order, read only while
     * clampEnabled is set.
     */
    public static short[] bounds;
    public static boolean clampEnabled;
    public static Actor target;

    public static final void updateCamera(final boolean lerp) {
        int newX = Camera.cameraX - Screen.width / 2;
        int newY = Camera.cameraY - Screen.height / 2;
        // In this mode only the horizontal fields change; scrollY, cameraY and the lerp flag are
        // not used.
        if (PlayerStats.flags[5] == 1) {
            // auto-scrolling mode: follow the player horizontally
            int camLeft = (GameState.player.posX >> 8) - Screen.width / 6;
            int diff = camLeft - Camera.scrollX;
            // Steps at most 4 pixels toward the target, or 8 while mask 4 is held and the gap
            // exceeds 8.
            if (diff > 4) {
                Camera.scrollX += 4;
                if (Inventory.isHeld(4) && diff > 8) {
                    Camera.scrollX += 4;
                    if (Camera.viewRect[0] < Level.current.width - Screen.width - 4) {
                        Camera.viewRect[0] += 4;
                    }
                }
            }
            // Bands compare last frame's left edge with lines set by the player's pixel p and
            // width w. With w 240 and p 500: above 460 snaps scrollX to 456; 418 to 460 keeps it;
            // 402 to 418 adds 4; 350 to 402 adds 5, or 3 with mask 8 held; below 350 snaps to 350.
            // An edge exactly on a line matches no band. In the middle bands the centre follows
            // camLeft, 460 here.
            if (Camera.viewRect[0] > (GameState.player.posX >> 8) + Screen.width / 3 - Screen.width / 2) {
                camLeft = (GameState.player.posX >> 8) + Screen.width / 3 - Screen.width / 2 - 4;
                Camera.scrollX = camLeft;
                Camera.cameraX = camLeft + Screen.width / 2;
            }
            else if (Camera.viewRect[0] > (GameState.player.posX >> 8) + Screen.width / 8 - Screen.width / 2 + 8 && Camera.viewRect[0] < (GameState.player.posX >> 8) + Screen.width / 3 - Screen.width / 2) {
                Camera.cameraX = camLeft + Screen.width / 2;
            }
            else if (Camera.viewRect[0] < (GameState.player.posX >> 8) + Screen.width / 8 - Screen.width / 2 + 8 && Camera.viewRect[0] > (GameState.player.posX >> 8) + Screen.width / 8 - Screen.width / 2 - 8) {
                Camera.scrollX += 4;
                Camera.cameraX = camLeft + Screen.width / 2;
            }
            else if (Camera.viewRect[0] < (GameState.player.posX >> 8) + Screen.width / 8 - Screen.width / 2 - 8 && Camera.viewRect[0] > (GameState.player.posX >> 8) - Screen.width / 8 - Screen.width / 2) {
                Camera.scrollX += 5;
                if (Inventory.isHeld(8)) {
                    Camera.scrollX -= 2;
                }
                Camera.cameraX = camLeft + Screen.width / 2;
            }
            else if (Camera.viewRect[0] < (GameState.player.posX >> 8) - Screen.width / 8 - Screen.width / 2) {
                camLeft = (GameState.player.posX >> 8) - Screen.width / 8 - Screen.width / 2;
                Camera.scrollX = camLeft;
                Camera.cameraX = camLeft + Screen.width / 2;
            }
            if (camLeft < 0) {
                Camera.scrollX = 0;
                Camera.cameraX = 0 + Screen.width / 2;
            }
            // Tests the previous viewRect[0], so the right-edge pin applies once the last
            // published edge reached it, and it overrides the left pin above.
            if (Camera.viewRect[0] >= Level.current.width - Screen.width - 1) {
                camLeft = Level.current.width - Screen.width - 1;
                Camera.scrollX = camLeft;
                Camera.cameraX = camLeft + Screen.width / 2;
            }
        }
        else {
            // Bounds apply first and level edges second, so the level edges win on conflict. Phase
            // 0 or 4 clamps both axes, 2 only X, 3 only Y; any other phase skips the bounds. Each
            // upper clamp keeps the far edge inside, so the largest left is bounds[2] - width - 1.
            if (Camera.clampEnabled) {
                if (Monster.phase == 0 || Monster.phase == 2 || Monster.phase == 4) {
                    if (newX < Camera.bounds[0]) {
                        newX = Camera.bounds[0];
                    }
                    if (newX >= Camera.bounds[2] - Screen.width) {
                        newX = Camera.bounds[2] - Screen.width - 1;
                    }
                }
                if (Monster.phase == 0 || Monster.phase == 3 || Monster.phase == 4) {
                    if (newY < Camera.bounds[1]) {
                        newY = Camera.bounds[1];
                    }
                    if (newY >= Camera.bounds[3] - Screen.height) {
                        newY = Camera.bounds[3] - Screen.height - 1;
                    }
                }
                if (newX < 0) {
                    newX = 0;
                }
                if (newX >= Level.current.width - Screen.width) {
                    newX = Level.current.width - Screen.width - 1;
                }
                if (newY < 0) {
                    newY = 0;
                }
                if (newY >= Level.current.height - Screen.height) {
                    newY = Level.current.height - Screen.height - 1;
                }
            }
            else {
                if (newX < 0) {
                    newX = 0;
                }
                if (newX >= Level.current.width - Screen.width) {
                    newX = Level.current.width - Screen.width - 1;
                }
                if (newY < 0) {
                    newY = 0;
                }
                if (newY >= Level.current.height - Screen.height) {
                    newY = Level.current.height - Screen.height - 1;
                }
            }

            if (lerp) {
                // move towards the target, limiting the step to 30 pixels on the major axis
                int deltaX = newX - Camera.scrollX;
                int deltaY = newY - Camera.scrollY;
                final int absDeltaX = (deltaX >= 0) ? deltaX : (-deltaX);
                final int absDeltaY = (deltaY >= 0) ? deltaY : (-deltaY);
                // When one axis is larger and over 30, it becomes 30 or -30 and the other is
                // scaled by the same ratio in 8.8 fixed point. Example: dx 90, dy 45 gives ratio
                // 128, dx 30, dy 15; signs survive because the ratio carries them. Equal
                // magnitudes are not limited.
                if (absDeltaX > absDeltaY) {
                    if (absDeltaX > 30) {
                        deltaY = (deltaY << 8) / deltaX;
                        deltaX = ((deltaX > 0) ? 30 : -30);
                        deltaY = deltaX * deltaY >> 8;
                    }
                }
                else if (absDeltaX < absDeltaY && absDeltaY > 30) {
                    deltaX = (deltaX << 8) / deltaY;
                    deltaY = ((deltaY > 0) ? 30 : -30);
                    deltaX = deltaY * deltaX >> 8;
                }
                // X steps above 5 are halved, so the example moves 15; smaller ones are taken
                // whole so X settles exactly. Y is always halved, so a remaining Y gap of 1 adds
                // nothing.
                if (Math.abs(deltaX) > 5) {
                    Camera.scrollX += deltaX / 2;
                }
                else {
                    Camera.scrollX += deltaX;
                }
                Camera.scrollY += deltaY / 2;
            }
            else {
                // Jumping rewrites the centre to match the clamped corner; the lerp branch leaves
                // cameraX and cameraY unchanged.
                Camera.scrollX = newX;
                Camera.scrollY = newY;
                Camera.cameraX = newX + Screen.width / 2;
                Camera.cameraY = newY + Screen.height / 2;
            }

        }

        Camera.viewRect[0] = (short)Camera.scrollX;
        Camera.viewRect[1] = (short)Camera.scrollY;
        Camera.viewRect[2] = (short)(Camera.scrollX + Screen.width);
        Camera.viewRect[3] = (short)(Camera.scrollY + Screen.height);
    }

    public static final void setCameraCenter(final int cameraX, final int cameraY) {
        Camera.cameraX = cameraX;
        Camera.cameraY = cameraY;
    }

    static {
        // A starting centre of half the screen makes the first unclamped top-left 0,0;
        // Screen.width and Screen.height are read when this class initialises.
        Camera.cameraX = Screen.width / 2;
        Camera.cameraY = Screen.height / 2;
        Camera.viewRect = new short[4];
        Camera.bounds = new short[4];
    }
}
