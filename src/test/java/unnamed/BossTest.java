package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The enemies of Boss.think, each placed in level 0 and run through the game's frame loop. */
public class BossTest {
    /**
     * HIT is the flag Player.strike sets on a hit enemy; SHOWN is the flag it requires before
     * striking.
     */
    private static final int HIT = 0x40100000, SHOWN = 0x80000008;
    private Player p;

    private Actor start(int record, int x, int y) {
        Play.start(0);
        p = GameState.player;
        Play.put(x, y);
        return Play.record(record);
    }

    private void until(Actor b, int state) {
        // The 2000-frame cap makes a never-reached state fail the assert instead of hanging.
        for (int i = 0; i < 2000 && b.state != state; i++) {
            Play.frames(1);
        }
        assertEquals(state, b.state);
    }

    /** The player's own attack, from just behind b and facing it. */
    private void strike(Actor b) {
        // A press during state 3 only sets heavy, so his earlier attack or hurt must end before a
        // new one can start.
        for (int i = 0; i < 40 && (p.state == 3 || p.state == 5); i++) {
            Play.frames(1); // his last attack or hurt ends
        }
        // Sixteen pixels left of b at its height, facing right, so the attack box meets it.
        Play.put(Play.x(b) - 16, b.posY >> 8);
        p.setDir(1);
        // One frame of press then a release, so the press counts once; the 8 frames reach the
        // action frame.
        Play.hold(16384);
        Play.frames(1);
        Play.hold(0);
        Play.frames(8);
    }

    private void kill(Actor b, int hp) {
        // takeDamage refuses while he is invulnerable, so enemy hits cannot interrupt the strikes.
        p.invulnerable = true;
        // At most 9 strikes, stopping once health falls to hp.
        for (int i = 0; i < 9 && b.stats[0] > hp; i++) {
            strike(b);
        }
        until(b, 4);
    }

    /**
     * Level 0's 160 by 24 tiles plus the three header shorts.
     */
    private static final short[] map = new short[3 + 160 * 24];

    /** Sets tile tx, ty of level 0; the first poke of a test keeps the map for restore(). */
    private static void poke(int tx, int ty, int v) {
        short[] m = GameData.chunkData[0];
        // map[0] 0 means no copy is held; a taken copy starts with level 0's column count, 160, so
        // it never reads 0.
        if (map[0] == 0) {
            System.arraycopy(m, 0, map, 0, map.length);
        }
        // 160 is level 0's column count.
        m[3 + ty * 160 + tx] = (short) v;
    }

    private static void restore() {
        System.arraycopy(map, 0, GameData.chunkData[0], 0, map.length);
        map[0] = 0;
    }

    @Test
    public void patrollerPatrolsHurtsIsBlockedByTheChestDiesAndRevives() {
        Actor b = start(20, 1340, 335), chest = Play.record(21); // attribute 32: a solid body
        int lo = 9999, hi = 0;
        for (int i = 0; i < 400; i++) {
            Play.frames(1);
            lo = Math.min(lo, Play.x(b));
            hi = Math.max(hi, Play.x(b));
        }
        assertTrue(lo >= 1360 && lo <= 1370); // turns home once its body passes its box (1360..1440)
        assertEquals(chest.getBox(1, new short[4])[0], hi + 10); // blockBodies: its right edge stops at the chest
        Play.put(Play.x(b), 335);
        for (int i = 0; i < 60 && p.stats[0] == 100; i++) {
            Play.frames(1);
        }
        assertEquals(95, p.stats[0]);
        assertTrue(Combat.playerHit);
        kill(b, 0);
        assertEquals(4, b.anim);
        until(b, 12);
        assertTrue(b.hasFlag(0x40200000) && !b.hasFlag(SHOWN));
        assertEquals(1400, Play.x(b));
        assertEquals(30, b.stats[0]);
        Play.put(1400, 335);
        // Hidden through 199 frames and shown by 201: it comes back about 200 ticks after state
        // 12.
        Play.frames(199);
        assertFalse(b.hasFlag(SHOWN));
        Play.frames(2);
        assertTrue(b.hasFlag(SHOWN));
        assertEquals(13, b.state);

        b = start(20, 1400, 335);
        GameData.pathData[GameData.segmentIndex[20] + 27] = 0; // revives 0 (Play.start reloads it)
        Play.frames(1);
        kill(b, 0);
        Play.frames(40);
        assertFalse(b.live);
    }

