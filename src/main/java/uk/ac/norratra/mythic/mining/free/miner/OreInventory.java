/*
 * Keeps the collected counts for four slots, a tick counter and a list of active tiles in one
 * shared instance. reset or loadFrom must run before any count method, since counts is null until
 * then. Every change to a count rescans the slots to track the largest.
 */
package uk.ac.norratra.mythic.mining.free.miner;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton for collected counts, ticks and the active tiles.
 */
public class OreInventory {
    private static OreInventory instance = null;

    private int[] counts;

    private CopyOnWriteArrayList activeTiles;

    private int bestSlot;

    /**
     * Only slots 1 to 3 are candidates; it keeps its previous value when none of them is above
     * zero, and reset leaves it unchanged.
     */
    private int bestNonZeroSlot = 1;

    private long ticks = 1;

    public static OreInventory getInstance() {
        if (instance == null) {
            instance = new OreInventory();
        }
        return instance;
    }

    public int getCount(int slot) {
        return counts[slot];
    }

    public void addCount(int slot, int amount) {
        counts[slot] += amount;
        updateBestNonZeroSlot();
        updateBestSlot();
    }

    public void loadFrom(Snapshot snapshot){
        ticks = snapshot.getTicks();
        counts = snapshot.getCounts();
        initActiveTiles();
        updateBestNonZeroSlot();
        // bestSlot is cleared first because updateBestSlot keeps the old slot when every count is
        // zero or less.
        bestSlot = 0;
        updateBestSlot();
    }

    public void initActiveTiles(){
        activeTiles = new CopyOnWriteArrayList();
    }

    public void removeCount(int slot, int amount) {
        counts[slot] -= amount;
        updateBestNonZeroSlot();
        updateBestSlot();
    }

    public CopyOnWriteArrayList getActiveTiles(){
        return activeTiles;
    }

    public long getTicks(){
        return ticks;
    }

    /**
     * Rounded to whole milliseconds: 1 tick gives 17.
     */
    public long getTimeMillis(){
        // 10 ticks give 168 ms.
        return Math.round(ticks * 16.8);
    }

    public void incrementTicks(){
        ticks++;
    }

    public void reset() {
        ticks = 1;
        counts = new int[4];
        initActiveTiles();
        bestSlot = 0;
    }

    public void updateBestNonZeroSlot() {
        int best = 0;
        for (int slot = 1; slot < 4; slot++) {
            // Strict comparison gives ties to the lower slot: counts {5, 2, 2, 0} give
            // bestNonZeroSlot 1 and bestSlot 0.
            if (counts[slot] > best) {
                best = counts[slot];
                bestNonZeroSlot = slot;
            }
        }
    }
    public void updateBestSlot(){
        int best = 0;
        for (int slot = 0; slot < 4; slot++) {
            if (counts[slot] > best) {
                best = counts[slot];
                bestSlot = slot;
            }
        }
    }

    public int getBestSlot(){
        return bestSlot;
    }

    public int getBestNonZeroSlot() {
        return bestNonZeroSlot;
    }

    public int getBestNonZeroCount(){
        return counts[bestNonZeroSlot];
    }

    public int[] getCounts(){
        return counts;
    }


}
