/*
 * Runs level-0 objects through the game's real frame loop and checks their effects. Each test
 * calls start, picks actors by record index, places the player with Play.put, steps frames and
 * feeds keys with Play.hold. Game state is static and shared, so clean restores whatever the tests
 * change.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import org.junit.After;
import org.junit.Test;

/** Each level object (Monster.think) placed in level 0, run through the game's own frame loop. */
public class MonsterTest {
    private Player p;

    /**
     * Every test calls this first, because p is only valid once level 0 is running.
     */
    private Player start() {
        Play.start(0);
        return p = GameState.player;
    }

    /**
     * This is the tests' visibility check: an actor counts as shown when hasFlag reports this
     * mask.
     */
    private static boolean shown(Actor a) {
        return a.hasFlag(0x80000008);
    }

    /**
     * Positions use 8 fractional bits, so >> 8 gives pixels. The view centre lies 120 px right of
     * and 160 px below the scroll origin.
     */
    private static void atCentre(Actor a) {
        assertEquals(Camera.scrollX + 120, a.posX >> 8);
        assertEquals(Camera.scrollY + 160, a.posY >> 8);
    }


    @After
    public void clean() {
        // stats[11] goes back to 1 here, which the banner test overrides.
        Progress.ready = true;
        PlayerStats.stats[11] = 1;
        Progress.bag.removeAllElements();
        Monster.bagFullTimer = 0;
        Monster.bagFull = false;
        Hud.texts[0] = null;
        Hud.textTimers[0] = 0;
        Inventory.reset();
    }

    @Test
    public void banner80ShowsLevelAnimationAtCentreUpTo13() {
        start();
        Actor b = Play.record(1);
        Play.put(600, 335);
        Play.frames(1);
        assertTrue(shown(b));
        assertEquals(0, b.anim);
        atCentre(b);
        // The banner's animation is stats[11] minus one: 1 gives 0, 13 gives 12 and 2 gives 1. At
        // 14 it hides, and it also hides while Progress.ready is false.
        PlayerStats.stats[11] = 13;
        Play.frames(1);
        assertEquals(12, b.anim);
        PlayerStats.stats[11] = 14;
        Play.frames(1);
        assertFalse(shown(b));
        PlayerStats.stats[11] = 2;
        Progress.ready = false;
        Play.frames(1);
        assertFalse(shown(b));
        Progress.ready = true;
        Play.frames(1);
        assertTrue(shown(b));
        assertEquals(1, b.anim);
    }

    @Test
    public void effects888And1000PlayOnceThenLeave() {
        start();
        Actor e = Play.record(2), f = Play.record(3);
        Play.put(600, 335);
        // Both advance one frame every 3 ticks. f has 4 frames (12 ticks) and e has 6 (18 ticks),
        // so frame 12 ends f and frame 18 ends e.
        Play.frames(11);
        assertTrue(e.live && f.live);
        atCentre(e);
        assertEquals(60, Play.x(f));
        Play.frames(1); // 4 frames of 3 ticks
        assertFalse(f.live || shown(f));
        Play.frames(5);
        assertTrue(e.live);
        Play.frames(1); // 6 frames of 3 ticks
        assertFalse(e.live || shown(e));
        assertNull(Play.find(888));
    }