    @Test
    public void jumperWalksTurnsAtPitsJumpsFallsDiesOnTile13OrHealthAndRevives() {
        Actor b = start(22, 1560, 335);
        p.invulnerable = true;
        int turns = 0, top = 335;
        for (int i = 0; i < 600; i++) {
            int f = b.facing, s = b.state;
            Play.frames(1);
            top = Math.min(top, b.posY >> 8);
            // stateTimer above 0 tells a walk's turn at a pit edge from other turns.
            if (s == 2 && b.state == 2 && b.facing != f && b.stateTimer > 0) { // a walk's own turn
                // The floor tile ahead of its old facing, on row 21, is the deadly 13.
                assertEquals(13, Level.current.tileAt(Play.x(b) / 16 + f, 21));
                turns++;
            }
        }
        assertTrue(turns > 1 && top < 320);
        b.posY = 300 << 8; // no ground under it: it falls and lands
        Play.frames(1);
        assertEquals(6, b.state);
        assertEquals(8, b.anim);
        until(b, 0);
        assertEquals(335, b.posY >> 8);
        b.posX = 1528 << 8; // over the pit at tile 95
        until(b, 4);
        assertEquals(30, b.stats[0]);
        until(b, 12);
        assertFalse(b.hasFlag(SHOWN));
        assertEquals(1600, Play.x(b));
        // The jumper comes back after about 100 ticks, half the patroller's wait.
        Play.frames(99);
        assertFalse(b.hasFlag(SHOWN));
        Play.frames(2);
        assertTrue(b.hasFlag(SHOWN));
        until(b, 0);
        kill(b, 0);
        assertEquals(13, b.anim);
    }

    @Test
    public void fighterRollsItsActionsStrikesWithAProjectileDiesCountsAndDrops() {
        Actor b = start(19, 1150, 335), shot = null;
        p.invulnerable = true;
        boolean[] seen = new boolean[10];
        for (int i = 0; i < 2000 && shot == null; i++) {
            Play.frames(1);
            seen[b.state] = true;
            // On frame 11's action frame the shot appears at the corner of its attack box.
            if (b.state == 3 && b.getFrame() == 11 && b.isActionFrame()) {
                shot = Play.find(0x377);
                short[] box = b.getBox(2, new short[4]);
                assertEquals(box[0], Play.x(shot));
                assertEquals(box[1], shot.posY >> 8);
            }
        }
        assertNotNull(shot);
        assertTrue(seen[0] && seen[1] && seen[2] && seen[9]);
        int kills = Records.killCounts[1];
        // Set by hand so the test can see the fighter's death clear it.
        Stage.bossActive = true; // as a boss gauge leaves it
        kill(b, 0);
        for (int i = 0; i < 200 && b.live; i++) {
            Play.frames(1);
        }
        assertFalse(b.live || Stage.bossActive);
        assertEquals(kills + 1, Records.killCounts[1]);
        Actor drop = Play.find(7);
        assertEquals(b.posX, drop.posX);
        assertEquals(1, drop.dropType);
        assertEquals(5, drop.dropLevel);
    }

    @Test
    public void fighterHurtLeapsOrPausesForWaitTicksAndLowDashesOffScreen() {
        Actor b = start(19, 1150, 335);
        p.invulnerable = true;
        boolean leap = false, pause = false;
        for (int i = 0; i < 3000 && b.state != 11; i++) {
            if (leap && pause) {
                b.stats[0] = 20; // at dashHealth: now the dash escape may be rolled
            }
            if (b.state < 3 || b.state == 9) {
                b.setFlag(HIT); // as the player's attack does, without the health it takes
            }
            Play.frames(1);
            leap |= b.state == 3 && b.repeatCount == 10; // the leap roll turns the hurt into a long strike
            if (b.state == 8) {
                int t = 0;
                for (; t < 40 && b.state == 8; t++) {
                    Play.frames(1);
                }
                assertTrue(t >= 20); // waitTicks
                pause = true;
            }
        }
        assertTrue(leap && pause);
        assertEquals(11, b.state);
        assertEquals(b.getDir() * -768, b.velX); // away from him
        Play.frames(60);
        assertTrue(b.live); // its region is still in view: the arena (Monster 3) holds the view there
        Play.record(25).remove(false); // the arena's boss gone, at its edge the lock ends
        Play.put(1010, 335);
        Play.frames(1);
        Play.put(1400, 335);
        Play.frames(1);
        assertFalse(b.live);
    }

