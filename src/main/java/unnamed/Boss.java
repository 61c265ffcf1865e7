/*
 * Per-frame behaviour for several enemy kinds that share one Actor subclass. think() picks one of
 * five update routines from the entry id of typeIndex, and each routine runs its own state machine
 * over the inherited state, anim, stats and flag bits. Each routine except updateFighter begins
 * with a block guarded by flag 0x40080000; updateFighter checks that flag after its setup block.
 * The block runs once, clears the flag, loads tuning values through getParam and fills stats
 * through applyStats and setTypeValue. Transitions go through applyState or handleEvent followed
 * by setAnim, and most fire when animator flag 4 is set or a timer reaches a limit taken from a
 * parameter. The fighter makes its choices through chooseNext and pickAttack, which read the
 * shared chance fields and stateTable, while the boss keeps its own timers and a transformed flag.
 */
package unnamed;

public final class Boss extends Actor
{
  /**
   * Static, so one flag pauses every instance at once: think() returns false while it is set,
   * after super.think() has already run.
   */
  public static boolean isPaused;
    /**
     * Thresholds compared against one 0–100 roll in pickAttack. Only the fighter loads chanceA to
     * chanceD and chanceF, while chanceE is also the second band of the patroller and jumper
     * rolls.
     */
    private short  chanceA, chanceB, chanceC;
    private short  chanceD, chanceE, chanceF;
    /**
     * retreatChance starts at 40, but the patroller, jumper and fighter setup blocks each
     * overwrite it from a parameter; the other chance fields stay 0 until loaded.
     */
    private short  attackChance, rangedChance, summonChance, retreatChance = 40, dashChance, dashHealth, leapChance;
    /**
     * Tick counts are compared with stateTimer after being multiplied by tickStep(), except
     * waitTicks, which updatePause compares with raw frames. A revives value of 0 makes the death
     * branch remove the actor instead of reviving it.
     */
    private short  walkSpeedTicks, runSpeedTicks, chaseTicks, idleTicks, waitTicks, revives;
    /**
     * attackIndex is set by pickAttack and picks the animation in setAttackAnim. currentAttack is
     * the range that selectAttack copies from attackA, attackB or attackC, and chooseNext tests it
     * with inRange.
     */
    private short  attackIndex, currentAttack, attackA, attackB, attackC, homeRange, visionRange;
    /**
     * Four-entry boxes filled by getBox or loadBox; isPastTarget compares only entries 0 and 2 of
     * each. target is loaded once from boxSet on the patroller's setup frame and kept after that.
     */
    public  short[] position = new short[4];
    public  short[] target = new short[4];

    /**
     * Countdown for state 12 of the patroller and jumper; while it is above zero, the state-12
     * branch returns early each frame.
     */
    private short  waitFrames;
    /**
     * Position recorded on the setup frame. Revival puts the actor back here, and the patroller's
     * state 2 turns toward homeX.
     */
    private int  homeX, homeY;
    /**
     * Guards rollFirstTime so the leap roll happens once per hurt sequence; updateHurt sets it
     * back to true when a hurt animation reaches animator flag 4.
     */
    private boolean firstRoll = true;
    /**
     * State passed to handleEvent on the hazard's setup frame; nothing in this class changes it
     * from 0.
     */
    private int startState = 0;
    /**
     * Set on an action frame of the first-form boss's state 5, and consumed at the top of the next
     * updateBoss call, which creates the minion.
     */
    private boolean summonPending = false;
    /**
     * False until the boss's first state-4 animation completes. Once true, updateBoss uses the
     * second set of animations, the second hold height and the moving attacks.
     */
    private boolean transformed = false;
    /**
     * statusTimer counts down frames before the player's status is cleared. patternTimer counts
     * the frames the boss holds in state 1 before rolling its next attack.
     */
    private int statusTimer, patternTimer;
    /**
     * Static, so shared by all instances. Only updateBehavior and updateDeath write these; other
     * methods declare locals with the same names that hide them.
     */
    private static int tileX, tileY;
    /**
     * Animation ids per state: row n lists the animations used for state n. Row 3 holds the three
     * attack animations indexed by attackIndex, row 4 the two death animations, and row 5 the hurt
     * chain read by updateHurt. Row 12 holds waiting animation 24, which chooseNext and updateWait
     * test. Rows 6 and 11 are empty, so reading element 0 of them would throw.
     */
    public static final int[][] stateTable = { { 4, 5 }, { 6 }, { 7 }, { 8, 9, 10 }, { 21, 23 }, { 0, 1, 2, 18, 20 }, new int[0], { 14 }, { 19 }, { 6 },
            { -1 }, new int[0], { 24 }, { 25 } };

    public final void reset()
    {
        // When attribute 8 is present, physics and animation are reset first and attribute bits
        // 0x1000001 are added to the existing ones.
        if (hasAttribute(8))
        {
            resetPhysics();
            resetAnimation();
            attributes |= 0x1000001;
        }
        // Every stats entry is zeroed before super.reset(), so values written by applyStats and
        // setTypeValue are gone afterwards.
        for (int t = 0; t < stats.length; t++)
        {
            stats[t] = 0;
        }
        super.reset();
    }

    /**
     * Forwards to the inherited handler and returns false whatever the parent returned. The update
     * routines call this override for transitions that set no animation.
     */
    public final boolean handleEvent(int n)
    {
        super.handleEvent(n);
        return false;
    }

    /**
     * The update runs only when super.think() returns true and isPaused is clear. An entry id
     * other than the five listed runs no routine but still clears needsThink and returns true.
     */
    public final boolean think()
    {
        if (!super.think())
            return false;
        if(isPaused)
          return false;
        switch (GameData.entryIds[typeIndex])
        {
            case 0x0062:
                updateJumper();
                break;

            case 0x0064:
                updateFighter();
                break;

            case 0x0321:
                updateBoss();
                break;

            case 0x0377:
                updateHazard();
                break;

            case 0x07dc:
                updatePatroller();
                break;
        }
        needsThink = false;
        return true;
    }

    /**
     * Rolls once and walks the thresholds in a fixed order, so each field is an upper bound on the
     * same roll; the first threshold the roll does not exceed wins. Code 3 also selects the
     * attack, codes 1, 2, 9, 0 and 6 are states for chooseNext, and -1 means no band matched.
     * Example: with chanceA 10, chanceB 25 and a roll of 20, attackIndex becomes 1, currentAttack
     * becomes attackB, and the result is 3. A threshold no larger than an earlier one can never be
     * reached.
     */
    private int pickAttack()
    {
        int pick = Util.random(0, 100);
        if (isAtMost(pick, chanceA))
        {
            attackIndex = 0;
            selectAttack(attackIndex);
            return 3;
        }
        if (isAtMost(pick, chanceB))
        {
            attackIndex = 1;
            selectAttack(attackIndex);
            return 3;
        }
        if (isAtMost(pick, chanceC))
        {
            attackIndex = 2;
            selectAttack(attackIndex);
            return 3;
        }
        if (isAtMost(pick, chanceD))
            return 1;
        if (isAtMost(pick, chanceE))
            return 2;
        if (isAtMost(pick, chanceF))
            return 9;
        if (isAtMost(pick, attackChance))
            return 0;
        if (isAtMost(pick, rangedChance))
            return 6;
        return -1;
    }

