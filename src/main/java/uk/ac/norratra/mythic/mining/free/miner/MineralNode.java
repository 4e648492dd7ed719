package uk.ac.norratra.mythic.mining.free.miner;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Per-node mining state. Only the fields handled in writeExternal survive serialization. Anchor,
 * locked and registered come back at their defaults.
 */
public class MineralNode implements Externalizable, Cloneable {

	// Fixed to the value the saved games and options were written with.
	private static final long serialVersionUID = 2205310745961606785L;

	private int kind;
	private float maxHealth = 100.0f;
	private float health = 100.0f;
	private boolean flipped;
	private boolean active;
	private boolean finished;
	private boolean hidden;
	private float bonus;
	private boolean locked = false;
	private boolean started = false;
	private long startTime;
	private boolean blinking = false;
	private int lockCount = 0;
	private int holdCount = 0;
	private int timer = 0;
	private int stepCount = 0;
	private int score = 0;
	private boolean recovering;
	private int recoverTicks = 0;
	private int gridCol;
	private int gridRow;
	private boolean hardened;
	private int anchorX;
	private int anchorY;
	private boolean registered;

	public MineralNode() {
		// needed by externalizable
	}

	/**
	 * applyKind must run first so health starts equal to the kind's max health. An unlisted kind
	 * keeps 100 and stays not diggable.
	 */
	public MineralNode(int kind) {
		this.kind = kind;
		applyKind();
		health = maxHealth;
	}

	public int getType() {
		return kind;
	}

	public int getBackground() {
		return gridCol;
	}

	public int getOverlay() {
		return gridRow;
	}

	/*
	 * This is where we need to set the MineralNode attributes according to kind.
	 */
	public void applyKind() {
		// Arguments run maxHealth, solid, diggable, nearLava, richness, background, overlay, protect.
		// Kinds not listed, such as 11 and 14, change nothing.
		switch (kind) {
		case 1:
			setStats(100, false, false, false, 0, 1, 0, false);
			break;
		case 2:
			setStats(100, true, false, false, 0, 2, 0, false);
			break;
		case 3:
			setStats(120, true, true, false, 0, 3, 0, false);
			break;
		case 4:
			setStats(160, true, true, false, 0, 10, 0, false);
			break;
		case 5:
			setStats(80, true, true, false, -0.02f, 11, 0, false);
			break;
		case 6:
			setStats(120, true, true, false, 0.01f, 12, 0, false);
			break;
		case 7:
			setStats(100, true, false, false, 0, 0, 0, false);
			break;
		case 8:
			setStats(100, false, false, false, 0, 0, 0, false);
			break;
		case 9:
			setStats(120, true, true, true, 0.02f, 7, 0, false);
			break;
		case 10:
			setStats(160, true, true, false, 0.02f, 8, 0, false);
			break;
		case 12:
			setStats(100, true, true, false, 0, 13, 0, false);
			break;
		case 13:
			setStats(100, true, true, false, -0.05f, 0, 13, false);
			break;
		case 15:
			setStats(200, true, true, false, 1, 0, 1, false);
			break;
		case 16:
			setStats(240, true, true, false, 1, 0, 2, false);
			break;
		case 17:
			setStats(280, true, true, false, 1, 0, 3, false);
			break;
		case 18:
			setStats(320, true, true, false, 1, 0, 11, false);
			break;
		case 19:
			setStats(360, true, true, false, 1, 0, 12, false);
			break;
		case 20:
			setStats(1, true, true, false, -10, 0, 14, true);
			break;
		case 21:
			setStats(1, true, true, false, -10, 0, 15, true);
			break;
		case 22:
			setStats(1, true, true, false, -10, 0, 16, true);
			break;
		case 23:
			setStats(1, true, true, false, -10, 0, 17, true);
			break;
		case 24:
			setStats(1, true, true, false, -10, 0, 18, true);
			break;
		case 25:
			setStats(1, true, true, false, -10, 0, 19, true);
			break;
		case 26:
			setStats(1, true, true, false, -10, 0, 20, true);
			break;
		case 27:
			setStats(1, true, true, false, -10, 0, 21, true);
			break;
		case 28:
			setStats(1, true, true, false, -10, 0, 22, true);
			break;
		case 29:
			setStats(1, true, true, false, -10, 0, 23, true);
			break;
		case 30:
			setStats(1, true, true, false, 1, 0, 24, false);
			break;
		case 31:
			setStats(1, true, true, false, -10, 0, 25, true);
			break;
		case 32:
			setStats(1, true, true, false, -10, 0, 26, true);
			break;
		case 33:
			setStats(1, true, true, false, -10, 0, 27, true);
			break;
		case 34:
			setStats(1, true, true, false, 1, 0, 28, false);
			break;
		case 35:
			setStats(1, true, true, false, 1, 0, 29, false);
			break;
		case 36:
			setStats(1, true, true, false, 1, 0, 30, false);
			break;
		case 37:
			setStats(1, true, true, false, 1, 0, 31, false);
			break;
		case 38:
			setStats(1, true, true, false, 1, 0, 32, false);
			break;
		case 39:
			setStats(1, true, true, false, 1, 0, 33, false);
			break;
		case 40:
			setStats(400, true, true, false, 1, 0, 34, false);
			break;
		case 41:
			setStats(100, true, false, false, 0, 1, 0, false);
			break;
		default:
			break;
		}
	}