    @Test
    public void alert2005FromMenuOnceAndWhileRespawnPending() {
        start();
        Actor a = Play.record(4);
        Play.frames(1); // its first frame loads it, hidden until called
        assertFalse(shown(a));
        Play.hold(4096); // menu: down to the second entry (target 1), fire
        Play.frames(1);
        Play.hold(2);
        Play.frames(1);
        Play.hold(16384);
        Play.frames(1);
        assertEquals(1, Menu.action);
        Play.frames(1);
        assertTrue(shown(a));
        assertEquals(0, a.anim);
        atCentre(a);
        assertEquals(-1, Menu.action);
        Play.frames(29);
        assertTrue(shown(a));
        Play.frames(1);
        assertFalse(shown(a));
        Play.frames(5);
        assertFalse(shown(a)); // once

        // Damage of 1000 starts a respawn. While respawnTimer runs, the alert shows animation 1,
        // and after the timer ends it switches to animation 2.
        p.takeDamage(1000);
        Play.frames(10);
        assertTrue(shown(a));
        assertEquals(1, a.anim);
        assertEquals(9, a.getFrame()); // pumped: two ticks a frame
        while (GameState.respawnTimer > 0) {
            Play.frames(1);
        }
        Play.frames(1);
        assertEquals(2, a.anim);
        assertTrue(shown(a));

        // paint must leave the clip state as it found it, which assertSame checks with a marker
        // array. The fake Graphics keeps the colour and corner of the last rectangle drawn.
        Clip[] before = { new Clip(0x123456) };
        final int[] drawn = new int[3];
        Graphics g = new Graphics() {
            int c;

            public void setColor(int rgb) {
                c = rgb;
            }

            public void drawRect(int x, int y, int w, int h) {
                drawn[0] = c;
                drawn[1] = x;
                drawn[2] = y;
            }
        };
        Clip[] old = GraphicsState.save();
        GraphicsState.set(before);
        a.paint(g);
        assertSame(before, GraphicsState.save());
        GraphicsState.set(old);
        assertArrayEquals(new int[] { GameData.clip[0].color, 120 - 50, 160 + 1 - 14 }, drawn); // body at the centre
    }

    @Test
    public void chest722OpensOnTouchThenGivesItemOrCrystal() {
        start();
        Actor weapon = Play.record(7), crystal = Play.record(8);
        Play.frames(2);
        assertEquals(0, weapon.anim);
        Play.put(170, 335);
        Play.frames(12);
        assertEquals(1, weapon.anim);
        assertTrue(weapon.live);
        Play.frames(1);
        assertFalse(weapon.live);
        Item item = (Item) Progress.bag.elementAt(0);
        assertEquals(1, item.type);
        // A stored level is one below the announced one: level 3 shows as Lv4 here, and level 2
        // shows as Lv3 in the drop test.
        assertEquals(4 - 1, item.level);
        assertEquals("武器Lv4+1", Hud.texts[0]);

        Play.put(200, 335);
        Play.frames(13);
        assertFalse(crystal.live);
        assertEquals(1, p.stats[24]);
        assertEquals("勇气结晶+1", Hud.texts[0]);
        assertEquals(1, Progress.bag.size());
    }

    @Test
    public void checkpoint1002RecordsPointAndCyclesAnimations() {
        start();
        Actor c = Play.record(9);
        Play.frames(1);
        Play.put(250, 335);
        Play.frames(9);
        // Touching the checkpoint steps its animation to 1, then 2. It then stores the player's
        // feet as the last point in fixed point: 250 << 8 = 64000.
        assertEquals(1, c.anim);
        Play.frames(12);
        assertEquals(2, c.anim);
        assertEquals(250 << 8, Progress.lastX);
        assertEquals(335 << 8, Progress.lastY);
        Play.put(400, 335);
        Play.frames(30); // the countdown of param 30
        assertEquals(2, c.anim);
        assertEquals(250 << 8, Progress.lastX);
        // Animation 3 comes only after the countdown ends, and 0 comes 12 frames later. Leaving
        // does not move the stored point.
        Play.frames(1);
        assertEquals(3, c.anim);
        Play.frames(12);
        assertEquals(0, c.anim);
    }

    @Test
    public void zones727And705ShowWhilePlayerBodyInside() {
        start();
        Actor z = Play.record(10), t = Play.record(11);
        Play.frames(2);
        assertFalse(shown(z) || shown(t));
        Play.put(310, 335);
        Play.frames(1);
        assertTrue(shown(z));
        assertFalse(shown(t));
        Play.put(370, 335);
        Play.frames(1);
        assertFalse(shown(z));
        assertTrue(shown(t));
        Play.put(40, 335);
        Play.frames(1);
        assertFalse(shown(t));
        assertTrue(t.setAnim(1)); // mode 0, not 1: always shown
        Play.frames(1);
        assertTrue(shown(t));
    }

