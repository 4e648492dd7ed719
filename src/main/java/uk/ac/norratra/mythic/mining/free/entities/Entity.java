package uk.ac.norratra.mythic.mining.free.entities;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.ac.norratra.mythic.mining.free.miner.Miner;
import uk.ac.norratra.mythic.mining.free.miner.MineralNode;

/**
 * Base class for game objects that are updated against the grid.
 */
public abstract class Entity implements Serializable {

    // Fixed to the value the saved games and options were written with.
    private static final long serialVersionUID = -7755874274566773480L;

    public abstract float getX();

    /**
     * Called once per game step. The lists are copy-on-write, so they can be iterated while
     * entries are added or removed.
     */
    public abstract void update(MineralNode[][] grid, Miner[] miners, CopyOnWriteArrayList exposedTiles,
                                CopyOnWriteArrayList pickups, CopyOnWriteArrayList projectiles);

    public abstract float getY();

    public abstract int getKind();

    public abstract int getDirection();

    public abstract int getFrame();

    /**
     * Starts false; only subclasses can set it.
     */
    protected boolean active;

    public abstract boolean isFinished();

    public boolean isActive() { return active; }
}