	/*
	 * This is how a node can take damage.
	 */
	public void takeDamage(float damage) {
		// Nodes that are not diggable ignore all damage.
		if (active) {
			// kind 13 starts decaying on its first hit instead of losing health
			if (kind == 13 && !recovering) {
				startDecay();
			} else {
				health -= damage;
			}
			if (health <= 0) {
				finished = true;
				// The registered flag keeps each node in the active list at most once, whichever of
				// the four paths reaches it first.
				if (!registered) {
					OreInventory.getInstance().getActiveTiles().add(this);
					registered = true;
				}
			}

		}
	}

	public void setStats(float maxH, boolean solid, boolean diggable, boolean nearLava, float richness, int background, int overlay,
			boolean protect) {
		setMaxHealth(maxH);
		setSolid(solid);
		setDiggable(diggable);
		setNearLava(nearLava);
		setRichness(richness);
		setBackground(background);
		setOverlay(overlay);
		this.hardened = protect;
	}

	public void setSupport(int support) {
		this.score = support;
	}

	public void tick(boolean soundOn) {
		// Seconds since plantBomb() on the game clock: 2500 ms apart gives 2. startTime
		// is not moved here, so elapsed keeps growing and is added to timer again on every call.
		long now = OreInventory.getInstance().getTimeMillis();
		long elapsed = (now - startTime) / 1000;
		if (elapsed > 0) {
			timer += elapsed;
		}
		// At most one blink toggle per call, so a timer of 19 flips once and leaves 11.
		if (timer > 8) {
			if (!blinking) {
				blinking = true;
				if (soundOn)
					SoundManager.getInstance().playTick(0.1f);
			} else {
				blinking = false;
				if (soundOn)
					SoundManager.getInstance().playTock(0.1f);
			}
			timer -= 8;
		}
		// The sound plays only before the first damage step.
		if (elapsed > 1 && stepCount < 1) {
			if (soundOn)
				SoundManager.getInstance().playBoom(0.2f, 1.0f);
		}
		// Each step removes a fifth of max health, so five steps take a full node to zero. After
		// six steps, the next call resets the cycle so plantBomb() can begin it again.
		if (elapsed > 1 && stepCount < 6) {
			takeDamage(maxHealth / 5f);
			stepCount++;
		} else if (stepCount >= 6) {
			started = false;
			timer = 0;
			stepCount = 0;
			blinking = false;
		}
	}

	public void destroy() {
		// Unlike takeDamage, this finishes kind 13 at once without decay.
		if (active) {
			health = 0;
			finished = true;
			if (!registered) {
				OreInventory.getInstance().getActiveTiles().add(this);
				registered = true;
			}
		}
	}

	public void setSolid(boolean solid) {
		this.flipped = solid;
	}

	public void setRichness(float richness) {
		this.bonus = richness;
	}

	public void setAnchorX(int x) {
		anchorX = x;
	}

	public void setAnchorY(int y) {
		anchorY = y;
	}

	public boolean isProtected() {
		return hardened;
	}

	public void setDiggable(boolean diggable) {
		this.active = diggable;
	}

