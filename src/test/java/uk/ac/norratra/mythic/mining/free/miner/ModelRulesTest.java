package uk.ac.norratra.mythic.mining.free.miner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModelRulesTest {

    private GameState state;

    @Before
    public void newGame() {
        state = new GameState();
        Game.getInstance().setState(state);
        OreInventory.getInstance().reset();
    }

    @Test
    public void savedGameStateReadsBackWithItsGridMinersAndBankedCounts() throws Exception {
        state.setLevel(3);
        state.setScore(2);
        state.getUpgrades().set(5);
        MineralNode dirt = new MineralNode(3);
        dirt.addLock();
        dirt.setSupport(4);
        state.setGrid(new MineralNode[][]{{new MineralNode(1), dirt}});
        Miner orc = new Miner(2, 7f, 9f, false, 0);
        state.setActors(new Miner[]{orc});
        OreInventory.getInstance().addCount(1, 120);
        state.initStats();
        state.setItems(new CopyOnWriteArrayList());
        state.setTraps(new CopyOnWriteArrayList());
        state.setGems(new CopyOnWriteArrayList());
        state.setRunning(true);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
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
        assertEquals(2, read.getScore());
        assertTrue(read.getUpgrades().isSet(5));
        MineralNode node = read.getGrid()[0][1];
        assertEquals(3, node.getType());
        assertTrue(node.hasLocks());
        assertEquals(4, node.getSupport());
        assertTrue(node.isFlipped() && node.isActive());
        assertEquals(2, read.getActors()[0].getType());
        assertEquals(7f, read.getActors()[0].getX(), 0f);
        assertEquals(120, read.getStats().getCounts()[1]);
    }

    @Test
    public void nextLevelKeepsTheMinerTypeAndTutorialAndClearStateKeepsTheLevel() {
        state.setScore(1);
        state.getUpgrades().set(0);
        state.setGrid(new MineralNode[1][1]);
        state.setRunning(true);
        state.nextLevel();
        assertEquals(2, state.getLevel());
        assertEquals(1, state.getScore());
        assertTrue(state.getUpgrades().isSet(0));
        assertNull(state.getGrid());
        assertTrue(state.isGameOver());
        state.setRunning(true);
        state.clearState();
        assertEquals(2, state.getLevel());
        assertTrue(state.isGameOver());
    }

    @Test
    public void goalAndHazardGrowWithTheLevel() {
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
