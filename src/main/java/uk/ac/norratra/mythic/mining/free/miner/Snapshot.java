/*
 * Captures OreInventory's tick count and its counts array itself at construction, so
 * OreInventory.loadFrom can restore them later.
 */
package uk.ac.norratra.mythic.mining.free.miner;

import java.io.Serializable;

public class Snapshot implements Serializable {

    private long ticks = 1;

    private int[] counts;

    public Snapshot() {
        ticks = OreInventory.getInstance().getTicks();
        counts = OreInventory.getInstance().getCounts();
    }

    public long getTicks() {
        return ticks;
    }

    public int[] getCounts() {
        return counts;
    }
}