    @Test
    public void trap204FallsOnceEnteredThenLeaves() {
        start();
        Actor t = Play.record(12);
        Play.frames(5);
        assertEquals(230 << 8, t.posY);
        Play.put(445, 335);
        Play.frames(30);
        assertEquals(1, t.anim);
        // Over 30 frames velY grows by 40 each frame, to 40 × 30 = 1200. posY grows by 40 × (0 + 1
        // + … + 29) = 17400, so each frame moves by the velocity before adding 40.
        assertEquals((230 << 8) + 40 * 29 * 30 / 2, t.posY);
        assertEquals(40 * 30, t.velY);
        assertTrue(t.live);
        Play.frames(1); // 15 frames of 2 ticks
        assertFalse(t.live);
    }

    @Test
    public void platforms213Mode0And1PatrolReverseWaitAndCarry() {
        start();
        Actor m0 = Play.record(13), m1 = Play.record(14);
        Play.frames(1);
        Play.put(540, 312);
        Play.frames(10); // mode 0 waits 10 ticks with its rider
        assertSame(m0, p.carrier);
        assertEquals(540, Play.x(m0));
        Play.frames(1);
        // Speeds are in 1/256 px per frame, so -256 means one pixel left. The rider is carried
        // from 540 to 539.
        assertEquals(-256, p.carrySpeed);
        assertEquals(539, Play.x(p));
        assertEquals(650, Play.x(m1)); // mode 1 goes alone from the start
        Play.frames(19);
        assertEquals(521, Play.x(m0));
        assertEquals(-256, m0.velX);
        assertEquals(640, Play.x(m1)); // at its box's edge: turn, wait 15
        assertEquals(256, m1.velX);
        Play.frames(1); // its left edge meets the box: turn, wait 10
        assertEquals(520, Play.x(m0));
        assertEquals(256, m0.velX);
        // On the turning frame the rider is not carried. After the 10-frame wait the platform
        // moves right and carries him at +256.
        assertEquals(0, p.carrySpeed);
        Play.frames(10);
        assertEquals(520, Play.x(m0));
        Play.frames(1);
        assertEquals(521, Play.x(m0));
        assertEquals(256, p.carrySpeed);
        assertSame(m0, p.carrier);
        assertEquals(646, Play.x(m1));

        Play.put(400, 335); // left alone, mode 0 goes home and stops
        Play.frames(40);
        assertEquals(540, Play.x(m0)); // home: at its start
        assertEquals(0, m0.state);

        Play.put(Play.x(m1), 296);
        Play.frames(2);
        assertSame(m1, p.carrier);
        assertEquals(1, m1.anim);
        assertEquals(256, p.carrySpeed);
        assertEquals(Play.x(m1), Play.x(p));
    }

    @Test
    public void platform213Mode2FollowsPlayerAndSinksForCrouch() {
        start();
        Actor m = Play.record(15);
        Play.frames(1);
        Play.put(810, 335);
        Play.frames(30);
        assertEquals(800, Play.x(m)); // within 10 px
        assertEquals(300, m.posY >> 8);
        Play.put(800, 292);
        Play.frames(10);
        assertSame(m, p.carrier);
        assertEquals(290, m.posY >> 8); // rises with its rider
        assertEquals(282, p.posY >> 8);
        // Holding 2 puts the player in state 9. The platform then sinks at 256 per frame, to 299,
        // while still carrying him.
        Play.hold(2);
        Play.frames(11);
        assertEquals(9, p.state);
        assertEquals(299, m.posY >> 8); // crouching: it goes down
        assertEquals(256, m.velY);
        assertSame(m, p.carrier);
    }

    @Test
    public void launcher2011ThrowsRiderUpOrForwardAtAWall() {
        int at = 3 + 19 * 160 + 56; // the tile ahead of his head
        // The loop runs twice: wall 0 leaves the tile as it is, and wall 1 writes tile 10. The
        // finally restores the tile even if an assertion fails.
        for (int wall = 0; wall < 2; wall++) {
            start();
            short[] map = GameData.chunkData[0];
            short old = map[at];
            map[at] = (short) (wall == 0 ? old : 10);
            try {
                Play.put(890, 335);
                Play.frames(2);
                assertEquals(6, p.state);
                assertNull(p.carrier);
                // Shift binds looser than minus, so this is (331 << 8) - 2048 + 96 = 82784.
                assertEquals((335 - 4 << 8) - 8 * 256 + 96, p.posY); // from its top, param 8
                // Without the wall he goes straight up. With it he is also thrown forward at 2048
                // and lands at x 1026 instead of 890.
                assertEquals(wall * 2048, p.velX);
                Play.frames(20);
                assertEquals(249, p.posY >> 8);
                assertEquals(wall == 0 ? 890 : 1026, Play.x(p));
            } finally {
                map[at] = old;
            }
        }
    }