	public void setHealth(float h) {
		this.health = h;
	}

	@Override
	public Object clone() {
		// Shallow copy.
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return o;
	}

	public void plantBomb() {
		// Repeat calls while started keep the first startTime.
		if (!started) {
			started = true;
			startTime = OreInventory.getInstance().getTimeMillis();
			if (!registered) {
				OreInventory.getInstance().getActiveTiles().add(this);
				registered = true;
			}
		}
	}

	public void setMaxHealth(float maxh) {
		this.maxHealth = maxh;
	}

	public void setBackground(int background) {
		gridCol = background;
	}

	public void setNearLava(boolean h) {
		hidden = h;
	}

	public void startDecay() {
		if (active) {
			recovering = true;
			if (!registered) {
				OreInventory.getInstance().getActiveTiles().add(this);
				registered = true;
			}
		}
	}

	public void setOverlay(int overlay) {
		gridRow = overlay;
	}

	public void setHasGem(boolean hasGem) {
		this.locked = hasGem;
	}

	/**
	 * With max health 100 each call costs 2, so a full node is empty after 50 calls.
	 */
	public void decay() {
		// drains a fiftieth of the max health per call, for at most 200 calls
		takeDamage(maxHealth / 50f);
		recoverTicks++;
		// Clearing recovering makes the next kind 13 hit restart the decay rather than deal damage.
		if (recoverTicks >= 200) {
			recovering = false;
			recoverTicks = 0;
		}
	}

	public void setRegistered(boolean b) {
		registered = b;
	}

	public boolean hasBomb() {
		return started;
	}

	public boolean isSolid() {
		return flipped;
	}

	public boolean isDiggable() {
		return active;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isNearLava() {
		return hidden;
	}

	public float getRichness() {
		return bonus;
	}

	public boolean hasGem() {
		return locked;
	}

	public boolean isBombLit() {
		return blinking;
	}

	public boolean hasLadder() {
		return lockCount > 0;
	}

	public void addLadder() {
		lockCount++;
	}

	/**
	 * No lower bound, so an unmatched removal leaves hasLadder false until later adds balance it.
	 */
	public void removeLadder() {
		lockCount--;
	}

	public boolean hasBridge() {
		return holdCount > 0;
	}

	public void addBridge() {
		holdCount++;
	}

	public void removeBridge() {
		holdCount--;
	}

	public int getSupport() {
		return score;
	}

	public float getHealth() {
		return health;
	}

	public float getMaxHealth() {
		return maxHealth;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException {
		// Must read in exactly the order writeExternal writes. Registered stays false, so a
		// restored node can enter the active list again.
		kind = in.readInt();
		gridCol = in.readInt();
		gridRow = in.readInt();
		maxHealth = in.readFloat();
		health = in.readFloat();
		flipped = in.readBoolean();
		active = in.readBoolean();
		finished = in.readBoolean();
		hidden = in.readBoolean();
		bonus = in.readFloat();
		started = in.readBoolean();
		startTime = in.readLong();
		blinking = in.readBoolean();
		lockCount = in.readInt();
		holdCount = in.readInt();
		timer = in.readInt();
		stepCount = in.readInt();
		score = in.readInt();
		recovering = in.readBoolean();
		recoverTicks = in.readInt();
		hardened = in.readBoolean();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(kind);
		out.writeInt(gridCol);
		out.writeInt(gridRow);
		out.writeFloat(maxHealth);
		out.writeFloat(health);
		out.writeBoolean(flipped);
		out.writeBoolean(active);
		out.writeBoolean(finished);
		out.writeBoolean(hidden);
		out.writeFloat(bonus);
		out.writeBoolean(started);
		out.writeLong(startTime);
		out.writeBoolean(blinking);
		out.writeInt(lockCount);
		out.writeInt(holdCount);
		out.writeInt(timer);
		out.writeInt(stepCount);
		out.writeInt(score);
		out.writeBoolean(recovering);
		out.writeInt(recoverTicks);
		out.writeBoolean(hardened);
	}

	public boolean isDecaying() {
		return recovering;
	}

	public int getAnchorX() {
		return anchorX;
	}

	public int getAnchorY() {
		return anchorY;
	}
}
