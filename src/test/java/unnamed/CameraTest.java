package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CameraTest {
    @Before
    public void startLevel0() {
        Play.start(0); // 2560 x 384 px, screen 240 x 320
    }

    @After
    public void restore() {
        // Clears the statics the tests change: the lock, the bounds, the phase, the auto-scroll
        // flag and held keys.
        Camera.clampEnabled = false;
        Arrays.fill(Camera.bounds, (short) 0);
        Monster.phase = 0;
        PlayerStats.flags[5] = 0;
        Inventory.reset();
    }

    private static void view(int cx, int cy, boolean lerp, int sx, int sy) {
        Camera.setCameraCenter(cx, cy);
        Camera.updateCamera(lerp);
        assertEquals("x", sx, Camera.scrollX);
        assertEquals("y", sy, Camera.scrollY);
        // viewRect[2] is the view's right edge.
        assertEquals(sx + Screen.width, Camera.viewRect[2]);
    }

    @Test
    public void followsWithLerpAndClampsToLevel() {
        Play.put(200, 335);
        // 200 - 120 = 80: the view centres him on a 240 px screen.
        assertEquals(80, Camera.scrollX);
        GameState.player.posX = 300 << 8;
        Play.frames(1); // gap 100: capped to 30, half of it
        assertEquals(95, Camera.scrollX);
        view(-100, -100, false, 0, 0);
        view(5000, 5000, false, 2319, 63); // one pixel inside the right and bottom edges
        view(120, 160, false, 0, 0);
        view(180, 180, true, 15, 4); // gap 60,20: X capped to 30 keeping the slope (Y 9), both halved
        view(145, 223, true, 20, 19); // gap 10,59: Y capped to 30, X 5 closes at once
        view(144, 179, true, 24, 19); // small X gap closes at once
        view(154, 179, true, 29, 19); // gap 10 halves
    }

    @Test
    public void arenaBoundsClampAxesByPhase() {
        Camera.clampEnabled = true;
        System.arraycopy(new short[] {1000, 20, 1256, 360}, 0, Camera.bounds, 0, 4);
        // Each row: phase, then expected scroll x and y; phases 0 and 4 clamp both axes, 2 only x,
        // 3 only y, 1 neither.
        int[][] want = {{0, 1000, 20}, {4, 1000, 20}, {2, 1000, 0}, {3, 380, 20}, {1, 380, 0}};
        for (int[] w : want) {
            Monster.phase = w[0];
            view(500, 100, false, w[1], w[2]);
        }
        Monster.phase = 0;
        // 1256 - 240 - 1 = 1015 and 360 - 320 - 1 = 39: one pixel inside the arena's right and
        // bottom.
        view(2000, 400, false, 1015, 39);
    }
}
