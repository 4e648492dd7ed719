package uk.ac.norratra.mythic.mining.free.miner;

import java.io.Serializable;

/**
 * Fixed 50 slots, indices 0 to 49. Others throw ArrayIndexOutOfBoundsException.
 */
public class FlagSet implements Serializable {

	// Fixed to the value the saved games and options were written with.
	private static final long serialVersionUID = 5074340102042444286L;

	private boolean modified;
	private boolean[] slots = new boolean[50];

	public void setEnabled(boolean enabled) {
		this.modified = enabled;
	}

	public boolean isEnabled() {
		return modified;
	}

	public boolean isSet(int i) {
		return slots[i];
	}

	/**
	 * Slots can only be set, never cleared, and the enabled flag (modified) is not touched here.
	 */
	public void set(int i) {
		slots[i] = true;
	}
}