    @Test
    public void bossShowsGaugeSummonsTeleportsSetsStatusTransformsAndDies() {
        Actor b = start(23, 1990, 208), hazard = Play.find(0x377);
        Play.frames(1);
        assertTrue(Stage.bossActive);
        assertEquals(50, Hud.bossMax);
        until(b, 5);
        until(b, 1);
        Actor minion = Play.find(0x377);
        assertNotSame(hazard, minion);
        assertEquals(p.posX, minion.posX);
        assertEquals(95, p.stats[0]); // a twentieth of his 100
        until(b, 3);
        int x = Play.x(b);
        Play.frames(8); // its strike: 3 frames of 3 ticks
        assertEquals(3, b.anim);
        assertEquals(x, Play.x(b));
        Play.frames(1);
        assertEquals(2, b.state);
        // After its strike it stands 50 px to one side of Camera.cameraX.
        assertEquals(50, Math.abs(Play.x(b) - Camera.cameraX));
        until(b, 6);
        Play.put(Play.x(b), 176); // in the air at its height (it floats at 160, above his head on the floor)
        Play.frames(5);
        // The status set while he meets it clears again within 80 frames.
        assertTrue(p.stats[37] > 0);
        Play.frames(75);
        assertEquals(0, p.stats[37]);
        kill(b, 25); // his 10 a hit less its defence 5: five hits to half its 50
        assertEquals(8, b.anim); // transforms
        until(b, 1);
        Play.frames(1);
        assertEquals(208, b.posY >> 8);
        int seen = 0;
        // 0x1E00 holds bits 9 to 12, one bit for each animation seen.
        for (int i = 0; i < 2000 && (seen & 0x1E00) != 0x1E00; i++) {
            Play.frames(1);
            seen |= 1 << b.anim;
        }
        assertEquals(0x1E00, seen & 0x1E00); // the second form fights: its animations 9 to 12
        kill(b, 0);
        assertEquals(13, b.anim);
        Play.frames(40);
        assertFalse(b.live);
    }

    @Test
    public void hazardHurtsByATwentiethOfMaxHealthWhileItsBoxMeetsHimThenGoes() {
        Actor g = start(17, 1000, 335); // out of its attack box (944..976)
        // With max health 200, a twentieth is 10: health goes 100 to 90.
        p.stats[1] = 200;
        Play.frames(1);
        assertEquals(100, p.stats[0]);
        Play.put(960, 335);
        Play.frames(1);
        assertEquals(90, p.stats[0]);
        Play.frames(16);
        assertTrue(g.live);
        Play.frames(1); // its 18-tick animation, started on its first frame, ends
        assertFalse(g.live);
    }

    @Test
    public void fighterWalksAndRunsOnUntilAWallAndBacksOffUntilALedge() {
        Actor b = start(19, 1150, 335);
        p.invulnerable = true;
        for (int s = 1; s < 3; s++) {
            until(b, s);
            int f = b.facing;
            b.posX = (f > 0 ? 1246 : 1026) << 8; // 6 px before a low wall of the arena
            Play.frames(2);
            assertEquals(f, b.facing); // open ahead: on it goes
            Play.frames(6);
            assertEquals(-f, b.facing);
            assertEquals(s, b.state);
        }
        until(b, 9);
        poke(70, 21, 0); // a hole at 1120..1135
        b.posX = (b.velX > 0 ? 1102 : 1155) << 8; // 6 px before its edge, backing off towards it
        Play.frames(3);
        assertEquals(9, b.state);
        assertEquals(3 * 256, b.stateTimer); // open floor: on it goes
        for (int i = 0; i < 8 && b.state == 9; i++) {
            Play.frames(1);
        }
        assertNotEquals(9, b.state); // at the edge, long before its runSpeedTicks (20)
        restore();
    }

    @Test
    public void jumperStandsAndWalksOnALeftTile9AndIsPushedInFromTheEdge() {
        Actor b = start(22, 1560, 335);
        until(b, 2);
        for (int r = 21; r < 23; r++) { // only its left neighbour or the one below that holds it up
            // Clears columns 102 to 104 of row 21, then puts tile 9 at (102, r).
            poke(102, 21, 0);
            poke(102, r, 9);
            poke(103, 21, 0);
            poke(104, 21, 0);
            // 1656 px lies in column 103, just right of the tile 9.
            b.posX = 1656 << 8;
            b.posY = 335 << 8;
            int f = b.facing;
            Play.frames(1);
            assertEquals(2, b.state); // no fall, no turn
            assertEquals(f, b.facing);
            restore();
        }
        // Near the left edge with him at 80, it is pushed back in at 2560, 10 px a tick.
        b.posX = 40 << 8;
        Play.put(80, 335);
        Play.frames(1);
        assertEquals(2560, b.velX);
    }
}
