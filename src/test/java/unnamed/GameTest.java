/*
 * Runs the game frame by frame through GameState and the Play helper and checks what the player
 * sees: the level start and its scripted intro, walking, jumping and crouching, the attack,
 * damage, death and respawn, being thrown upward, the move to the next level, the menu and the HUD
 * text. Play.hold sets the held button mask, using Player's masks plus 4096 for the soft key, and
 * Play.frames advances the given number of frames. Each test begins by starting level 0.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import org.junit.Test;

public class GameTest {
    @Test
    public void startBuildsTheLevelAndRunsTheScriptedIntro() {
        GameState.start(0);
        // The intro runs with messageMode set, and it is clear again once 12 frames have passed.
        assertTrue(Progress.ready && Inventory.messageMode);
        assertEquals(1, PlayerStats.stats[11]);
        assertSame(GameState.player, Camera.target);
        Play.frames(12);
        assertFalse(Inventory.messageMode);
        assertEquals(60, GameState.player.posX >> 8);
        Graphics g = Play.graphics();
        // These calls go to GameState.frame and paint directly. The 100 frames give the camera's
        // capped lerp time to settle on the player.
        for (int i = 0; i < 100; i++) {
            GameState.frame();
            GameState.paint(g);
        }
        assertEquals(GameState.player.posX >> 8, Camera.cameraX);
    }

    @Test
    public void playerWalksJumpsAndCrouches() {
        Play.start(0);
        Player p = GameState.player;
        Play.put(60, 335);
        Play.hold(8);
        Play.frames(10);
        // Walking sets velX to 2 << 8, which is 2 px a frame, so 10 frames take him from 60 to 80.
        assertEquals(80, p.posX >> 8);
        assertEquals(1, p.state);
        // The jump sets velY to -(6 << 8). Eight frames later he is still in the air, above y 320.
        Play.hold(8 | 1);
        Play.frames(8);
        assertTrue(p.posY >> 8 < 320);
        assertEquals(2, p.state);
        Play.hold(0);
        // Forty frames with no keys held are enough for him to fall back to the floor at 335.
        Play.frames(40);
        assertEquals(335, p.posY >> 8);
        Play.hold(2);
        Play.frames(2);
        // Crouching on the ground zeroes velX and enters state 9 through handleEvent(9).
        assertEquals(9, p.state);
        assertEquals(0, p.velX);
    }

    @Test
    public void attackHurtsAnEnemyAndADoublePressStaggersIt() {
        Play.start(0);
        Actor enemy = Play.record(20);
        Play.put(1385, 335);
        Play.frames(1);
        int health = enemy.stats[0];
        GameState.player.setDir(1);
        // Press, release, then press again. The second press comes during state 3 with the
        // double-press bit set, so heavy is set and strike marks the enemy staggered. The loss
        // asserted is max(10 - stats[5], 1) = 10.
        Play.hold(16384);
        Play.frames(1);
        Play.hold(0);
        Play.frames(1);
        Play.hold(16384);
        Play.frames(6);
        assertEquals(health - 10, enemy.stats[0]);
        assertTrue(enemy.staggered);
        assertEquals(5, enemy.state);
    }

    @Test
    public void playerIsHurtThenDiesOnADeadlyTileAndRespawnsAtTheCheckpoint() {
        Play.start(0);
        Player p = GameState.player;
        assertTrue(p.takeDamage(30));
        // The second hit is refused because the first one set invulnerable. hurtTimer runs 30
        // frames before clearing it, so 31 frames free him.
        assertFalse(p.takeDamage(30));
        Play.frames(31);
        assertFalse(Combat.playerHit || p.invulnerable);
        Progress.lastX = 250 << 8;
        Progress.lastY = 335 << 8;
        Camera.clampEnabled = true; // an arena's lock, which the respawn lets go
        // The tile at his feet here is deadly (13), so think calls die, which gives state 7 and a
        // respawnTimer of 60.
        Play.put(1528, 320);
        Play.frames(10);
        assertEquals(7, p.state);
        assertTrue(GameState.respawnTimer > 0);
        Play.frames(60);
        assertEquals(-1, GameState.respawnTimer);
        assertEquals(250, p.posX >> 8);
        assertEquals(100, p.stats[0]);
        assertFalse(Camera.clampEnabled);
    }

    @Test
    public void aPlayerThrownStraightUpSteersOnceHeFalls() {
        Play.start(0);
        Player p = GameState.player;
        Play.put(900, 335);
        Play.frames(2);
        // He is launched into state 6. Player.think ignores the keys while he is in state 6 with
        // velY < 0, so holding right does nothing until he starts to fall.
        assertEquals(6, p.state);
        Play.hold(8);
        while (p.velY < 0) {
            Play.frames(1);
        }
        assertEquals(900, p.posX >> 8); // no control while he rises
        Play.frames(40);
        assertTrue(p.posX >> 8 > 940);
        assertEquals(335, p.posY >> 8);
    }

    @Test
    public void walkingIntoTheRightEndStartsTheNextLevelWhoseViewScrollsAhead() {
        Play.start(0);
        Play.put(2500, 207); // on the plateau, 44 px before level 0's right border (its last column, at 2544)
        Play.hold(8);
        for (int i = 0; i < 60 && PlayerStats.stats[11] == 1; i++) {
            Play.frames(1);
        }
        assertEquals(2, PlayerStats.stats[11]);
        // flags[5] comes from level 1's map header through the Level constructor and marks an
        // auto-scrolling level.
        assertEquals(1, PlayerStats.flags[5]);
        assertEquals(0, Camera.scrollX);
        assertEquals(63, Camera.scrollY);
        for (int f = 0; f < 100; f++) { // level 1's script holds right: 4 px every other frame
            Play.frames(1);
            int lead = (GameState.player.posX >> 8) - Camera.scrollX;
            assertTrue("frame " + f + ": " + lead, lead == 42 || lead == 44);
        }
        assertTrue(Camera.scrollX > 190);
        Play.put(1560, 335); // the last level's right end: nothing starts
        Play.frames(20);
        assertEquals(2, PlayerStats.stats[11]);
        assertTrue(GameState.player.blockedByWall);
    }

    @Test
    public void menuOpensWithTheSoftKeyAndPicksAnAction() {
        Play.start(0);
        Menu.action = 0;
        Play.hold(4096);
        Play.frames(1);
        assertEquals(GameState.MENU, GameState.screenState);
        int x = GameState.player.posX;
        // While the menu is open, holding 2 moves the cursor instead of the player. Menu.update
        // reacts only to a fresh press, so two frames move it once, from 0 to 1.
        Play.hold(2);
        Play.frames(2);
        assertEquals(x, GameState.player.posX);
        assertEquals(1, GameState.player.selectedIndex);
        // Fire picks entry 1. action becomes choiceTargets[0][1][0], which DataTest shows is 1,
        // and choiceState[0] becomes 1.
        Play.hold(16384);
        Play.frames(1);
        assertEquals(1, Menu.action);
        assertEquals(1, GameData.choiceState[0]);
        assertEquals(GameState.PLAY, GameState.screenState);
    }

    @Test
    public void hudShowsBagCrystalsMessagesAndTheBagFullNotice() {
        Play.start(0);
        GameState.player.stats[24] = 3;
        GameState.player.showText(0, "msg", (byte) 1);
        // Play.drawn collects each drawn string followed by "|". After 40 frames the bag-full
        // notice, started with a timer of 2, and the message are both gone.
        Monster.bagFullTimer = 2;
        GameState.paint(Play.graphics());
        assertEquals("包0 晶3|msg|背包已满|", Play.drawn.toString());
        Play.frames(40);
        GameState.paint(Play.graphics());
        assertEquals("包0 晶3|", Play.drawn.toString());
    }
}
