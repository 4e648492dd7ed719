/*
 * Checks the mining model's rules one case at a time. It covers a saved GameState reading back
 * intact, node cloning, how a rival and a hunter move on an open grid, what advancing or clearing
 * a level keeps, and how cost, hazard, banked values and OreInventory's leading slot follow from
 * the state. Every test starts from a fresh GameState placed in the Game singleton and from
 * emptied OreInventory counts, so nothing set in one test carries over to the next.
 */
package uk.ac.norratra.mythic.mining.free.miner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.ac.norratra.mythic.mining.free.entities.Hunter;

public class ModelRulesTest {

    private GameState state;

    @Before
    public void newGame() {
        state = new GameState();
        Game.getInstance().setState(state);
        // OreInventory is a singleton, so without this reset counts banked in one test, such as
        // the 900 or the 120, would show in the next test's assertions.
        OreInventory.getInstance().reset();
    }

    @Test
    public void savedGameStateReadsBackWithItsGridMinersAndBankedCounts() throws Exception {
        state.setLevel(3);
        state.setPlayerType(2);
        state.getFlags().set(5);
        MineralNode dirt = new MineralNode(3);
        dirt.addLadder();
        dirt.setSupport(4);
        state.setGrid(new MineralNode[][]{{new MineralNode(1), dirt}});
        Miner orc = new Miner(2, 7f, 9f, false, 0);
        state.setActors(new Miner[]{orc});
        OreInventory.getInstance().addCount(1, 120);
        // initStats runs after the addCount, and the last assertion reads 120 from slot 1 of the
        // stats that came back, so the stats carry the banked counts through serialization.
        state.initStats();
        state.setItems(new CopyOnWriteArrayList());
        state.setTraps(new CopyOnWriteArrayList());
        state.setExposedTiles(new CopyOnWriteArrayList());
        state.setRunning(true);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream at the end of the try block flushes its buffer before toByteArray is
        // taken; reading any earlier could meet a truncated stream.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(state);
        }
        GameState read;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            read = (GameState) in.readObject();
        }

        assertTrue(read.isRunning());
        assertFalse(read.isGameOver());
        assertEquals(3, read.getLevel());
        assertEquals(2, read.getPlayerType());
        assertTrue(read.getFlags().isSet(5));
        MineralNode node = read.getGrid()[0][1];
        assertEquals(3, node.getType());
        assertTrue(node.hasLadder());
        assertEquals(4, node.getSupport());
        assertTrue(node.isSolid() && node.isDiggable());
        assertEquals(2, read.getActors()[0].getType());
        assertEquals(7f, read.getActors()[0].getX(), 0f);
        assertEquals(120, read.getStats().getCounts()[1]);
    }

    @Test
    public void aNodeClonesIntoACopyOfItself() {
        MineralNode dirt = new MineralNode(3);
        dirt.setSupport(4);
        MineralNode copy = (MineralNode) dirt.clone();
        assertNotSame(dirt, copy);
        assertEquals(3, copy.getType());
        assertEquals(4, copy.getSupport());
    }

    /**
     * Each call builds new nodes, all of type 1, which these tests use as ground with nothing to
     * dig, so a grid one miner changes is never the grid another test or hunter sees.
     */
    private static MineralNode[][] openGrid() {
        MineralNode[][] grid = new MineralNode[11][11];
        for (int row = 0; row < 11; row++) {
            for (int col = 0; col < 11; col++) {
                grid[row][col] = new MineralNode(1);
            }
        }
        return grid;
    }

    @Test
    public void aGreedyRivalWithNothingToDigTurnsRound() throws Exception {
        Miner rival = new Miner(1, 5f, 5f, true, 1);
        // idleTicks is private, so reflection puts the rival straight at 30 idle ticks instead of
        // running 30 updates; a single decideMovement must then turn it to direction -1 at speed
        // 0.5.
        Field idleTicks = Miner.class.getDeclaredField("idleTicks");
        idleTicks.setAccessible(true);
        idleTicks.setInt(rival, 30);
        rival.decideMovement(openGrid(), new CopyOnWriteArrayList());
        assertEquals(-1, rival.getDirection());
        assertEquals(0.5f, rival.getSpeed(), 0f);
    }

    @Test
    public void aDiggingHunterDigsTheWayItIsSent() {
        Miner[] miners = {new Miner(0, 9f, 5f, false, 0)};
        // The two hunters differ only in the last constructor argument, -1 or 1, and both start at
        // y 5, so one update must move each to the side of 5 that the sign of that argument gives.
        Hunter upward = new Hunter(5f, 5f, false, 0, true, 0f, 0.95f, true, true, 1, -1);
        Hunter downward = new Hunter(5f, 5f, false, 0, true, 0f, 0.95f, true, true, 1, 1);
        upward.update(openGrid(), miners, null, null, null);
        downward.update(openGrid(), miners, null, null, null);
        assertTrue(upward.getY() < 5f);
        assertTrue(downward.getY() > 5f);
    }

    @Test
    public void nextLevelKeepsTheMinerTypeAndTutorialAndClearStateKeepsTheLevel() {
        state.setPlayerType(1);
        state.getFlags().set(0);
        state.setGrid(new MineralNode[1][1]);
        state.setRunning(true);
        // From the starting level 1, nextLevel gives level 2 but keeps player type 1 and flag 0,
        // drops the grid and reports the game over although running was set; clearState then
        // leaves level 2 as it is.
        state.nextLevel();
        assertEquals(2, state.getLevel());
        assertEquals(1, state.getPlayerType());
        assertTrue(state.getFlags().isSet(0));
        assertNull(state.getGrid());
        assertTrue(state.isGameOver());
        state.setRunning(true);
        state.clearState();
        assertEquals(2, state.getLevel());
        assertTrue(state.isGameOver());
    }

    @Test
    public void goalAndHazardGrowWithTheLevel() {
        // At the starting level the goal cost is 650 and the hazard is negative, -22; the hazard
        // reaches 24 at level 24 but only 26 at level 30, where the cost is 5000.
        assertEquals(650, state.getCost());
        assertEquals(-22, state.getHazardLevel());
        state.setLevel(24);
        assertEquals(24, state.getHazardLevel());
        state.setLevel(30);
        assertEquals(26, state.getHazardLevel());
        assertEquals(5000, state.getCost());
    }

    @Test
    public void bankingValuesGemsByHazardButRivalsBankFiftyOnLevelOne() {
        Miner player = new Miner(0, 5f, 9f, false, 0);
        Miner rival = new Miner(1, 6f, 9f, true, 1);
        // Each miner holds one gem in inventory slot 6. At the level 1 hazard of -22 the player's
        // gem banks 78 in slot 0 while the rival's banks a flat 50 in slot 1; at level 2 the same
        // gem adds 80 for the rival, giving 130.
        player.getInventory()[6] = 1;
        rival.getInventory()[6] = 1;
        player.depositInventory(state.getHazardLevel());
        rival.depositInventory(state.getHazardLevel());
        assertEquals(78, OreInventory.getInstance().getCount(0));
        assertEquals(50, OreInventory.getInstance().getCount(1));
        assertEquals(0, player.getInventoryCount());

        state.setLevel(2);
        rival.getInventory()[6] = 1;
        rival.depositInventory(state.getHazardLevel());
        assertEquals(50 + 80, OreInventory.getInstance().getCount(1));
    }

    @Test
    public void theLeadingRivalIsTheOneADefeatIsCheckedAgainst() {
        OreInventory inventory = OreInventory.getInstance();
        // Slot 0 leads overall with 900, yet the best non-zero slot skips it, and the 300 to 300
        // tie between slots 2 and 3 goes to slot 2; one more in slot 3 makes it lead at 301.
        inventory.addCount(0, 900);
        inventory.addCount(2, 300);
        inventory.addCount(3, 300);
        assertEquals(2, inventory.getBestNonZeroSlot());
        assertEquals(0, inventory.getBestSlot());
        inventory.addCount(3, 1);
        assertEquals(3, inventory.getBestNonZeroSlot());
        assertEquals(301, inventory.getBestNonZeroCount());
    }
}
