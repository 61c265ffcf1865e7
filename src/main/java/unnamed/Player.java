package unnamed;

/**
 * The player, driven by the Inventory masks: 4 left, 8 right, 1 jump, 2 crouch, 16384 attack.
 * States: 0 stand, 1 walk, 2 air, 3 attack, 5 hurt, 6 launched, 7 dead, 9 crouch.
 */
public final class Player extends Actor {
    /**
     * 8.8 fixed point: 6 px a tick upward.
     */
    private static final int JUMP = 6 << 8;
    /**
     * Shared scratch boxes: any method that fills box overwrites what an earlier call left there;
     * updateRide needs both at once.
     */
    private static short[] box = new short[4], body = new short[4];
    /** The platform or launcher he rides, and the speed it carries him at. */
    public Actor carrier;
    public int carrySpeed;
    /** The menu cursor. */
    public int selectedIndex;
    private int hurtTimer;
    private boolean struck, heavy;

    public void reset() {
        super.reset();
        // Health and max health both start at 100; stats[4] is the strike's power, which strike()
        // reduces by the target's stats[5].
        stats[1] = stats[0] = 100;
        stats[4] = 10;
        stats[37] = 0;
        dismount();
        hurtTimer = 0;
        Combat.playerHit = false;
    }

    public boolean think() {
        // While the respawn timer runs (0 or more) he does nothing; -1 means no respawn is
        // pending.
        if (!super.think() || GameState.respawnTimer >= 0) {
            return false;
        }
        // Ends the invulnerability 30 ticks after takeDamage set it.
        if (hurtTimer > 0 && --hurtTimer == 0) {
            invulnerable = false;
            Combat.playerHit = false;
        }
        // Standing when blocked below and not rising, or whenever he rides a carrier.
        boolean ground = blockedDown && velY >= 0 || carrier != null;
        if (state == 3) {
            // A second press during the attack, with its double-press bit, makes this strike
            // heavy, which staggers what it hits.
            if (Inventory.isJustPressed(16384) && (Inventory.buttonsDoublePressed & 16384) != 0) {
                heavy = true;
            }
            // struck makes the attack land once, however many action frames it has.
            if (isActionFrame() && !struck) {
                strike();
            }
            if (animator.isSet(4)) {
                handleEvent(0);
            }
        } else if (state == 5 && !animator.isSet(4) || state == 6 && velY < 0) {
            // hurt, or launched and still rising: no control
        } else if (Inventory.isJustPressed(16384)) {
            handleEvent(3);
            velX = 0;
            struck = heavy = false;
        } else if (Inventory.isHeld(2) && ground) {
            velX = 0;
            if (state != 9) {
                handleEvent(9);
            }
        } else {
            int dir = Inventory.isHeld(4) ? -1 : Inventory.isHeld(8) ? 1 : 0;
            if (dir != 0) {
                setDir(dir);
            }
            // 2 << 8 is 2 px a tick.
            velX = dir * (2 << 8);
            if (Inventory.isJustPressed(1) && ground) {
                // Dismounts first, or the carrier step below would set velY back to 0 and cancel
                // the jump.
                dismount();
                velY = -JUMP;
                ground = false;
            }
            int next = !ground ? 2 : dir != 0 ? 1 : 0;
            if (state != next) {
                handleEvent(next);
            }
        }
        // Riding: the carrier's speed moves him directly and velY stays 0 so he keeps to its top.
        if (carrier != null) {
            posX += carrySpeed;
            velY = 0;
        }
        applyMove();
        getBox(1, box);
        // Deadly tiles count at two rows: the row of his lowest pixel and the one below it; a box
        // top at or below the map's bottom also kills.
        if (stats[0] <= 0 || Level.current.tileAt((posX >> 8) >> 4, (box[3] - 1) >> 4) == 13
                || Level.current.tileAt((posX >> 8) >> 4, box[3] >> 4) == 13 || box[1] >= Level.current.height) {
            die();
        }
        return true;
    }

