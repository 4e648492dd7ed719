/*
 * Holds one game's state: the per-level data (running flag, grid, item, trap and exposed-tile
 * lists, miners, stats snapshot) and the values that outlive a level (level number, player type,
 * upgrade flags). Callers fill the level data through the setters and initStats and drop it with
 * clearState or nextLevel. writeExternal and readExternal save and restore the whole object as one
 * record, so they must keep the same field order.
 */
package uk.ac.norratra.mythic.mining.free.miner;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * On reading, the implicit public no-arg constructor runs first, then readExternal overwrites
 * every field, including the level and flags (upgrades) defaults.
 */
public class GameState implements Externalizable {

    // Fixed to the value the saved games and options were written with.
    private static final long serialVersionUID = 807961388997869875L;

    private boolean running;

    private MineralNode[][] grid;

    private CopyOnWriteArrayList items;

    private CopyOnWriteArrayList traps;

    private CopyOnWriteArrayList gems;

    private Miner[] actors;

    private Snapshot stats;

    private int score;

    /**
     * Starts at 1; nextLevel adds one, and getHazardLevel and getCost are both computed from it.
     */
    private int level = 1;

    private FlagSet upgrades = new FlagSet();

    /**
     * Same as clearState plus a level step. The player's type and the flags carry over to the next level.
     */
    public void nextLevel() {
        level += 1;
        running = false;
        grid = null;
        items = null;
        traps = null;
        gems = null;
        actors = null;
        stats = null;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setItems(CopyOnWriteArrayList items) {
        this.items = items;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setActors(Miner[] actors) {
        this.actors = actors;
    }

    public void setGrid(MineralNode[][] grid) {
        this.grid = grid;
    }

    /**
     * Drops only the per-level data; level, player type and upgrades stay as they are.
     */
    public void clearState() {
        running = false;
        grid = null;
        items = null;
        traps = null;
        gems = null;
        actors = null;
        stats = null;
    }

    public void setPlayerType(int playerType) {
        // The player type is kept in the score field, which is written and read as an int after
        // the stats snapshot.
        this.score = playerType;
    }

    public void setTraps(CopyOnWriteArrayList traps) {
        this.traps = traps;
    }

    public int getLevel() {
        return level;
    }

    public void setExposedTiles(CopyOnWriteArrayList exposedTiles) {
        this.gems = exposedTiles;
    }

    public MineralNode[][] getGrid() {
        return grid;
    }

    public CopyOnWriteArrayList getItems() {
        return items;
    }

    public CopyOnWriteArrayList getTraps() {
        return traps;
    }

    public CopyOnWriteArrayList getExposedTiles() {
        return gems;
    }

    public Miner[] getActors() {
        return actors;
    }

    public Snapshot getStats() {
        return stats;
    }

    public void initStats() {
        // The new Snapshot takes OreInventory's current tick count and its counts array itself, so
        // later count changes show in this snapshot until it is written out.
        stats = new Snapshot();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * True while no level is in progress.
     */
    public boolean isGameOver() {
        return !running;
    }

    public int getPlayerType(){
        return score;
    }
    public int getHazardLevel(){
        // Rises by 2 per level up to 24, then by 1 per 5 levels with integer division: level 1
        // gives -22, level 12 gives 0, level 24 gives 24, level 25 gives 25 and level 30 gives 26.
        return level <= 24 ? (level * 2) - 24 : (level / 5) + 20;
    }

    public int getCost () {
        // Level 1 costs 650 and each further level adds 150.
        return 150 * level + 500;
    }

    public FlagSet getFlags() {
        // Returns the held FlagSet, so changes made through it are kept in the next write.
        return upgrades;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Reads in exactly the order writeExternal writes; changing either order alone stops
        // existing saves from loading. A cast throws ClassCastException if the stream holds
        // another type there.
        running = in.readBoolean();
        level = in.readInt();
        grid = (MineralNode[][]) in.readObject();
        items = (CopyOnWriteArrayList) in.readObject();
        traps = (CopyOnWriteArrayList) in.readObject();
        gems = (CopyOnWriteArrayList) in.readObject();
        actors = (Miner[]) in.readObject();
        stats = (Snapshot) in.readObject();
        score = in.readInt();
        upgrades = (FlagSet) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeBoolean(running);
        out.writeInt(level);
        out.writeObject(grid);
        out.writeObject(items);
        out.writeObject(traps);
        out.writeObject(gems);
        out.writeObject(actors);
        out.writeObject(stats);
        out.writeInt(score);
        out.writeObject(upgrades);


    }
}