    /**
     * Passes newState to the parent's event handler first, bypassing this class's handleEvent
     * override. When force is true it then sets the animation for whatever state the parent left.
     * States without a case here, such as 5, 6 and 11, keep their current animation, and the
     * result is always true.
     */
    public final boolean applyState(int newState, boolean force)
    {
        super.handleEvent(newState);
        if (force)
        {
            switch (state)
            {
                case 0:
                    setAnim(stateTable[0][0]);
                    break;
                case 1:
                    setAnim(stateTable[1][0]);
                    break;
                case 2:
                    setAnim(stateTable[2][0]);
                    break;
                case 3:
                    setAttackAnim(attackIndex);
                    break;
                case 4:
                    setAnim(stateTable[4][0]);
                    break;
                case 7:
                    setAnim(stateTable[7][0]);
                    break;
                case 8:
                    setAnim(stateTable[8][0]);
                    break;
                case 9:
                    setAnim(stateTable[9][0]);
                    // Entering state 9 with force also reverses the horizontal velocity, so
                    // backing off moves opposite to the previous direction.
                    velX = -velX;
                    break;
                case 10:
                    // stateTable[10][0] is -1, so a forced state 10 passes -1 to setAnim.
                    setAnim(stateTable[10][0]);
                    break;
                case 12:
                    setAnim(stateTable[12][0]);
                    break;
                case 13:
                    setAnim(stateTable[13][0]);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Turns a pickAttack result into a forced state change. While the current animation is
     * stateTable[12][0], state is set to 12 directly, with no handleEvent call and no animation
     * change. Cases 2, 3 and 9 call chooseNext again when none of their conditions hold, so one
     * decision can take several rolls in a single frame. A result of -1, or a failed second roll
     * in case 3, leaves the state unchanged.
     */
    private void chooseNext()
    {
        if (anim == stateTable[12][0])
        {
            state = 12;
            return;
        }
        switch (pickAttack())
        {
            case 0:
            {
                // The fighter turns to face the player only when the player is within homeRange; a
                // farther player leaves the facing as it is.
                if (!isFacing(GameState.player) && inRange(homeRange, false))
                {
                    turnAround();
                }
                applyState(0, true);
                return;
            }
            case 1:
            {
                if (!isFacing(GameState.player) && inRange(homeRange, false))
                {
                    turnAround();
                }
                // A player within visionRange turns the walk result into backing off (state 9).
                if (inRange(visionRange, false))
                {
                    applyState(9, true);
                    return;
                }
                applyState(1, true);
                return;
            }
            case 2:
                if (!isFacing(GameState.player) && inRange(homeRange, false))
                {
                    turnAround();
                }
                if (inRange(visionRange, false))
                {
                    applyState(9, true);
                    return;
                }
                if (inRange(homeRange, false))
                {
                    applyState(2, true);
                    return;
                }
                // Outside homeRange, with chance retreatChance, the fighter turns away and walks
                // instead of running; otherwise the decision is rolled again.
                if (rollChance(retreatChance))
                {
                    turnAround();
                    applyState(1, true);
                    return;
                }
                chooseNext();
                return;
            case 3:
                if (inRange(currentAttack, true))
                {
                    // A second roll is made here. The strike starts only if this roll also returns
                    // 3, and then it uses the attackIndex and currentAttack from this second roll,
                    // while the range test above used those of the first. Any other result breaks
                    // out with no state change.
                    if (pickAttack() == 3)
                    {
                        applyState(3, true);
                        return;
                    }
                    break;
                }
                else
                {
                    chooseNext();
                    return;
                }
            // State 6 has no case in applyState's switch and none in updateBehavior, so this only
            // hands the state to the parent handler.
            case 6:
            {
                applyState(6, true);
                break;
            }
            // Result 9 backs off only when the player is within homeRange; outside it, the retreat
            // roll and re-roll apply as in case 2.
            case 9:
                if (inRange(homeRange, false))
                {
                    applyState(9, true);
                    return;
                }
                if (rollChance(retreatChance))
                {
                    turnAround();
                    applyState(1, true);
                    return;
                }
                chooseNext();
                return;
        }
    }

    /**
     * Maps the type parameter to stats[35]. Several types share a value (2 and 3 give 2, 9 and 10
     * give 10, 100 gives 1), and an unlisted type leaves stats[35] as it was, which is 0 after
     * reset.
     */
    private void setTypeValue(int type)
    {
        switch (type)
        {
            case 1:
                stats[35] = 1;
                break;
            case 2:
                stats[35] = 2;
                break;
            case 3:
                stats[35] = 2;
                break;
            case 4:
                stats[35] = 3;
                break;
            case 5:
                stats[35] = 4;
                break;
            case 6:
                stats[35] = 5;
                break;
            case 7:
                stats[35] = 6;
                break;
            case 8:
                stats[35] = 8;
                break;
            case 9:
                stats[35] = 10;
                break;
            case 10:
                stats[35] = 10;
                break;
            case 11:
                stats[35] = 12;
                break;
            case 12:
                stats[35] = 13;
                break;
            case 13:
                stats[35] = 20;
                break;
            case 14:
                stats[35] = 50;
                break;
            case 15:
                stats[35] = 100;
                break;
            case 100:
                stats[35] = 1;
                break;
        }
    }

    /**
     * True when the position box's entries 0 and 2 are both at or below the target's, or both at
     * or above them; equal entries count. It is false only when one box strictly spans the other
     * on both sides. Example: position {10,_,30,_} against target {12,_,40,_} gives 10≤12 and
     * 30≤40, so true, while position {5,_,50,_} against the same target gives false.
     */
    public final boolean isPastTarget()
    {
        if ((position[0] <= target[0] && position[2] <= target[2]) || (position[0] >= target[0] && position[2] >= target[2]))
            return true;
        return false;
    }

    /**
     * Patroller routine. After the one-time setup it handles a pending hit, contact damage,
     * leaving the level and running out of health, then clamps velX near the horizontal bounds and
     * pushes against blocking bodies. Then the state machine runs: 0 idles and rolls, 2 moves and
     * rolls, 4 dies or revives, 5 recovers from a hit, 12 waits and 13 returns to idle.
     */
    public final void updatePatroller()
    {
        // first frame: load the behaviour parameters
        if (hasFlag(0x40080000))
        {
            clearFlag(0x40080000);
            // Parameters 22 to 29 feed this routine; the jumper reads the same fields from indices
            // shifted by one, and the fighter from a wider block.
            short type = getParam(0x4000 | 15);
            setType(type);
            setTypeValue(type);
            applyStats(type);
            rangedChance = getParam(0x4000 | 26);
            chanceE = getParam(0x4000 | 25);
            attackChance = getParam(0x4000 | 24);
            retreatChance = getParam(0x4000 | 28);
            chaseTicks = getParam(0x4000 | 23);
            idleTicks = getParam(0x4000 | 22);
            walkSpeed = getParam(0x4000 | 29);
            revives = getParam(0x4000 | 27);
            // target is filled once here, so isPastTarget later compares the moving box against
            // the box held at setup.
            Actor.loadBox(boxSet, target);
            waitFrames = 0;
            homeX = posX;
            homeY = posY;
            // Animation 5 at setup starts the actor in waiting state 12, and any other animation
            // starts it idle. The setup frame returns before any movement or damage.
            if (anim == 5)
            {
                state = 12;
            }
            else
            {
                state = 0;
            }
            return;
        }
        // With flag 0x40100000 set, the actor faces the player, and animator flag 4 is cleared and
        // flag 8 set. It then enters state 5 with animation 0, and the state-5 branch waits for
        // that animation.
        if (hasFlag(0x40100000))
        {
            if (!isFacing(GameState.player))
            {
                turnAround();
            }
            clearFlag(0x40100000);
            animator.clear(4);
            animator.set(8);
            applyState(5, false);
            setAnim(0);
        }
        // Contact damage is tried only when the animation is not 0, 4 or 5, the player's stats[37]
        // is 0 and Combat.playerHit is clear. The && chain short-circuits, so takeDamage runs only
        // after the body overlap passes, and playerHit is set only when takeDamage returns true.
        if (anim != 0 && anim != 4 && anim != 5 && GameState.player.stats[37] == 0 && !Combat.playerHit && bodyHits(GameState.player) && GameState.player.takeDamage(stats[4]))
        {
            GameState.player.setAnim(0);
            Combat.playerHit = true;
        }
        // Entry 3 of box 1 at or past height − 1, or below 1, starts the death state with
        // animation 4, unless the actor is already dying.
        getBox(1, Actor.tmpBox);
        if (Actor.tmpBox[3] >= Level.current.height - 1 || Actor.tmpBox[3] < 1)
        {
            if (state != 4)
            {
                applyState(4, false);
                setAnim(4);
            }
        }
        if (stats[0] <= 0 && state != 4)
        {
            applyState(4, false);
            setAnim(4);
        }

        // posX is fixed point with 8 fraction bits, so >> 8 gives pixels and / 16 gives the tile
        // column. Example: posX 12288 is 48 pixels, tile 3; 3 − 4 < 0, so velX is forced to 2560,
        // which is 10 pixels in the same fixed point.
        int tileX = (posX >> 8) / 16;
        int tileY = (posY >> 8) / 16;
        if (tileX - 4 < 0)
            velX = 2560;
        // Within four tiles of Bounds.cols the velocity is forced leftward with the same
        // magnitude.
        if (tileX + 4 > Bounds.cols)
        {
            velX = -2560;
        }
        setFlag(0x40400000);
        getBox(1, Actor.tmpBox);
        // moveStep is the step for the current velX. Entries 0 and 2 of tmpBox are shifted by that
        // step in pixels, and blockBodies then adjusts velX for each overlapping body.
        moveStep = stepOf(velX);
        if (moveStep != 0)
        {
            Actor.tmpBox[0] += stepOf(moveStep) >> 8;
            Actor.tmpBox[2] += stepOf(moveStep) >> 8;
        }
        blockBodies();

        switch (state)
        {
            case 0:
                stateTimer += tickStep();
                getBox(1, position);
                // Once the box reaches either side of the target box, the patroller switches to
                // state 2 with animation 3 and skips the timer that frame.
                if (isPastTarget())
                {
                    applyState(2, false);
                    setAnim(3);
                    return;
                }
                // The idle limit is idleTicks in tickStep units. A 0–99 roll falls into cumulative
                // bands: below attackChance stays idle with animation 1, below chanceE moves with
                // animation 2, and below rangedChance moves with animation 3. Either move has a
                // retreatChance chance to turn around. Example: thresholds 30, 60, 90 with a roll
                // of 45 give state 2 with animation 2. A roll at or above rangedChance applies
                // nothing.
                if (stateTimer >= idleTicks * tickStep())
                {
                    int pick;
                    if ((pick = Util.random(0, 99)) < attackChance)
                    {
                        applyState(0, false);
                        setAnim(1);
                    }
                    else if (pick < chanceE)
                    {
                        applyState(2, false);
                        setAnim(2);
                        if (Util.chance(retreatChance))
                            turnAround();
                    }
                    else if (pick < rangedChance)
                    {
                        applyState(2, false);
                        setAnim(3);
                        if (Util.chance(retreatChance))
                            turnAround();
                    }
                    return;
                }
                break;

            case 2:
                stateTimer += tickStep();
                getBox(1, position);
                // Past the target box the animation switches to 2, and the actor turns when it is
                // heading farther from homeX, so it walks back toward home; the timer roll is
                // skipped that frame.
                if (isPastTarget())
                {
                    if (anim != 2)
                        setAnim(2);
                    if (posX > homeX && velX > 0)
                        turnAround();
                    else if (posX < homeX && velX < 0)
                        turnAround();
                    break;
                }
                // The chase limit uses chaseTicks, and here the first band only changes the
                // animation to 1, staying in state 2.
                if (stateTimer >= chaseTicks * tickStep())
                {
                    int pick;
                    if ((pick = Util.random(0, 99)) < attackChance)
                    {
                        setAnim(1);
                    }
                    else if (pick < chanceE)
                    {
                        applyState(2, false);
                        setAnim(2);
                        if (Util.chance(retreatChance))
                            turnAround();
                    }
                    else if (pick < rangedChance)
                    {
                        applyState(2, false);
                        setAnim(3);
                        if (Util.chance(retreatChance))
                            turnAround();
                    }
                    return;
                }
                break;

            case 4:
                if (animator != null && animator.isSet(4))
                {
                    // The first finished death animation moves to animation 5 and sets the
                    // removal-related flag. A later finish either removes the actor (revives 0)
                    // or revives it.
                    if (anim == 4)
                    {
                        setAnim(5);
                        setFlag(0x40200000);
                        return;
                    }
                    if (revives == 0)
                    {
                        remove(false);
                        return;
                    }
                    // On revival the actor waits 200 frames in state 12 with animation 5, flag
                    // 0x80000008 is cleared, health is set back to stats[1], and the position
                    // returns home.
                    waitFrames = 200;
                    applyState(12, false);
                    setAnim(5);
                    clearFlag(0x80000008);
                    stats[0] = stats[1];
                    posX = homeX;
                    posY = homeY;
                    return;
                }
                break;
            case 5:
                if (animator.isSet(4))
                {
                    // tileX and tileY here are this method's locals, not the static fields; tile
                    // 13 sends the actor into the death state instead of back to idle.
                    if (Level.current.tileAt(tileX, tileY) == 13)
                    {
                        if (state != 4)
                        {
                            applyState(4, false);
                            setAnim(4);
                            break;
                        }
                        else
                        {
                            break;
                        }
                    }
                    // Otherwise, with no health left the hurt ends in death, and with health left
                    // the actor returns to idle with animation 1.
                    if (stats[0] <= 0)
                    {
                        applyState(4, false);
                        setAnim(4);
                        return;
                    }
                    applyState(0, false);
                    setAnim(1);
                }
                break;

            case 12:
                // While waitFrames is above zero nothing else in state 12 runs, including the
                // invulnerable reset and the flag set below.
                if (waitFrames > 0)
                {
                    waitFrames--;
                    return;
                }
                invulnerable = false;
                if (animator.isSet(0x80000002))
                {
                    applyState(0, false);
                    setAnim(1);
                }
                if (animator != null && animator.isSet(4))
                {
                    GameState.player.getBox(1, Actor.tmpBox);
                    Actor.loadBox(boxSet, Actor.tmpBox2);
                    // && binds tighter than ||, so flag 0x80000004 alone moves the actor to state
                    // 13. Without that flag, animation 5 must be showing and the player's box must
                    // overlap the one loaded from boxSet.
                    if (anim == 5 && Collision.overlaps(Actor.tmpBox, Actor.tmpBox2) || hasFlag(0x80000004))
                    {
                        applyState(13, false);
                        setAnim(6);
                    }
                }
                // Flag 0x80000008 is set again on every frame after the wait ends.
                setFlag(0x80000008);
                return;
            case 13:
                // State 13 waits for animator flag 4 and then returns to idle with animation 1.
                if (animator == null || !animator.isSet(4))
                {
                    break;
                }
                applyState(0, false);
                setAnim(1);
        }
    }

    /**
     * Jumper routine, built like updatePatroller but with movement applied here. It also checks
     * for tile 13 at and around the actor's tile and checks neighbouring tiles for support. State
     * 6 covers jumping and falling, and its animations form two sequences: 7, 8, 9 and 10, 11, 12.
     */
    public final void updateJumper()
    {
        // first frame: load the behaviour parameters
        if (hasFlag(0x40080000))
        {
            clearFlag(0x40080000);
            // initBase runs before the parameters are read; updatePatroller does not call it.
            initBase();
            short type = getParam(0x4000 | 15);
            setType(type);
            setTypeValue(type);
            applyStats(type);
            chanceE = getParam(0x4000 | 26);
            attackChance = getParam(0x4000 | 25);
            rangedChance = getParam(0x4000 | 27);
            retreatChance = getParam(0x4000 | 29);
            chaseTicks = getParam(0x4000 | 24);
            idleTicks = getParam(0x4000 | 23);
            walkSpeed = getParam(0x4000 | 30);
            revives = getParam(0x4000 | 28);
            waitFrames = 0;
            homeX = posX;
            homeY = posY;
            if (anim == 14)
            {
                state = 12;
            }
            else
            {
                state = 0;
            }
            return;
        }
        // Movement is applied before the hit and state logic unless flag 0x80000080 is set, so
        // velocity changes made later in this frame move the actor from the next frame on.
        if (!hasFlag(0x80000080))
        {
            applyMove();
        }
        if (hasFlag(0x40100000))
        {
            if (!isFacing(GameState.player))
            {
                turnAround();
            }
            clearFlag(0x40100000);
            animator.clear(4);
            animator.set(8);
            // Unlike updatePatroller, the hit goes through handleEvent(5) without setting an
            // animation.
            handleEvent(5);
        }
        // Contact damage is skipped in animations 0 to 3, 13 and 14, with the same short-circuit
        // order as in updatePatroller.
        if (anim != 0 && anim != 1 && anim != 2 && anim != 3 && anim != 13 && anim != 14 && GameState.player.stats[37] == 0 && !Combat.playerHit && bodyHits(GameState.player) && GameState.player.takeDamage(stats[4]))
        {
            GameState.player.setAnim(0);
            Combat.playerHit = true;
        }
        if (stats[0] <= 0 && state != 4)
        {
            applyState(4, false);
            setAnim(13);
        }
        getBox(1, Actor.tmpBox);
        if (Actor.tmpBox[3] >= Level.current.height - 1 || Actor.tmpBox[3] < 1)
        {
            if (state != 4)
            {
                applyState(4, false);
                setAnim(13);
            }
        }

        // The +1 moves the sample point one pixel down before dividing, so the last pixel row of a
        // tile samples the next row. Example: posY >> 8 = 31 gives (31 + 1) / 16 = 2.
        int tileX = ((posX >> 8) + 0) / 16;
        int tileY = ((posY >> 8) + 1) / 16;
        // && binds tighter than ||, so tile 13 at or one row below the actor counts only when
        // tileY is inside Bounds.rows, while tile 13 one row above counts regardless.
        if ((tileY < Bounds.rows && (Level.current.tileAt(tileX, tileY) == 13 || Level.current.tileAt(tileX, tileY + 1) == 13)
                || Level.current.tileAt(tileX, tileY - 1) == 13) && state != 4)
        {
            applyState(4, false);
            setAnim(13);
        }

        // supported is true when any checked neighbour is one of the support tiles (10 or 17 at
        // the actor's own tile; 12, 8 or 9 beside or below it). When none is found, the actor
        // starts falling in state 6 with velY 2560.
        boolean supported = false;
        if (!(Level.current.tileAt(tileX, tileY) == 10 || Level.current.tileAt(tileX, tileY) == 17))
        {
            if (!(Level.current.tileAt(tileX + 1, tileY + 1) == 12 || Level.current.tileAt(tileX + 1, tileY + 1) == 8 || Level.current.tileAt(tileX + 1, tileY + 1) == 9))
            {
                if (!(Level.current.tileAt(tileX - 1, tileY + 1) == 12 || Level.current.tileAt(tileX - 1, tileY + 1) == 8 || Level.current.tileAt(tileX - 1, tileY + 1) == 9))
                {
                    if (!(Level.current.tileAt(tileX + 1, tileY) == 12 || Level.current.tileAt(tileX + 1, tileY) == 8 || Level.current.tileAt(tileX + 1, tileY) == 9))
                    {
                        if (!(Level.current.tileAt(tileX - 1, tileY) == 12 || Level.current.tileAt(tileX - 1, tileY) == 8 || Level.current.tileAt(tileX - 1, tileY) == 9))
                        {
                            // Falling begins only on the first unsupported frame outside states 4
                            // and 6; velY is set once here, not on later frames.
                            if (state != 6)
                            {
                                if (state != 4)
                                {
                                    velY = 2560;
                                    applyState(6, false);
                                    setAnim(8);
                                }
                            }
                        }
                        else
                        {
                            supported = true;
                        }
                    }
                    else
                    {
                        supported = true;
                    }
                }
                else
                {
                    supported = true;
                }
            }
            else
            {
                supported = true;
            }
        }
        else
        {
            supported = true;
        }

        // The same edge clamp as in updatePatroller, applied after the support check.
        if (tileX - 4 < 0)
            velX = 2560;
        if (tileX + 4 > Bounds.cols)
        {
            velX = -2560;
        }

        switch (state)
        {
            case 0:
                stateTimer += tickStep();
                // Idle rolls use the same cumulative bands as the patroller, but the last band
                // jumps, into state 6 with animation 7.
                if (stateTimer >= idleTicks * tickStep())
                {
                    int pick;
                    if ((pick = Util.random(0, 99)) < attackChance)
                    {
                        applyState(0, false);
                        setAnim(4);
                    }
                    else if (pick < chanceE)
                    {
                        applyState(2, false);
                        setAnim(5);
                        if (Util.chance(retreatChance))
                            turnAround();
                    }
                    else if (pick < rangedChance)
                    {
                        applyState(6, false);
                        setAnim(7);
                    }
                    return;
                }
                break;

            case 2:
                stateTimer += tickStep();
                // Flag 0x80000001 selects the side to test: clear tests columns tileX+1 and
                // tileX+2, set tests tileX−1 and tileX−2. The jumper turns when neither tested
                // column holds tile 10 or 17 and none of the four side and lower-side neighbours
                // holds 12, 8 or 9. Example: flag clear, tiles 0 at tileX+1 and tileX+2, and no
                // 12, 8 or 9 nearby, so it turns.
                if ((hasFlag(0x80000001) || Level.current.tileAt(tileX + 1, tileY) != 10 && Level.current.tileAt(tileX + 1, tileY) != 17
                        && Level.current.tileAt(tileX + 2, tileY) != 10 && Level.current.tileAt(tileX + 2, tileY) != 17)
                        && (!hasFlag(0x80000001) || Level.current.tileAt(tileX - 1, tileY) != 10 && Level.current.tileAt(tileX - 1, tileY) != 17
                        && Level.current.tileAt(tileX - 2, tileY) != 10 && Level.current.tileAt(tileX - 2, tileY) != 17)
                        && (Level.current.tileAt(tileX + 1, tileY + 1) != 12 && Level.current.tileAt(tileX + 1, tileY + 1) != 8 && Level.current.tileAt(tileX + 1, tileY + 1) != 9
                        && Level.current.tileAt(tileX - 1, tileY + 1) != 12 && Level.current.tileAt(tileX - 1, tileY + 1) != 8 && Level.current.tileAt(tileX - 1, tileY + 1) != 9
                        && Level.current.tileAt(tileX + 1, tileY) != 12 && Level.current.tileAt(tileX + 1, tileY) != 8 && Level.current.tileAt(tileX + 1, tileY) != 9
                        && Level.current.tileAt(tileX - 1, tileY) != 12 && Level.current.tileAt(tileX - 1, tileY) != 8 && Level.current.tileAt(tileX - 1, tileY) != 9))
                {
                    turnAround();
                }
                // Animation 6 comes from the timer roll below; until it reaches animator flag 4,
                // the method returns before the timer check.
                if (anim == 6)
                {
                    if (animator.isSet(4))
                    {
                        applyState(0, false);
                        setAnim(4);
                    }
                    return;
                }
                // At the chase limit the first band plays animation 6 in state 2, the second moves
                // again with animation 5, and the third jumps with animation 10.
                if (stateTimer >= chaseTicks * tickStep())
                {
                    int pick;
                    if ((pick = Util.random(0, 99)) < attackChance)
                    {
                        setAnim(6);
                    }
                    else if (pick < chanceE)
                    {
                        applyState(2, false);
                        setAnim(5);
                        if (Util.chance(retreatChance))
                            turnAround();
                    }
                    else if (pick < rangedChance)
                    {
                        applyState(6, false);
                        setAnim(10);
                    }
                    return;
                }
                break;

            case 4:
                if (animator != null && animator.isSet(4))
                {
                    // The first finish of death animation 13 switches to 14, clears 0x80000008 and
                    // sets 0x40200000; the next finish removes or revives.
                    if (anim == 13)
                    {
                        setAnim(14);
                        clearFlag(0x80000008);
                        setFlag(0x40200000);
                        break;
                    }
                    if (revives == 0)
                    {
                        remove(false);
                        break;
                    }
                    // The revive here waits 100 frames, against 200 in updatePatroller.
                    waitFrames = 100;
                    applyState(12, false);
                    setAnim(14);
                    clearFlag(0x80000008);
                    stats[0] = stats[1];
                    posX = homeX;
                    posY = homeY;
                    return;
                }
                break;
            case 5:
                if (animator.isSet(4))
                {
                    if (tileY < Bounds.rows && (Level.current.tileAt(tileX, tileY) == 13 || Level.current.tileAt(tileX, tileY + 1) == 13) || Level.current.tileAt(tileX, tileY - 1) == 13)
                    {
                        if (state != 4)
                        {
                            applyState(4, false);
                            setAnim(13);
                            break;
                        }
                        else
                        {
                            break;
                        }
                    }
                    if (stats[0] <= 0)
                    {
                        applyState(4, false);
                        setAnim(13);
                        break;
                    }
                    // A hit during a jump (animations 7 to 12) clears any new hit flag and resumes
                    // falling in state 6 with animation 8, instead of landing in idle.
                    if (anim >= 7 && anim <= 12)
                    {
                        clearFlag(0x40100000);
                        handleEvent(6);
                        setAnim(8);
                        break;
                    }
                    applyState(0, false);
                    setAnim(4);
                }
                break;

            case 6:
                boolean noStop = false, jumpState = false;
                boolean sleepState = false, ceilingHit = false;
                boolean slipping = false, leftWall = false, rightWall = false;
                // While moving up, tile 10 two rows above stops the upward speed at 0.
                if (velY <= 0 && Level.current.tileAt(tileX, tileY - 2) == 10)
                {
                    velY = 0;
                }
                if (velY >= 0)
                {
                    setFlag(0x40400000);
                }
                // When animation 7 finishes, a supported jumper rolls again; otherwise it switches
                // to falling animation 8.
                if (anim == 7)
                {
                    if (animator.isSet(4))
                    {
                        if (supported)
                        {
                            int pick;
                            if ((pick = Util.random(0, 99)) < attackChance)
                            {
                                applyState(0, false);
                                setAnim(4);
                            }
                            else if (pick < chanceE)
                            {
                                applyState(2, false);
                                setAnim(5);
                                if (Util.chance(retreatChance))
                                    turnAround();
                            }
                            else if (pick < rangedChance)
                            {
                                applyState(6, false);
                                setAnim(7);
                            }
                            return;
                        }
                        setAnim(8);
                    }
                }
                // Animation 8 falls until supported, then lands with 9. While unsupported, a side
                // tile pushes velX away by 256 each frame. The checks run in order: 10 or 17 on
                // the right, then on the left, then 12, 8 or 9 on the right, then on the left;
                // only the first match applies.
                if (anim == 8)
                {
                    if (velY >= 0)
                    {
                        animator.clear(8);
                    }
                    if (supported)
                    {
                        setAnim(9);
                    }
                    else
                    {
                        if ((Level.current.tileAt(tileX + 1, tileY) == 10 || Level.current.tileAt(tileX + 1, tileY) == 17))
                        {
                            velX -= 256;
                        }
                        else if ((Level.current.tileAt(tileX - 1, tileY) == 10 || Level.current.tileAt(tileX - 1, tileY) == 17))
                        {
                            velX += 256;
                        }
                        else if ((Level.current.tileAt(tileX + 1, tileY) == 12 || Level.current.tileAt(tileX + 1, tileY) == 8 || Level.current.tileAt(tileX + 1, tileY) == 9))
                        {
                            velX -= 256;
                        }
                        else if ((Level.current.tileAt(tileX - 1, tileY) == 12 || Level.current.tileAt(tileX - 1, tileY) == 8 || Level.current.tileAt(tileX - 1, tileY) == 9))
                        {
                            velX += 256;
                        }
                    }
                }
                // Landing animation 9 rolls again when it finishes, with the same bands as idle.
                if (anim == 9)
                {
                    if (animator.isSet(4))
                    {
                        int pick;
                        if ((pick = Util.random(0, 99)) < attackChance)
                        {
                            applyState(0, false);
                            setAnim(4);
                        }
                        else if (pick < chanceE)
                        {
                            applyState(2, false);
                            setAnim(5);
                            if (Util.chance(retreatChance))
                                turnAround();
                        }
                        else if (pick < rangedChance)
                        {
                            applyState(6, false);
                            setAnim(7);
                        }
                        return;
                    }
                }

                // Second sequence: when animation 10 finishes, a supported jumper rolls again, and
                // its third band repeats 10. Otherwise animation 11 falls until support gives 12,
                // and the finish of 12 rolls again.
                if (anim == 10)
                {
                    if (animator.isSet(4))
                    {
                        if (supported)
                        {
                            int pick;
                            if ((pick = Util.random(0, 99)) < attackChance)
                            {
                                applyState(0, false);
                                setAnim(4);
                            }
                            else if (pick < chanceE)
                            {
                                applyState(2, false);
                                setAnim(5);
                                if (Util.chance(retreatChance))
                                    turnAround();
                            }
                            else if (pick < rangedChance)
                            {
                                applyState(6, false);
                                setAnim(10);
                            }
                            return;
                        }
                        setAnim(11);
                        return;
                    }
                }
                if (anim == 11)
                {
                    if (velY >= 0)
                    {
                        animator.clear(8);
                    }
                    if (supported)
                    {
                        setAnim(12);
                        return;
                    }
                }
                if (anim == 12 && animator.isSet(4))
                {
                    int pick;
                    if ((pick = Util.random(0, 99)) < attackChance)
                    {
                        applyState(0, false);
                        setAnim(4);
                    }
                    else if (pick < chanceE)
                    {
                        applyState(2, false);
                        setAnim(5);
                        if (Util.chance(retreatChance))
                            turnAround();
                    }
                    else if (pick < rangedChance)
                    {
                        applyState(6, false);
                        setAnim(10);
                    }
                    return;
                }
                break;
            case 12:
                // Unlike updatePatroller, this flag is cleared on entry and set again on exit every
                // frame of state 12.
                if (hasFlag(0x80000008))
                {
                    clearFlag(0x80000008);
                }
                if (waitFrames > 0)
                {
                    waitFrames--;
                    return;
                }
                invulnerable = false;
                if (animator.isSet(0x80000002))
                {
                    applyState(0, false);
                    setAnim(4);
                }
                if (animator != null && animator.isSet(4))
                {
                    GameState.player.getBox(1, Actor.tmpBox);
                    Actor.loadBox(boxSet, Actor.tmpBox2);
                    // Same precedence as in updatePatroller: flag 0x80000004 alone moves the actor
                    // to state 13 with animation 15.
                    if (anim == 14 && Collision.overlaps(Actor.tmpBox, Actor.tmpBox2) || hasFlag(0x80000004))
                    {
                        applyState(13, false);
                        setAnim(15);
                    }
                }
                setFlag(0x80000008);
                return;
            case 13:
                if (animator == null || !animator.isSet(4))
                {
                    break;
                }
                applyState(0, false);
                setAnim(4);
        }
    }

    /**
     * Fighter routine. The setup frame reads parameters 15 and 24 to 48 and calls chooseNext, so
     * the first state comes from the same roll used later. After that, each frame handles a
     * pending hit first, then the state routine, then movement, so a hit's state change is acted
     * on in the same frame.
     */
    public final void updateFighter()
    {
        // first frame: load the behaviour parameters
        if (hasFlag(0x40080000))
        {
            clearFlag(0x40080000);
            initBase();
            short type = getParam(0x4000 | 15);
            // stats[40] keeps the type parameter itself, apart from stats[35], which setTypeValue
            // fills.
            stats[40] = getParam(0x4000 | 15);
            setType(type);
            setTypeValue(type);
            applyStats(type);

            chanceA = getParam(0x4000 | 24);
            chanceB = getParam(0x4000 | 25);
            chanceC = getParam(0x4000 | 26);
            chanceD = getParam(0x4000 | 27);
            chanceE = getParam(0x4000 | 28);
            chanceF = getParam(0x4000 | 29);
            attackChance = getParam(0x4000 | 30);
            rangedChance = getParam(0x4000 | 31);
            waitTicks = getParam(0x4000 | 32);
            leapChance = getParam(0x4000 | 33);
            summonChance = getParam(0x4000 | 34);
            dashChance = getParam(0x4000 | 35);
            retreatChance = getParam(0x4000 | 36);
            dashHealth = getParam(0x4000 | 37);
            walkSpeedTicks = getParam(0x4000 | 38);
            runSpeedTicks = getParam(0x4000 | 39);
            chaseTicks = getParam(0x4000 | 40);
            idleTicks = getParam(0x4000 | 41);
            homeRange = getParam(0x4000 | 42);
            attackA = getParam(0x4000 | 43);
            attackB = getParam(0x4000 | 44);
            attackC = getParam(0x4000 | 45);
            visionRange = getParam(0x4000 | 46);
            // Parameter 48 becomes the first drop entry, and parameter 47 becomes the kill counter
            // index that updateDeath increments.
            dropItems[0] = getParam(0x4000 | 48);
            killCounterId = getParam(0x4000 | 47);
            chooseNext();
            return;
        }
        handleHit();
        updateBehavior();
        if (!hasFlag(0x80000080))
        {
            applyMove();
        }
    }

    /**
     * Forces death when box 1 leaves the level vertically or the actor's own tile is 13, then
     * dispatches on state. It writes the static tileX and tileY, so these hold the values from the
     * last call here or in updateDeath on any instance. States 6 and 10, and any state not listed,
     * get no per-frame routine here.
     */
    private void updateBehavior()
    {
        getBox(1, Actor.tmpBox);
        if ((Actor.tmpBox[3] >= Level.current.height - 1 || Actor.tmpBox[3] < 1) && state != 4)
        {
            applyState(4, true);
        }
        tileX = ((posX >> 8) + 0) / 16;
        tileY = ((posY >> 8) + 0) / 16;
        if (tileY < Bounds.rows && Level.current.tileAt(tileX, tileY) == 13 && state != 4)
        {
            applyState(4, true);
        }
        switch (state)
        {
            case 0:
                updateIdle();
                return;
            case 1:
                updateWalk();
                return;
            case 2:
                updateRun();
                return;
            case 3:
                updateStrike();
                return;
            case 4:
                updateDeath();
                return;
            case 5:
                updateHurt();
                return;
            case 7:
                updateStagger();
                return;
            case 8:
                updatePause();
                return;
            case 9:
                updateBackOff();
                return;
            case 11:
                updateEscape();
                return;
            case 12:
                updateWait();
                return;
            case 13:
                updateRecover();
                break;
            default:
                break;
        }
    }

    /**
     * State 13 ends when animator flag 4 is set: the fighter turns toward its target and is forced
     * back to idle.
     */
    private void updateRecover()
    {
        if (animator != null && animator.isSet(4))
        {
            faceTarget();
            applyState(0, true);
        }
    }

    /**
     * Animation 24 is stateTable[12][0]. Animator flag 0x80000002 forces idle. Separately, on flag
     * 4 with the player's box overlapping the boxSet box, the fighter moves to state 13. Both
     * checks can run in one frame, and the later one wins.
     */
    private void updateWait()
    {
        if (animator.isSet(0x80000002))
        {
            applyState(0, true);
        }
        if (animator != null && animator.isSet(4))
        {
            GameState.player.getBox(1, Actor.tmpBox);
            Actor.loadBox(boxSet, Actor.tmpBox2);
            if (anim == 24 && Collision.overlaps(Actor.tmpBox, Actor.tmpBox2))
            {
                applyState(13, true);
            }
        }
    }

    /**
     * Death uses two animations from stateTable[4], 21 and then 23. While the actor's tile and the
     * tile below are both 0, it falls, adding half of gravity to velY each frame; gravity 200, for
     * example, adds 100. When 21 finishes it becomes 23, flag 0x40200000 is set and the kill is
     * counted, and when any other animation finishes the actor is removed.
     */
    private void updateDeath()
    {
        tileX = ((posX >> 8) + 0) / 16;
        tileY = ((posY >> 8) + 1) / 16;
        // fall while there is no floor below
        if (tileY < Bounds.rows && Level.current.tileAt(tileX, tileY) == 0 && Level.current.tileAt(tileX, tileY + 1) == 0)
        {
            velY += gravity >> 1;
            posY += velY;
        }
        if (animator != null && animator.isSet(4))
        {
            if (anim == stateTable[4][0])
            {
                setAnim(stateTable[4][1]);
                setFlag(0x40200000);
                // Only positive ids increment, so index 0 is never counted.
                if (killCounterId > 0)
                {
                    Records.killCounts[killCounterId]++;
                }
                // A positive type parameter clears Stage.bossActive.
                if (getParam(0x4000 | 15) > 0)
                {
                    Stage.bossActive = false;
                    return;
                }
            }
            else
            {
                remove(false);
            }
        }
    }

    /**
     * Idle turns toward the player within homeRange, and once stateTimer reaches idleTicks ×
     * tickStep() it hands the next choice to chooseNext.
     */
    private void updateIdle()
    {
        stateTimer += tickStep();
        if (!isFacing(GameState.player) && inRange(homeRange, false))
        {
            turnAround();
        }
        if (stateTimer >= idleTicks * tickStep())
        {
            chooseNext();
        }
    }

    private void updateWalk()
    {
        stateTimer += tickStep();
        // Turns around when canMoveForward returns false, that is when the way ahead is blocked.
        if (!canMoveForward())
        {
            turnAround();
        }
        // Walking lasts walkSpeedTicks in tickStep units before the next choice.
        if (stateTimer >= walkSpeedTicks * tickStep())
        {
            chooseNext();
        }
    }

    /**
     * Running uses the same turn-when-blocked rule as walking, with chaseTicks as its limit.
     */
    private void updateRun()
    {
        stateTimer += tickStep();
        if (!canMoveForward())
        {
            turnAround();
        }
        if (stateTimer >= chaseTicks * tickStep())
        {
            chooseNext();
        }
    }

    private void updateBackOff()
    {
        stateTimer += tickStep();
        // Backing off also ends once canRetreat returns false, which happens when ledges block and
        // the actor is at one.
        if (stateTimer >= runSpeedTicks * tickStep() || !canRetreat())
        {
            chooseNext();
        }
    }

    /**
     * On animator flag 4 chooseNext runs, but the rest still executes this frame. When parameter
     * 50 is not negative and frame 11 is an action frame, a projectile of type parameter 50 spawns
     * at entries 0 and 1 of box 2, facing left when getDir() is −1. On other frames, or with a
     * negative parameter, the fighter keeps facing its target; on frame 11 without an action frame
     * nothing happens.
     */
    private void updateStrike()
    {
        if (animator.isSet(4))
        {
            chooseNext();
        }
        if (getParam(0x4000 | 50) >= 0 && getFrame() == 11)
        {
            if (isActionFrame())
            {
                getBox(2, Actor.tmpBox);
                Actor projectile;
                if ((projectile = Actor.spawn(getParam(0x4000 | 50), Actor.tmpBox[0] << 8, Actor.tmpBox[1] << 8, getDir() == -1)) != null)
                {
                    // The projectile gets a copy of all stats, including this fighter's stats[4],
                    // and then its stats[6] and stats[0] are zeroed.
                    System.arraycopy(this.stats, 0, projectile.stats, 0, this.stats.length);
                    projectile.stats[6] = 0;
                    projectile.stats[0] = 0;
                }
                return;
            }
        }
        else
        {
            faceTarget();
        }
    }

    /**
     * Hurt animations come from stateTable[5] = {0, 1, 2, 18, 20}. In animation 0 or 1, the first
     * call rolls leapChance through rollFirstTime, and a success turns the hurt into a forced
     * strike (state 3) with the current attackIndex. Otherwise the method waits for animator flag
     * 4, resets firstRoll and advances: 0 or 1 back to idle, 2 to 20, 20 to 18, and 18 to escape,
     * pause or idle.
     */
    private void updateHurt()
    {
        // The || short-circuits, so rollFirstTime is reached only while animation 0 or 1 is
        // showing.
        if (anim != stateTable[5][0] && anim != stateTable[5][1] || !rollFirstTime())
        {
            if (animator.isSet(4))
            {
                firstRoll = true;
                if (anim == stateTable[5][0] || anim == stateTable[5][1])
                {
                    applyState(0, true);
                    animator.clear(8);
                    return;
                }
                if (anim == stateTable[5][2])
                {
                    setAnim(stateTable[5][4]);
                    return;
                }
                if (anim == stateTable[5][4])
                {
                    setAnim(stateTable[5][3]);
                    return;
                }
                if (anim == stateTable[5][3])
                {
                    // rollChance runs before the health test, so the roll is spent even when
                    // health is above dashHealth. Example: with dashHealth 100 and health 150 the
                    // fighter never escapes, and the summon roll follows.
                    if (rollChance(dashChance) && stats[0] <= dashHealth)
                    {
                        applyState(11, true);
                        return;
                    }
                    if (rollChance(summonChance))
                    {
                        applyState(8, true);
                        return;
                    }
                    applyState(0, true);
                }
            }
            return;
        }
        applyState(3, true);
    }

    /**
     * Stagger ends with a fresh choice once animator flag 4 is set.
     */
    private void updateStagger()
    {
        if (animator.isSet(4))
        {
            chooseNext();
        }
    }

    private void updatePause()
    {
        // This timer counts raw frames, not tickStep units; waitTicks is loaded from parameter 32
        // on the first frame.
        stateTimer++;
        if (stateTimer >= waitTicks)
        {
            chooseNext();
        }
    }

    private void updateEscape()
    {
        // removed once it has left the view
        if (!Collision.overlaps(Camera.viewRect, Actor.loadBox(boxSet, Actor.tmpBox)))
        {
            remove(false);
        }
    }

    /**
     * Handles a pending hit once. With no health left the fighter is forced into death with
     * repeatCount 4; a staggered fighter clears staggered and enters state 7; otherwise
     * handleEvent(5) enters hurt with no animation change here. The flag is cleared, animator flag
     * 4 cleared and flag 8 set, and the fighter turns to face the player.
     */
    private void handleHit()
    {
        if (hasFlag(0x40100000))
        {
            if (stats[0] <= 0)
            {
                applyState(4, true);
                repeatCount = 4;
            }
            else if (staggered)
            {
                staggered = false;
                applyState(7, true);
            }
            else
            {
                handleEvent(5);
            }
            clearFlag(0x40100000);
            animator.clear(4);
            animator.set(8);
            if (!isFacing(GameState.player))
            {
                turnAround();
            }
        }
    }

    /**
     * Short-lived damaging object. On its setup frame it takes its damage from the player's stats,
     * enters startState and sets animation 0. Each frame it damages the player when its attack box
     * hits and takeDamage accepts, and it is removed once animator flag 4 is set. Unlike the other
     * routines it does not check Combat.playerHit or stats[37].
     */
    public final void updateHazard()
    {
        if (hasFlag(0x40080000))
        {
            clearFlag(0x40080000);
            setFlag(0x80000008);
            // Hazard damage is one twentieth of the player's stats[1]. Example: 400 gives 20.
            // GameState.player is used here before the null check below.
            stats[4] = GameState.player.stats[1] / 20;
            handleEvent(startState);
            setAnim(0);
            if (GameState.player != null)
                GameState.player.getBox(1, Actor.tmpBox);
        }
        if (GameState.player != null && attackHits(GameState.player) && GameState.player.takeDamage(stats[4]))
            GameState.player.setAnim(0);
        if (animator.isSet(4))
            remove(false);
    }

    /**
     * Boss routine with two forms, chosen by transformed. It starts in state 1 with animation 2
     * and shows the gauge with stats[1]. State 1 holds for patternTimer frames and then rolls
     * state 5, 6 or 3. State 3 repositions the boss and goes to state 2, which returns to state 1.
     * State 4 is the transformation in the first form and death in the second.
     */
    public final void updateBoss()
    {
        if (hasFlag(0x40080000))
        {
            clearFlag(0x40080000);
            short type = getParam(0x4000 | 15);
            applyStats(type);
            setTypeValue(type);
            setFlag(0x80000008);
            handleEvent(1);
            setAnim(2);
            Hud.showBossGauge(stats[1]);
            // The boss holds for 30 frames before its first attack roll.
            patternTimer = 30;
            summonPending = false;
            transformed = false;
            walkSpeed = 100;
            statusTimer = 0;
        }
        if (state == 6)
        {
            // In state 6, box 2 is checked against the player's box 1 every frame, besides the
            // attack in the switch below. A hit that takeDamage accepts forces the player into
            // event 5 with animation 1.
            getBox(2, Actor.tmpBox);
            GameState.player.getBox(1, Actor.tmpBox2);
            if (Collision.overlaps(Actor.tmpBox, Actor.tmpBox2) && GameState.player.takeDamage(stats[4]))
            {
                GameState.player.handleEvent(5);
                GameState.player.setAnim(1);
            }
        }
        if (state == 1)
        {
            // With the second form, zero health starts death animation 13 and clears statusTimer.
            // With the first form, reaching half of stats[1] starts transformation animation 8 in
            // state 4. Example: stats[1] 2000 gives 5 × 2000 / 10 = 1000. Multiplying first keeps
            // the remainder longer, so 15 gives 75 / 10 = 7 rather than 15 / 10 × 5 = 5.
            if (stats[0] <= 0 && transformed)
            {
                statusTimer = 0;
                handleEvent(4);
                setAnim(13);
            }
            else if (stats[0] <= 5 * stats[1] / 10 && !transformed)
            {
                handleEvent(4);
                setAnim(8);
            }
        }
        // Once the state 3 animation has played, this block moves the actor to state 2 with its
        // animation and places it 50 pixels to one side of the camera centre.
        if (3 == state && animator.isSet(4))
        {
            clearFlag(0x80000008);
            if (!transformed)
            {
                handleEvent(2);
                setAnim(4);
            }
            else
            {
                handleEvent(2);
                setAnim(10);
            }
            // A roll above 50 faces direction 1 and places the boss left of the camera centre;
            // otherwise it faces −1 on the right.
            if (Util.random(0, 100) > 50)
            {
                setDir(1);
                // Subtraction binds tighter than the shift, so this is (cameraX − 50) << 8;
                // cameraX 200 gives 150 << 8 = 38400.
                posX = Camera.cameraX - 50 << 8;
            }
            else
            {
                setDir(-1);
                posX = Camera.cameraX + 50 << 8;
            }
            patternTimer = 0;
        }
        // This runs before the state switch, so a summon flagged in state 5 is created at the
        // start of the next frame, at the player's position at that time.
        if (summonPending)
        {
            summonPending = false;
            // The minion type comes from parameter 23; flags are set and cleared and setup(2,
            // facing) is called before the position is copied from the player.
            Actor minion = GameState.create(getParam(0x4000 | 23));
            minion.setFlag(0x80000008);
            minion.clearFlag(0x80000002);
            minion.clearFlag(0x80000020);
            minion.setup(2, minion.facing);
            minion.posY = GameState.player.posY;
            minion.posX = GameState.player.posX;
        }
        // statusTimer counts down the player status effect; once it reaches 0 and stats[37] is
        // nonzero, the status is cleared.
        if (statusTimer > 0)
        {
            statusTimer--;
        }
        else if (GameState.player.stats[37] != 0)
        {
            GameState.player.setStatus(0, false);
        }

        switch (state)
        {
            case 0:
                if (!animator.isSet(4))
                    break;
                return;
            case 1:
                setFlag(0x80000008);
                // patternTimer frames are spent pinned at a fixed height for each form before the
                // next attack roll.
                if (patternTimer > 0)
                {
                    if (!transformed)
                    {
                        // Fixed heights in the same 8-bit fixed point: 40960 is 160 pixels for the
                        // first form and 53248 is 208 for the second.
                        posY = 40960;
                    }
                    else
                    {
                        posY = 53248;
                    }
                    patternTimer--;
                    if (animator.isSet(4))
                    {
                        if (!transformed)
                        {
                            handleEvent(1);
                            setAnim(2);
                            return;
                        }
                        // In the second form the hold replays animation 9, with a 20% chance of
                        // switching to 10 and then a 50% chance of turning around.
                        handleEvent(1);
                        setAnim(9);
                        if (Util.chance(20))
                        {
                            handleEvent(1);
                            setAnim(10);
                            if (Util.chance(50))
                            {
                                turnAround();
                            }
                        }
                    }
                    return;
                }
                if (animator.isSet(4))
                {
                    // Cumulative bands on a 0–100 roll: below 30 gives state 5, below 60 state 6,
                    // and anything else state 3; for example, 45 gives state 6. The first form
                    // uses animations 5, 6 and 3, the second 11, 12 and 10.
                    int pick = Util.random(0, 100);
                    if (!transformed)
                    {
                        if (pick < 30)
                        {
                            handleEvent(5);
                            setAnim(5);
                            return;
                        }
                        if (pick < 60)
                        {
                            handleEvent(6);
                            setAnim(6);
                            return;
                        }
                        handleEvent(3);
                        setAnim(3);
                        return;
                    }
                    if (pick < 30)
                    {
                        handleEvent(5);
                        setAnim(11);
                        break;
                    }
                    if (pick < 60)
                    {
                        handleEvent(6);
                        setAnim(12);
                        break;
                    }
                    handleEvent(3);
                    setAnim(10);
                }
                break;
            case 2:
                setFlag(0x80000008);
                if (animator.isSet(4))
                {
                    if (!transformed)
                    {
                        handleEvent(1);
                        setAnim(2);
                        return;
                    }
                    handleEvent(1);
                    setAnim(9);
                    return;
                }
                break;
            case 4:
                // In the first form state 4 is the transformation: when its animation finishes,
                // the boss switches form, goes to state 1 with animation 9, and holds for 50
                // frames.
                if (!transformed)
                {
                    if (animator.isSet(4))
                    {
                        transformed = true;
                        handleEvent(1);
                        setAnim(9);
                        patternTimer = 50;
                    }
                    return;
                }
                // In the second form state 4 is death. The flag is tested before it is set, so
                // removal comes on the frame after the animation finishes or the animator is
                // missing.
                if (hasFlag(0x40200000))
                {
                    clearFlag(0x80000008);
                    remove(false);
                }
                if (animator == null || animator.isSet(4))
                {
                    setFlag(0x40200000);
                }
                break;

            case 5:
                if (!transformed)
                {
                    if (isActionFrame())
                    {
                        summonPending = true;
                    }
                }
                else
                {
                    // turn back at the edges of the view
                    if (posX <= (Camera.scrollX << 8) && velX < 0 || posX >= (Camera.scrollX << 8) + 60 * 1024 && velX > 0)
                        turnAround();
                    applyMove();
                    // Damage in the second form's state 5 is 3% of the player's stats[1], rounded
                    // down after multiplying; 500 gives 15.
                    if (isActionFrame() && attackHits(GameState.player) && GameState.player.takeDamage(GameState.player.stats[1] * 3 / 100))
                        GameState.player.setAnim(0);
                }
                if (animator.isSet(4))
                {
                    if (!transformed)
                    {
                        handleEvent(1);
                        setAnim(2);
                    }
                    else
                    {
                        handleEvent(1);
                        setAnim(9);
                    }
                    patternTimer = 50;
                    return;
                }
                break;
            case 6:
                if (!transformed)
                {
                    // In the first form, a hit on an action frame applies a random status from 1
                    // to 3 if none is active, and resets statusTimer to 70 even when one already
                    // is.
                    if (isActionFrame() && attackHits(GameState.player))
                    {
                        if (GameState.player.stats[37] == 0)
                        {
                            GameState.player.setStatus(Util.random(1, 3), false);
                        }
                        statusTimer = 70;
                    }
                }
                else
                {
                    // The right edge here is scrollX plus 60 × 1024 = 61440, that is 240 pixels;
                    // the boss turns only when it is moving toward the edge it has reached.
                    if (posX <= (Camera.scrollX << 8) && velX < 0 || posX >= (Camera.scrollX << 8) + 60 * 1024 && velX > 0)
                        turnAround();
                    applyMove();
                }
                if (animator.isSet(4))
                {
                    if (!transformed)
                    {
                        handleEvent(1);
                        setAnim(2);
                    }
                    else
                    {
                        handleEvent(1);
                        setAnim(9);
                    }
                    // State 6 holds for 70 frames before the next roll, against 50 for state 5.
                    patternTimer = 70;
                    return;
                }
                break;
        }
    }

    /**
     * Walks the actor list from GameState.first through nextLinks until −1. For each other actor
     * with attribute 32, pushSpeed is added to velX and taken back when the bodies do not overlap,
     * while an overlapping body calls blockMove instead. Example: pushSpeed 128 with two
     * overlapping bodies adds 256, apart from what blockMove itself changes.
     */
    public final void blockBodies()
    {
        int slot = GameState.first;
        Actor other;
        while (slot != -1)
        {
            if ((other = GameState.actors[slot]) != this)
            {
                if (other.hasAttribute(32))
                {
                    if (pushSpeed != 0)
                    {
                        velX += pushSpeed;
                    }
                    if (other != this && overlaps(other))
                    {
                        blockMove();
                    }
                    else
                    {
                        velX -= pushSpeed;
                    }
                }
            }
            slot = GameState.nextLinks[slot];
        }
    }

    /**
     * Inclusive test: chance 40 passes when the roll is 40 or less.
     */
    private boolean rollChance(int chance)
    {
        if (Util.random(0, 100) <= chance)
            return true;
        return false;
    }

    /**
     * Inclusive, so in pickAttack a roll equal to a threshold falls in that threshold's band.
     */
    private boolean isAtMost(int roll, int limit)
    {
        if (roll <= limit)
            return true;
        return false;
    }

    /**
     * Tests the tile at the actor's own position. With passWalls set the result is always true;
     * otherwise blockedByWall or a solid tile makes it false.
     */
    private boolean canMoveForward()
    {
        int tileX = (posX >> 8) / 16;
        int tileY = (posY >> 8) / 16;
        int tile = Level.current.tileAt(tileX, tileY);
        if (!passWalls)
        {
            if (blockedByWall || Actor.isSolidTile(tile))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * False only when passLedges is clear and atLedge is set.
     */
    private boolean canRetreat()
    {
        if (!passLedges)
        {
            if (atLedge)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * attackIndex 0 to 2 selects animation 8, 9 or 10 from stateTable[3]; any other index leaves
     * the animation unchanged.
     */
    private void setAttackAnim(int index)
    {
        if (index == 0)
        {
            setAnim(stateTable[3][0]);
            return;
        }
        else if (index == 1)
        {
            setAnim(stateTable[3][1]);
            return;
        }
        else if (index == 2)
        {
            setAnim(stateTable[3][2]);
            return;
        }
    }

    /**
     * Copies the chosen attack's range into currentAttack, which chooseNext passes to inRange;
     * other indices keep the previous range.
     */
    private void selectAttack(int index)
    {
        if (index == 0)
        {
            currentAttack = attackA;
            return;
        }
        else if (index == 1)
        {
            currentAttack = attackB;
            return;
        }
        else if (index == 2)
        {
            currentAttack = attackC;
            return;
        }
    }

    /**
     * Gives one leapChance roll per hurt sequence. The first call clears firstRoll and rolls, and
     * later calls return false until updateHurt sets firstRoll again. A success also sets
     * repeatCount to 10.
     */
    private boolean rollFirstTime()
    {
        if (firstRoll)
        {
            firstRoll = false;
        }
        else
        {
            return false;
        }
        if (Util.random(0, 100) <= leapChance)
        {
            repeatCount = 10;
            return true;
        }
        return false;
    }

    /**
     * Fills stats for a type. stats[1] and stats[0] get the same starting value, which is the
     * value restored on revive and the one tested against 0 for death. stats[4] is the amount
     * passed to the player's takeDamage, and stats[5] is also set. Example: type 8 gives 380, 380,
     * 150 and 15. A type without a case, such as 0 or 21, leaves all four entries unchanged.
     */
    private void applyStats(int type)
    {
        switch (type)
        {
            case 0x0001:
            {
                stats[1] = 30;
                stats[0] = 30;
                stats[4] = 5;
                stats[5] = 0;
                break;
            }
            case 0x0002:
            {
                stats[1] = 10;
                stats[0] = 10;
                stats[4] = 20;
                stats[5] = 0;
                break;
            }
            case 0x0003:
            {
                stats[1] = 50;
                stats[0] = 50;
                stats[4] = 10;
                stats[5] = 5;
                break;
            }
            case 0x0004:
            {
                stats[1] = 80;
                stats[0] = 80;
                stats[4] = 30;
                stats[5] = 5;
                break;
            }
            case 0x0005:
            {
                stats[1] = 150;
                stats[0] = 150;
                stats[4] = 40;
                stats[5] = 10;
                break;
            }
            case 0x0006:
            {
                stats[1] = 200;
                stats[0] = 200;
                stats[4] = 50;
                stats[5] = 12;
                break;
            }
            case 0x0007:
            {
                stats[1] = 200;
                stats[0] = 200;
                stats[4] =  65;
                stats[5] = 15;
                break;
            }
            case 0x0008:
            {
                stats[1] = 380;
                stats[0] = 380;
                stats[4] = 150;
                stats[5] = 15;
                break;
            }
            case 0x0009:
            {
                stats[1] = 500;
                stats[0] = 500;
                stats[4] = 130;
                stats[5] = 28;
                break;
            }
            case 0x000A:
            {
                stats[1] = 600;
                stats[0] = 600;
                stats[4] = 120;
                stats[5] = 30;
                break;
            }
            case 0x000B:
            {
                stats[1] = 600;
                stats[0] = 600;
                stats[4] = 130;
                stats[5] = 25;
                break;
            }
            case 0x000C:
            {
                stats[1] = 650;
                stats[0] = 650;
                stats[4] = 100;
                stats[5] = 20;
                break;
            }
            case 0x000D:
            {
                stats[1] = 500;
                stats[0] = 500;
                stats[4] = 130;
                stats[5] = 20;
                break;
            }
            case 0x000E:
            {
                stats[1] = 1000;
                stats[0] = 1000;
                stats[4] = 180;
                stats[5] = 30;
                break;
            }
            case 0x000F:
            {
                stats[1] = 2000;
                stats[0] = 2000;
                stats[4] = 170;
                stats[5] = 30;
                break;
            }
            case 0x0010:
            {
                stats[1] = 80000;
                stats[0] = 80000;
                stats[4] = 250;
                stats[5] = 0;
                break;
            }
            case 0x0011:
            {
                stats[1] =  90000;
                stats[0] = 90000;
                stats[4] = 250;
                stats[5] = 0;
                break;
            }
            case 0x0012:
            {
                stats[1] = 100000;
                stats[0] = 100000;
                stats[4] = 300;
                stats[5] = 0;
                break;
            }
            case 0x0013:
            {
                stats[1] = 150000;
                stats[0] = 150000;
                stats[4] = 350;
                stats[5] = 0;
                break;
            }
            case 0x0014:
            {
                stats[1] = 200000;
                stats[0] = 200000;
                stats[4] = 350;
                stats[5] = 0;
                break;
            }
            case 0x0064:
            {
                stats[1] = 100;
                stats[0] = 100;
                stats[4] = 100;
                stats[5] = 99;
                break;
            }
            case 0x0065:
            {
                stats[1] = 100;
                stats[0] = 100;
                stats[4] = 100;
                stats[5] = 0;
                break;
            }
            case 0x0066:
            {
                stats[1] = 500;
                stats[0] = 500;
                stats[4] = 20;
                stats[5] = 10;
                break;
            }
        }
    }
}