    /** The attack lands on every enemy whose body meets the attack box. */
    private void strike() {
        struck = true;
        for (int j = GameState.first; j >= 0; j = GameState.nextLinks[j]) {
            Actor a = GameState.actors[j];
            // Only live, shown, not invulnerable Boss actors whose body meets the attack box.
            if (a instanceof Boss && a.stats[0] > 0 && !a.invulnerable && a.hasFlag(0x80000008) && attackHits(a)) {
                // At least 1 a hit: 10 against defence 5 takes 5.
                a.stats[0] -= Math.max(stats[4] - a.stats[5], 1);
                a.setFlag(0x40100000);
                a.staggered = heavy;
            }
        }
    }

    private void die() {
        stats[0] = 0;
        dismount();
        velX = 0;
        handleEvent(7);
        // Sixty ticks until the respawn; think() stays idle meanwhile.
        GameState.respawnTimer = 60;
    }

    /** Starts or ends riding a when he stands on its top. */
    public void updateRide(Actor a) {
        a.getBox(1, box);
        getBox(1, body);
        int feet = posY >> 8;
        // Not rising, feet from 2 px above to 12 px below the top, and overlapping it sideways.
        if (velY >= 0 && feet >= box[1] - 2 && feet <= box[1] + 12 && body[2] > box[0] && body[0] < box[2]) {
            carrier = a;
        } else if (carrier == a) {
            dismount();
        }
    }

    public void dismount() {
        carrier = null;
        carrySpeed = 0;
    }

    /** The tile beside his body ahead, at head height when high is set, else at his feet. */
    public int tileAhead(boolean high) {
        return tileBeside(facing, high);
    }

    public int tileBehind(boolean high) {
        return tileBeside(-facing, high);
    }

    private int tileBeside(int dir, boolean high) {
        getBox(1, box);
        // The first column outside his box: box[2] on the right, box[0] - 1 on the left.
        int x = dir > 0 ? box[2] : box[0] - 1;
        return Level.current.tileAt(x >> 4, (high ? box[1] : box[3] - 1) >> 4);
    }

    /** Takes an action with its animation (-1: the action's own); keep holds his velX. */
    public void performAction(int action, int anim, boolean keep) {
        dismount();
        handleEvent(action);
        if (anim >= 0) {
            setAnim(anim);
        }
        if (!keep) {
            velX = 0;
        }
    }

    public void showText(int slot, String text, byte style) {
        Hud.show(slot, text, style);
    }

    /** Puts an item into the bag; false when it holds more than 12. */
    public boolean carry(Item item) {
        // Refuses only at 13 or more, so a bag of 12 still takes a 13th item.
        if (Progress.bag.size() > 12) {
            return false;
        }
        Progress.bag.addElement(item);
        return true;
    }

    /** Uses a potion at once: heals 20 per level step; false at full health. */
    public boolean use(Item item) {
        if (stats[0] >= stats[1]) {
            return false;
        }
        // Level 2 heals 60, never above max health.
        stats[0] = Math.min(stats[1], stats[0] + 20 * (item.level + 1));
        return true;
    }

    /** Whether it hurt: not while he is invulnerable after a hit, or dead. */
    public boolean takeDamage(int n) {
        // Zero or negative damage, or damage while a respawn is pending, is ignored.
        if (invulnerable || GameState.respawnTimer >= 0 || n <= 0) {
            return false;
        }
        stats[0] -= n;
        invulnerable = true;
        hurtTimer = 30;
        velX = 0;
        // The hurt event comes first so that die() can replace it with event 7.
        handleEvent(5);
        if (stats[0] <= 0) {
            die();
        }
        return true;
    }

    /** The status effect in stats[37] (0 none). */
    public void setStatus(int status, boolean show) {
        stats[37] = status;
    }
}
