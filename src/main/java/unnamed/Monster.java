/*
 * Monster runs many kinds of level object, and think() picks the behaviour each tick from
 * GameData.entryIds[typeIndex]. The kinds include screen banners and overlays, chests,
 * checkpoints, touch zones, moving and rideable platforms, boss-arena camera locks and item drops.
 * Most handlers begin with the same guard: while flag 0x40080000 is set they clear it, read their
 * setup values through getParam, and return, so setup runs once each time that flag is raised.
 * Handlers read and write GameState.player, Camera and Progress directly, and share static fields
 * (alerted, phase, bagFull) across all instances. Screen-anchored objects are pinned at
 * Camera.scroll plus (120,160) pixels, shifted left by 8 into the 8.8 fixed point that posX and
 * posY use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Monster extends Actor {
	/**
	 * Only read in checkTouch, where it is compared with animator.mode; nothing in this class
	 * changes it from 1.
	 */
	private int targetType = 1;
	
	/**
	 * Set during carrier setup to zero or a negative value and copied into the player's velY on
	 * every launch path in handleCarry.
	 */
	private int launchSpeed;

	/**
	 * Static, so one alert overlay state is shared by every instance: it is raised when
	 * handleAlert consumes Menu.action 1 and dropped when that overlay's animation reports
	 * isSet(4).
	 */
	private static boolean alerted = false;

	/**
	 * Chest reward code from setup: above 18 gives a crystal, 1 to 16 selects item kind 1 at level
	 * weaponLevel-1, and any other value gives nothing.
	 */
	private short weaponLevel;

	/**
	 * Ticks left before an out-of-range checkpoint advances; cooldownReset reloads it on every
	 * in-range tick.
	 */
	private short cooldown;
	private short cooldownReset;

	/**
	 * Latched on the first player overlap in moveAlongPath and cleared only by that handler's
	 * setup branch.
	 */
	private boolean triggered;

	public static boolean paused = false;
	public static boolean showHealthBar = false;

	public final void reset() {
		// With attribute 8, physics and animation are restarted and attribute bits 0x1000001 are
		// forced on; stats are zeroed in every case before the base reset runs.
		if (hasAttribute(8)) {
			resetPhysics();
			resetAnimation();
			attributes |= 0x1000001;
		}
		for (int i = 0; i < stats.length; i++)
			stats[i] = 0;
		super.reset();
	}

	public final boolean think() {
		// A false result from the base think skips all behaviour and is passed on; an id with no
		// case does nothing but still returns true.
		if (!super.think())
			return false;
		
		switch (GameData.entryIds[typeIndex]) {
		case 80:
			showLevelBanner();
			break;
		case 888:
			respawn();
			break;
		case 1000:
			finishRespawn();
			break;
		case 2005:
			handleAlert();
			break;
		case 722:
			openChest();
			break;
		case 1002:
			updateCheckpoint();
			break;
		case 727:
			collideWithPlayer();
			break;
		case 204:
			moveAlongPath();
			break;
		case 705:
			checkTouch();
			break;
		case 213:
			updatePatrol();
			break;
		case 2011:
			handleCarry();
			break;
		case 3:
			updatePhase();
			break;
		case 7:
			updateDrop();
			break;
		}
		return true;
	}

	public final void respawn() {
		// The flag is set each tick the overlay runs and cleared only on the tick its animation
		// reports isSet(4), when the object is also removed.
		setFlag(0x80000008);
		posX = (Camera.scrollX + 120) << 8;
		posY = (Camera.scrollY + 160) << 8;
		if (animator.isSet(4)) {
			clearFlag(0x80000008);
			remove(false);
		}
	}

	// case 80
	public final void showLevelBanner() {
		// stats[11] picks the banner animation as stats[11]-1, so a value of 3 shows animation 2;
		// values above 13, or Progress not ready, hide it.
		if (!Progress.ready || PlayerStats.stats[11] > 13) {
			clearFlag(0x80000008);
		} else {
			setAnim(PlayerStats.stats[11] - 1);
			setFlag(0x80000008);
			posX = (Camera.scrollX + 120) << 8;
			posY = (Camera.scrollY + 160) << 8;
		}
	}

	public final void handleCarry() {
		if (hasFlag(0x40080000)) {
			clearFlag(0x40080000);
			// The setup value is shifted into 8.8 and forced negative: a value of 5 or -5 both
			// give -1280.
			launchSpeed = -Math.abs(getParam(0x4000 | 0xF) << 8);
			setAnim(0);
			return;
		}
		// updateRide decides whether the player is riding this object; everything after the next
		// check only runs for the current rider.
		GameState.player.updateRide(this);
		if (GameState.player.carrier == null
				|| GameState.player.carrier != this) {
			return;
		}
		// The rider's y is snapped to the carrier plus the animator offset, in 8.8 fixed point (<<
		// 8).
		GameState.player.posY = posY + (animator.offset[1] << 8);
		setAnim(1);
		// setAnim(1) may be refused or redirected. The launch logic only runs once anim is
		// actually 1.
		if (anim != 1)
			return;
		// A solid tile ahead on the false probe dismounts the player, yet the launch checks below
		// still run on the same tick.
		if (Actor.isSolidTile(GameState.player.tileAhead(false))) {
			GameState.player.dismount();
		}
		if (Actor.isSolidTile(GameState.player.tileAhead(true))
				|| Actor.isLedgeTile(GameState.player.tileAhead(true))) {
			// Multiplication binds before the shift, so speed 3 gives (3*2)<<10 = 6144 as the
			// forward push.
			GameState.player.velX = GameState.player.speed() * 2 << 10;
			GameState.player.performAction(6, -1, true);
			GameState.player.velY = launchSpeed;
			setAnim(0);
			return;
		}
		// When stats[37] is nonzero, the tile-behind checks are skipped and the player is always
		// launched forward.
		if (stats[37] == 0) {
			// A wall or ledge behind on the true probe launches without a forward push and forces
			// the player animation from Config.table[6][3].
			if (Actor.isSolidTile(GameState.player.tileBehind(true))
					|| Actor.isLedgeTile(GameState.player.tileBehind(true))) {
				GameState.player.performAction(6, -1, false);
				GameState.player.setAnim(Config.table[6][3]);
				GameState.player.velY = launchSpeed;
				setAnim(0);
				return;
			}
			// A wall or ledge behind on the false probe also dismounts the player before the same
			// launch.
			if (Actor.isSolidTile(GameState.player.tileBehind(false))
					|| Actor.isLedgeTile(GameState.player.tileBehind(false))) {
				GameState.player.dismount();
				GameState.player.performAction(6, -1, false);
				GameState.player.setAnim(Config.table[6][3]);
				GameState.player.velY = launchSpeed;
				setAnim(0);
				return;
			}
			// With nothing behind, the launch matches the tile-ahead case except that velX is left
			// unchanged; every launch path resets this object to animation 0.
			GameState.player.performAction(6, -1, true);
			GameState.player.velY = launchSpeed;
			setAnim(0);
			return;
		} else {
			GameState.player.performAction(6, -1, true);
			GameState.player.velY = launchSpeed;
			setAnim(0);
			return;
		}
	}

	// case 2005
	public final void handleAlert() {
		if (hasFlag(0x40080000)) {
			clearFlag(0x40080000);
			// anim is written directly rather than through setAnim, and timer is reloaded to 100.
			anim = 0;
			timer = 100;
			return;
		}
		// Menu.action is reset to -1 after it is consumed, so one menu choice starts the overlay
		// only once.
		if (Menu.action == 1 && !hasFlag(0x80000008)) {
			setFlag(0x80000008);
			PlayerStats.stats[5] = -1;
			Menu.action = -1;
			GameState.player.selectedIndex = -1;
			setAnim(0);
			alerted = true;
		}
		if (alerted) {
			posX = (Camera.scrollX + 120) << 8;
			posY = (Camera.scrollY + 160) << 8;
			if (animator.isSet(4)) {
				alerted = false;
				clearFlag(0x80000008);
			}
		}
		// A respawn count greater than 0 keeps the object on screen in state 1 and pumps each
		// tick. Exactly 0 switches to state 2. A negative count is left untouched.
		if (GameState.respawnTimer > 0) {
			if (!hasFlag(0x80000008))
				setFlag(0x80000008);
			animator.set(8);
			if (anim != 1)
				setAnim(1);
			posX = (Camera.scrollX + 120) << 8;
			posY = (Camera.scrollY + 160) << 8;
			pump();
			if (animator.isSet(4))
				clearFlag(0x80000008);
		} else if (GameState.respawnTimer == 0) {
			if (!hasFlag(0x80000008))
				setFlag(0x80000008);
			if (anim != 2) {
				setAnim(2);
				posX = (Camera.scrollX + 120) << 8;
				posY = (Camera.scrollY + 160) << 8;
			}
		}
		// A finished animation 0 hides the overlay even when the countdown branches above have
		// shown it.
		if (anim == 0 && animator.isSet(4)) {
			clearFlag(0x80000008);
		}
	}

	// case 722
	public final void openChest() {
		if (hasFlag(0x40080000)) {
			clearFlag(0x40080000);
			weaponLevel = getParam(0x4000 | 0xF);
			return;
		}
		// Even animations are closed states; touching the player advances to the following odd
		// animation, which plays the opening.
		if (anim % 2 == 0) {
			if (bodyHits(GameState.player))
				setAnim(anim + 1);
		}
		// The reward is granted only when the odd opening animation reports isSet(4): weaponLevel
		// 20 adds one to stats[24], 5 looks up Item.find(1, 4), and 17 or 0 give nothing.
		if (anim % 2 == 1 && animator.isSet(4)) {
			if (weaponLevel > 18) {
				GameState.player.stats[24]++;
				GameState.player.showText(0, "勇气结晶+1", (byte) 0);
			} else {
				if (weaponLevel <= 16 && weaponLevel > 0) {
					Item item = Item.find(1, weaponLevel - 1);
					// If no item matches, finish without calling handleEvent(0).
					if (item == null) {

						remove(false);
						return;
					} else {

						// carry reports whether the item was taken; the text appears only then,
						// but the chest is removed either way.
						if (GameState.player.carry(item))
							GameState.player.showText(0,
									item.name() + "+1", (byte) 0);
					}
				}
			}
			{
				// This event and removal run for every reward outcome except a failed item lookup.
				handleEvent(0);
				remove(false);
			}
		}
	}

	// case 1002
	public final void updateCheckpoint() {
		if (hasFlag(0x40080000)) {
			clearFlag(0x40080000);
			clearFlag(0x80000004);
			clearFlag(0x80000020);
			cooldown = 0;
			cooldownReset = getParam(0x4000 | 15);
			return;
		}
		boolean range = inRange(GameState.player);
		// Animations cycle 0, 1, 2, 3, 0; odd animations are transitions that advance as soon as
		// they report isSet(4).
		if (anim == 1 || anim == 3) {
			if (animator.isSet(4)) {
				setAnim((anim + 1) % 4);
			}
		}
		if (range) {
			// While the player is in range the respawn point Progress.lastX/lastY follows this
			// checkpoint, still in 8.8 fixed point.
			cooldown = cooldownReset;
			if (anim == 0) {
				if (animator.isSet(4))
					setAnim(anim + 1);
			}
			Progress.lastX = posX;
			Progress.lastY = posY;
		}
		// The post-decrement tests the old value: with cooldownReset 30, the first tick out of
		// range sees 30 and the 31st sees 0, and clamping back to 0 makes every later tick out of
		// range match again.
		if (!range && cooldown-- == 0) {
			cooldown = 0;
			if (anim == 2) {
				if (animator.isSet(4))
					setAnim(anim + 1);
			}
		}
	}

	// case 727
	public final void collideWithPlayer() {
		if (hasFlag(0x40080000)) {
			clearFlag(0x40080000);
			return;
		}
		// Flag 0x80000008 mirrors, each tick, whether the record box overlaps the player's box 1.
		Actor.loadBox(recordIndex, Actor.tmpBox);
		GameState.player.getBox(1, Actor.tmpBox2);
		if (Collision.overlaps(Actor.tmpBox, Actor.tmpBox2)) {
			setFlag(0x80000008);
		} else {
			clearFlag(0x80000008);
		}
	}

	public final void moveAlongPath() {
		if (hasFlag(0x40080000)) {
			clearFlag(0x40080000);
			triggered = false;
			return;
		}
		Actor.loadBox(recordIndex, Actor.tmpBox);
		GameState.player.getBox(1, Actor.tmpBox2);
		if (Collision.overlaps(Actor.tmpBox, Actor.tmpBox2) && !triggered) {
			setAnim(1);
			triggered = true;
		}
		if (triggered) {
			// Position advances by the old velocity before acceleration is added, so velocity
			// changes reach position one tick later.
			posX += velX;
			posY += velY;
			velX += accelX;
			velY += accelY;
		}
		// Once started, the object is removed as soon as its animation reports isSet(4).
		if (triggered && animator.isSet(4)) {
			remove(false);
		}
	}

	// case 705
	public final void checkTouch() {
		if (hasFlag(0x40080000)) {
			clearFlag(0x40080000);
			clearFlag(0x80000008);
			return;
		}
		// Without an animator the flag is left as it was.
		if (animator == null)
			return;
		Actor.loadBox(recordIndex, Actor.tmpBox);
		GameState.player.getBox(1, Actor.tmpBox2);
		// When the animator mode differs from targetType, the flag is always set, whatever the
		// overlap.
		if (animator.mode == targetType) {
			if (Collision.overlaps(Actor.tmpBox, Actor.tmpBox2)) {
				setFlag(0x80000008);
			} else {
				clearFlag(0x80000008);
			}
		} else {
			setFlag(0x80000008);
		}
	}

	/**
	 * Index 0 and 2 are the x edges and 1 and 3 the y edges, as the width ownBox[2]-ownBox[0] used
	 * below shows; targetBox is loaded from the record at patrol setup and ownBox is refreshed
	 * from box 1 before each test.
	 */
	public short[] targetBox = new short[4];
	public short[] ownBox = new short[4];

	// true once the own box has reached or passed an edge of the target box
	public final boolean crossedTarget() {
		// False only when, on both axes, one own edge is strictly beyond the target's and the
		// other strictly within: target x 0..100 with own 10..30 stays false, while own -5..15 or
		// own 0..30, with an equal edge, returns true.
		if ((ownBox[0] > targetBox[0] || ownBox[2] > targetBox[2])
				&& (ownBox[0] < targetBox[0] || ownBox[2] < targetBox[2])
				&& (ownBox[1] > targetBox[1] || ownBox[3] > targetBox[3])
				&& (ownBox[1] < targetBox[1] || ownBox[3] < targetBox[3]))
			return false;
		return true;
	}

	/**
	 * Heading captured when a patrol starts; restored after setAnim and used, with its sign, for
	 * homing.
	 */
	public int savedVelX, savedVelY;
	public boolean initialized;

	/**
	 * Pause ticks set to params[2] at each reversal; while above zero updatePatrol returns before
	 * moving.
	 */
	public int waitFrames = 0;

	// case 213
	public final void updatePatrol() {
		if (hasFlag(0x40080000)) {
			clearFlag(0x40080000);
			// Setup values 15 to 19 become params[0..4]: params[0] picks the mode (0, 1 or 2),
			// params[1] the speed in whole units, params[2] the wait, params[3] the start
			// direction and params[4] homing for mode 0.
			params[0] = getParam(0x4000 | 15);
			params[1] = getParam(0x4000 | 16);
			params[2] = getParam(0x4000 | 17);
			params[3] = getParam(0x4000 | 18);
			params[4] = getParam(0x4000 | 19);
			Actor.loadBox(recordIndex, targetBox);
			handleEvent(0);
			setAnim(0);
			initialized = true;
			waitFrames = 0;
			setSpeed(1);
			savedVelX = savedVelY = 0;
			return;
		}

		// The rider is snapped before the pause check so it stays attached while waitFrames counts
		// down.
		GameState.player.updateRide(this);
		if (GameState.player.carrier != null
				&& GameState.player.carrier == this) {
			GameState.player.posY = posY + (animator.offset[1] << 8);
			// On the first paused tick after a reversal, waitFrames still equals params[2] and the
			// rider is pulled back by one step of velX.
			if (waitFrames == params[2]) {
				GameState.player.posX -= velX;
			}
			if (waitFrames <= 0)
				GameState.player.carrySpeed = velX;
			else
				GameState.player.carrySpeed = 0;
		}
		// stateTimer advances even while waitFrames is counting down, so the carrier-start check
		// against params[2] * tickStep() keeps running through a pause.
		stateTimer += tickStep();
		// Paused ticks end here, so the movement code below does not run for params[2] ticks after
		// each reversal.
		if (waitFrames > 0) {
			waitFrames--;
			return;
		}
		switch (params[0]) {
		case 2:

			GameState.player.updateRide(this);
			switch (state) {
			case 0:
				handleEvent(1);
				break;
			case 1:

				// moveBox probes a copy of box 1 by speed() and sets the blocked flags used just
				// below.
				getBox(1, Actor.tmpBox);
				moveBox(Actor.tmpBox, speed(), 0);
				getBox(1, ownBox);

				if (blockedLeft) {
					velY = -velY;
				}
				if (blockedRight) {
					velY = -velY;
				}
				if (blockedUp) {
					velX = -velX;
				}
				if (blockedDown) {
					velX = -velX;
				}

				if (GameState.player.carrier == null
						|| GameState.player.carrier != this) {
					setAnim(0);
					GameState.player.getBox(1, Actor.tmpBox2);
					// When the player is on the far side of a target edge the box has already
					// passed, steering is skipped and the current velocity is kept.
					if ((ownBox[0] > targetBox[0] && ownBox[2] > targetBox[2] && GameState.player.posX > posX)
							|| (ownBox[0] < targetBox[0]
									&& ownBox[2] < targetBox[2] && GameState.player.posX < posX)
							|| (ownBox[1] > targetBox[1]
									&& ownBox[3] > targetBox[3] && GameState.player.posY > posY)
							|| (ownBox[1] < targetBox[1]
									&& ownBox[3] < targetBox[3] && GameState.player.posY < posY)) {

						return;
					} else if (Collision.overlaps(targetBox, Actor.tmpBox2)) {
						if (GameState.player.state != 0) {
							return;
						}
						// 0x0a00 is 10 pixels in 8.8: within that horizontal gap velX stops;
						// vertically the object holds between 0x2000 and 0x4000 (32 and 64 pixels)
						// above the player, moving at params[1]<<8, so params[1] 2 moves 512 per
						// tick.
						if (posX > GameState.player.posX + 0x0a00) {
							velX = -(params[1] << 8);
						} else if (posX < GameState.player.posX - 0x0a00) {
							velX = params[1] << 8;
						} else {
							velX = 0;
						}
						if (posY > GameState.player.posY - 0x2000) {
							velY = -(params[1] << 8);
						} else if (posY < GameState.player.posY - 0x4000) {
							velY = params[1] << 8;
						} else {
							velY = 0;
						}
					}
				}
				if (GameState.player.carrier == this) {
					// A rider in state 9 is followed sideways and pulls the object toward positive
					// y until its bottom edge passes the target's; other riders centred over it
					// pull it toward negative y until its top edge passes the target's top.
					if (GameState.player.state == 9) {
						if (posX + 0x0a00 < GameState.player.posX) {
							setAnim(3);
							velX = params[1] << 8;
							if (ownBox[2] > targetBox[2])
								velX = 0;
						} else if (posX - 0x0a00 > GameState.player.posX) {
							setAnim(4);
							velX = -(params[1] << 8);
							if (ownBox[0] < targetBox[0])
								velX = 0;
						} else {
							setAnim(1);
						}
						velY = params[1] << 8;
						if (ownBox[3] > targetBox[3])
							velY = 0;
					} else {
						if (posX + 0x0a00 < GameState.player.posX) {
							setAnim(3);
							velX = params[1] << 8;
							if (ownBox[2] > targetBox[2])
								velX = 0;
						} else if (posX - 0x0a00 > GameState.player.posX) {
							setAnim(4);
							velX = -(params[1] << 8);
							if (ownBox[0] < targetBox[0])
								velX = 0;
						} else {
							setAnim(1);
							velY = -(params[1] << 8);
							if (ownBox[1] < targetBox[1])
								velY = 0;
						}
					}
				}
				break;
			}
			if (GameState.player.carrier != null
					&& GameState.player.carrier == this) {
				// velY is added because move() below shifts this object by it after the rider is
				// placed.
				GameState.player.posY = posY + velY + (animator.offset[1] << 8);
			}
			move();
			break;

		case 0:
		case 1:
			GameState.player.updateRide(this);
			switch (state) {
			case 0:
				// Mode 1 starts without a rider; initialized makes the direction set only on the
				// first start: params[3] 0 gives -x, 1 gives -y, 2 gives +x and 3 gives +y.
				if (1 == params[0]) {
					if (initialized) {
						initialized = false;
						if (params[3] == 0)
							velX = -(params[1] << 8);
						else if (params[3] == 1)
							velY = -(params[1] << 8);
						else if (params[3] == 2)
							velX = params[1] << 8;
						else if (params[3] == 3)
							velY = params[1] << 8;
						savedVelX = velX;
						savedVelY = velY;
					}
					handleEvent(1);
					return;
				} else if (GameState.player.carrier == this) {
					// Mode 0 starts only for a rider, and only after stateTimer passes params[2]
					// ticks scaled by tickStep().
					if (anim != 1 && stateTimer > params[2] * tickStep()) {
						handleEvent(1);
						setAnim(1);
						if (params[3] == 0)
							velX = -(params[1] << 8);
						else if (params[3] == 1)
							velY = -(params[1] << 8);
						else if (params[3] == 2)
							velX = params[1] << 8;
						else if (params[3] == 3)
							velY = params[1] << 8;
						savedVelX = velX;
						savedVelY = velY;
					}
				} else {
					if (anim != 0)
						setAnim(0);
				}
				break;
			case 1:

				move();
				getBox(1, Actor.tmpBox);
				moveBox(Actor.tmpBox, speed(), 0);
				// A left or right block shifts posY by one box height and zeroes velY; an up or
				// down block does the same on x with the box width; a position equal to the target
				// is not shifted.
				if (blockedLeft) {
					if (posY > targetY) {
						posY += Actor.tmpBox[3] - Actor.tmpBox[1];
					} else if (posY < targetY) {
						posY -= Actor.tmpBox[3] - Actor.tmpBox[1];
					}
					velY = 0;
				}
				if (blockedRight) {
					if (posY > targetY) {
						posY += Actor.tmpBox[3] - Actor.tmpBox[1];
					} else if (posY < targetY) {
						posY -= Actor.tmpBox[3] - Actor.tmpBox[1];
					}
					velY = 0;
				}
				if (blockedUp) {
					if (posX > targetX) {
						posX += Actor.tmpBox[2] - Actor.tmpBox[0];
					} else if (posX < targetX) {
						posX -= Actor.tmpBox[2] - Actor.tmpBox[0];
					}
					velX = 0;
				}
				if (blockedDown) {
					if (posX > targetX) {
						posX += Actor.tmpBox[2] - Actor.tmpBox[0];
					} else if (posX < targetX) {
						posX -= Actor.tmpBox[2] - Actor.tmpBox[0];
					}
					velX = 0;
				}

				// Mode 1 reverses at the target box edge, pauses params[2] ticks, and returns
				// early, so it updates the rider inline instead of through the shared code after
				// the switch.
				if (1 == params[0]) {
					getBox(1, ownBox);
					if (crossedTarget()) {
						waitFrames = params[2];
						velX = -velX;
						velY = -velY;
					}

					if (GameState.player.carrier == this) {
						if (anim != 1) {
							// setAnim may overwrite velX and velY, so they are saved and restored
							// around it to keep the patrol heading.
							int vx = velX;
							int vy = velY;
							setAnim(1);
							velX = vx;
							velY = vy;
						}
					} else if (anim != 0) {
						int vx = velX;
						int vy = velY;
						setAnim(0);
						velX = vx;
						velY = vy;
					}

					if (GameState.player.carrier != null
							&& GameState.player.carrier == this) {
						GameState.player.posY = posY + (animator.offset[1] << 8);

						if (waitFrames == params[2]) {
							GameState.player.posX -= velX;
						}

						if (waitFrames <= 0)
							GameState.player.carrySpeed = velX;
						else
							GameState.player.carrySpeed = 0;
					}
					return;
				} else if (GameState.player.carrier == this) {
					getBox(1, ownBox);
					if (crossedTarget()) {
						waitFrames = params[2];
						velX = -velX;
						velY = -velY;
					}
					{
						if (anim != 1 && stateTimer > params[2] * tickStep()) {
							setAnim(1);
							velX = savedVelX;
							velY = savedVelY;
						}
					}
				} else if (0 == params[0]) {

					// An unridden mode 0 platform with params[4] 0 only shows animation 0; a
					// positive params[4] makes it home back to targetX and targetY.
					if (params[4] == 0) {
						setAnim(0);
					} else if (params[4] > 0) {

						if (anim != 0) {
							setAnim(0);
						}

						getBox(1, ownBox);
						// Home is within the box's width of targetX and its height of targetY, both
						// taken as 8.8 fixed-point units.
						if (posX < targetX + ownBox[2] - ownBox[0]
								&& posX > targetX - (ownBox[2] - ownBox[0])
								&& posY <= targetY + ownBox[3] - ownBox[1]
								&& posY >= targetY - (ownBox[3] - ownBox[1])) {
							handleEvent(0);
							setAnim(0);

						} else {
							// check x
							if (posX > targetX + ownBox[2] - ownBox[0]) {
								if (velX != savedVelX)
									velX = savedVelX;
							} else if (posX < targetX - (ownBox[2] - ownBox[0])) {
								if (velX != -savedVelX)
									velX = -savedVelX;
							}
							// check y
							if (posY > targetY) {
								if (velY != savedVelY)
									velY = savedVelY;
							}
							if (posY < targetY) {
								if (velY != -savedVelY)
									velY = -savedVelY;
							}
						}
					}
				}
				break;
			}
			if (GameState.player.carrier != null
					&& GameState.player.carrier == this) {
				GameState.player.posY = posY + (animator.offset[1] << 8);

				if (waitFrames == params[2]) {
					GameState.player.posX -= velX;
				}

				if (waitFrames <= 0)
					GameState.player.carrySpeed = velX;
				else
					GameState.player.carrySpeed = 0;
			}
			break;
		}
	}

	public static int phase = 0;

	// case 3
	public final void updatePhase() {
		if (hasFlag(0x40080000)) {
			// Setup values 15 to 21 become params[0..6]; phase is static, so all arena objects
			// share one phase value.
			params[0] = getParam(0x4000 | 15);
			params[1] = getParam(0x4000 | 16);
			params[2] = getParam(0x4000 | 17);
			params[3] = getParam(0x4000 | 18);
			params[4] = getParam(0x4000 | 19);
			params[5] = getParam(0x4000 | 20);
			params[6] = getParam(0x4000 | 21);
			clearFlag(0x40080000);
			phase = 1;
		}
		Actor player = GameState.player;
		// A positive params[0] or params[1] requires the player to overlap the record box,
		// otherwise nothing more runs; the first lock copies that box into Camera.bounds.
		if (params[0] > 0) {
			player.getBox(1, Actor.tmpBox);
			Actor.loadBox(recordIndex, Actor.tmpBox2);
			if (Collision.overlaps(Actor.tmpBox, Actor.tmpBox2)) {
				if (!Camera.clampEnabled) {
					System.arraycopy(Actor.tmpBox2, 0, Camera.bounds, 0, 4);
					Actor.loadBox(recordIndex, scratchBox);
				}
				phase = 2;
				Camera.clampEnabled = true;
			} else {
				return;
			}
		}
		if (params[1] > 0) {
			player.getBox(1, Actor.tmpBox);
			Actor.loadBox(recordIndex, Actor.tmpBox2);
			if (Collision.overlaps(Actor.tmpBox, Actor.tmpBox2)) {
				if (!Camera.clampEnabled) {
					System.arraycopy(Actor.tmpBox2, 0, Camera.bounds, 0, 4);
					Actor.loadBox(recordIndex, scratchBox);
				}
				// Entering through params[1] moves phase 1 to 3 and 2 to 4.
				if (phase == 1 || phase == 2) {
					phase += 2;
				}
				Camera.clampEnabled = true;
			} else {
				return;
			}
		}
		if (params[0] < 0 && params[1] < 0) {
			return;
		}
		boolean nobossleft = true;
		// params[2..5] hold boss record indices; any live Boss with a matching recordIndex keeps
		// the arena locked.
		for (int i = 0; i < 4; i++) {
			if (params[2 + i] > 0) {
				// This walks the actor linked list from GameState.first through nextLinks until an
				// index below 0. A slot whose recordIndex is not positive is ignored.
				for (int j = GameState.first; j >= 0; j = GameState.nextLinks[j]) {

					Actor act = GameState.actors[j];
					if (act instanceof Boss) {
						if (act.recordIndex == params[2 + i]) {
							nobossleft = false;
							break;
						}
					}
				}
			}
		}

		if (nobossleft) {
			// With all bosses gone, phase 2 drops to 1 and 4 to 3, and the camera unlocks only
			// while the player is within 18 pixels of a bound: with bounds[0] 100, x 118 or less
			// unlocks.
			if (phase == 2 || phase == 4) {
				phase--;
			}
			statusFlags = 0;
			if (GameState.player.posX >> 8 <= Camera.bounds[0] + 18) {
				Camera.clampEnabled = false;
				return;
			} else if (GameState.player.posX >> 8 >= Camera.bounds[2] - 18) {
				Camera.clampEnabled = false;
				return;
			} else {
				Camera.clampEnabled = true;
				return;
			}
		} else {
			// While a boss remains, the current animation number is ORed into statusFlags from bit
			// 24 up.
			statusFlags |= anim << 24;
		}
	}

	private static short[] scratchBox = new short[4];

	public static boolean bagFull = false;
	public static int bagFullTimer = 0;
	public static boolean noticeShown = false;
	public static int noticeTimer = 0;

	private void updateDrop() {
		if (hasFlag(0x40080000)) {
			clearFlag(0x40080000);
			return;
		}
		// A drop lives 100 ticks; the 101st tick removes it.
		idleTicks++;
		applyMove();
		if (idleTicks > 100)
			remove(false);
		if (blockedRight)
			velX = 0;
		// Only an even animation, meaning not yet collected, can be picked up.
		if (bodyHits(GameState.player) && anim % 2 == 0) {
			// More than 12 items in the bag blocks pickup and sets the notice timer to 20. The object
			// stays in place.
			if (Progress.bag.size() > 12) {
				bagFull = true;
				bagFullTimer = 20;
				return;
			}
			Item item = Item.find(dropType, dropLevel);
			if (item == null) {
				return;
			}
			// Type 0 drops are used at once; higher types are carried only when dropLevel is below
			// 16, and a refused use or carry leaves the drop in place.
			if (dropType == 0) {
				if (GameState.player.use(item)) {
					setAnim(anim + 1);
					GameState.player.showText(0, item.name(), (byte) 0);
				}
			} else if (dropType >= 1 && dropLevel < 16) {
				if (GameState.player.carry(item)) {
					{
						setAnim(anim + 1);
						GameState.player.showText(0, item.name(), (byte) 0);
					}
				}
			}
		}
		// The odd animation that follows pickup plays out before removal.
		if (anim % 2 == 1) {

			if (animator.isSet(4)) {
				remove(false);
			}
		}
	}

	public final void paint(Graphics g) {
		// Type 2005 is drawn with GameData.clip swapped in, and the saved clip is put back
		// afterwards.
		if (2005 == GameData.entryIds[typeIndex]) {
			Clip[] clips = GraphicsState.save();
			GraphicsState.set(GameData.clip);
			super.paint(g);
			GraphicsState.set(clips);
		} else {
			super.paint(g);
		}
	}

	public final void finishRespawn() {
		// Unlike the other handlers, this removal passes true.
		if (animator.isSet(4)) {
			remove(true);
		}
	}

}