    @Test
    public void arena3LocksCameraUntilBossGoneAndPlayerAtEdge() {
        start();
        Play.frames(1);
        // Entering at x 1128 turns the clamp on, fills Camera.bounds and moves the phase from 1 to
        // 2.
        assertEquals(1, Monster.phase);
        assertFalse(Camera.clampEnabled);
        Play.put(1128, 335);
        Play.frames(1);
        assertTrue(Camera.clampEnabled);
        assertEquals(2, Monster.phase);
        assertArrayEquals(new short[] { 1000, 0, 1256, 384 }, Camera.bounds);
        Play.put(1016, 335);
        Play.frames(3);
        assertTrue(Camera.clampEnabled); // boss 25 alive
        assertEquals(1000, Camera.scrollX);
        // Once record 25 is gone, re-entering sets the phase back to 1 while the clamp stays on.
        // Moving back to x 1016 then releases it.
        Play.record(25).remove(false);
        Play.put(1128, 335);
        Play.frames(1);
        assertTrue(Camera.clampEnabled);
        assertEquals(1, Monster.phase);
        Play.put(1016, 335);
        Play.frames(1);
        assertFalse(Camera.clampEnabled);
    }

    @Test
    public void itemDrop7FallsIsPickedUpWarnsOfFullBag() {
        start();
        Actor potion = Play.record(5), weapon = Play.record(6);
        Play.put(100, 335);
        Play.frames(10);
        // A potion touched at full health stays unused. At health 50 it heals 20, and it leaves
        // without entering the bag.
        assertEquals(316, potion.posY >> 8); // falling
        assertEquals(0, potion.anim); // touching, but full health
        p.stats[0] = 50;
        Play.frames(1);
        assertEquals(70, p.stats[0]);
        assertEquals("药水Lv1", Hud.texts[0]);
        Play.frames(6);
        assertFalse(potion.live);
        assertEquals(0, Progress.bag.size());

        // Thirteen items make the bag full, so touching the weapon only raises the warning. That
        // warning outlasts 18 frames and clears on the 19th.
        for (int i = 0; i < 13; i++) {
            Progress.bag.addElement(Item.find(1, 0));
        }
        Play.put(130, 335);
        Play.frames(1);
        assertTrue(Monster.bagFull);
        assertEquals(13, Progress.bag.size());
        Play.put(60, 335);
        Play.frames(18);
        assertTrue(Monster.bagFullTimer > 0);
        Play.frames(1);
        assertFalse(Monster.bagFull);
        Progress.bag.removeAllElements();
        Play.put(130, 335);
        Play.frames(7);
        assertFalse(weapon.live);
        Item item = (Item) Progress.bag.elementAt(0);
        assertEquals(1, item.type);
        assertEquals(2, item.level);
        assertEquals("武器Lv3", Hud.texts[0]);
    }

    @Test
    public void itemDrop7LeftByDyingEnemyExpiresAfter100Ticks() {
        start();
        Actor boss = Play.find(0x64);
        Play.put(1160, 335);
        // Fire is pressed every eighth frame until the boss dies, for at most 150 frames.
        for (int i = 0; i < 150 && boss.live; i++) {
            Play.hold(i % 8 == 0 ? 16384 : 0);
            Play.frames(1);
        }
        assertFalse(boss.live);
        Actor drop = Play.find(7);
        assertEquals(Play.x(boss), Play.x(drop));
        assertEquals(1, drop.dropType); // its dropItems[0], record k48
        assertEquals(5, drop.dropLevel);
        Play.hold(0);
        // The boss's drop is still live after 101 frames and gone on the 102nd.
        Play.frames(101);
        assertTrue(drop.live);
        Play.frames(1);
        assertFalse(drop.live);
    }
}
