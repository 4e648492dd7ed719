/*
 * Robolectric tests of play on the game screen. Each starts a level through GameHarness, drives it
 * with touches and hand-run frames, and checks the grid, the player, the banked counts and the
 * level flow. Moves, digs and teleports need frames to play out after the touch that starts them.
 */
package uk.ac.norratra.mythic.mining.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import uk.ac.norratra.mythic.mining.free.miner.GameState;
import uk.ac.norratra.mythic.mining.free.miner.Game;
import uk.ac.norratra.mythic.mining.free.miner.MineralNode;
import uk.ac.norratra.mythic.mining.free.miner.OreInventory;
import uk.ac.norratra.mythic.mining.free.miner.Sprite;
import uk.ac.norratra.mythic.mining.free.render.GameRenderer;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest extends GameHarness {

    private void playWithoutHints(int minerButton) {
        // Set before newGame because startGame copies the hints option into the level's flags.
        main.settings.setHintsOn(false);
        newGame(minerButton);
        // One frame closes the loader.
        frames(1);
    }

    @Test
    public void newLevelLoadsAndItsLoaderCloses() {
        newGame(R.id.goblin);
        // The loader stays up until the first frame posts closeLoader.
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading).getVisibility());
        frames(1);
        assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());
        assertEquals(1, main.level);
        assertEquals(3, player().getType());
    }

    @Test
    public void diggingDownChangesTheGridUnderThePlayer() {
        playWithoutHints(R.id.dwarf);
        MineralNode[][] grid = grid();
        int col = player().getTileX();
        int row = player().getTileY() + 1;
        // The base floor cannot be dug: put dirt under the player.
        MineralNode dirt = new MineralNode(3);
        dirt.setAnchorX(col);
        dirt.setAnchorY(row);
        grid[row][col] = dirt;
        // Held without a lift, so the dig goes on through the frames below.
        touch(MotionEvent.ACTION_DOWN, 82, 213);
        frames(150);
        assertTrue(dirt.isFinished());
        assertNotSame(dirt, grid[row][col]);
        assertFalse(grid[row][col].isSolid());
        // The player has dropped into the dug cell.
        assertEquals(row, player().getTileY());
    }

    @Test
    public void aFrameDrawsThePlayersSprite() throws Exception {
        playWithoutHints(R.id.dwarf);
        Set<Integer> dwarfTextures = new HashSet<>();
        // Row 0 of each frame array is taken as the dwarf's, type 0, and the private texture names
        // are read by reflection.
        for (String frames : new String[]{"leftWalkFrames", "rightWalkFrames", "leftDigFrames", "rightDigFrames"}) {
            Field field = GameRenderer.class.getDeclaredField(frames);
            field.setAccessible(true);
            Field texture = Sprite.class.getDeclaredField("texture");
            texture.setAccessible(true);
            for (Sprite sprite : ((Sprite[][]) field.get(main.renderer))[0]) {
                if (sprite != null) {
                    dwarfTextures.add(texture.getInt(sprite));
                }
            }
        }
        gpu.getDraws().clear();
        frames(1);
        // A recorded draw must pair a dwarf texture with 4, the vertex count Sprite.draw passes to
        // glDrawArrays.
        assertTrue(gpu.getDraws().stream().anyMatch(draw -> dwarfTextures.contains(draw[0]) && draw[1] == 4));
        // every miner's matrix is popped once it was pushed, and only then
        assertEquals(0, gpu.getLowestMatrixDepth());
        assertEquals(0, gpu.getMatrixDepth());
    }

    @Test
    public void touchesMoveBuildTeleportAndZoom() {
        playWithoutHints(R.id.dwarf);
        MineralNode[][] grid = ledge();
        float startX = player().getX();
        int row = player().getTileY();
        // dig right walks off the base, up to the wall
        touch(MotionEvent.ACTION_DOWN, 135, 160);
        frames(200);
        touch(MotionEvent.ACTION_UP, 135, 160);
        // Holding the touch for 200 frames must carry the player exactly seven columns, facing
        // direction 1.
        assertEquals(startX + 7, player().getX(), 0.01f);
        assertEquals(1, player().getDirection());
        // up with open sky above builds a ladder on the player's cell
        int col = player().getTileX();
        touch(MotionEvent.ACTION_DOWN, 82, 100);
        assertTrue(grid[row][col].hasLadder());
        touch(MotionEvent.ACTION_UP, 82, 100);
        // zoom pauses the game until the next tap
        tap(25, 290);
        float x = player().getX();
        frames(20);
        // No movement at all over 20 frames while zoomed.
        assertEquals(x, player().getX(), 0f);
        tap(240, 40);
        // teleport home
        tap(82, 290);
        assertTrue(player().isTeleportingOut());
        frames(200);
        assertEquals(player().getSpawnX(), player().getX(), 0.01f);
    }

    @Test
    public void upAtTheBaseBanksTheLoadAndReturnChargeTakesThePlayerBack() {
        playWithoutHints(R.id.dwarf);
        // walk off the base, then teleport home from there
        ledge();
        touch(MotionEvent.ACTION_DOWN, 135, 160);
        frames(200);
        touch(MotionEvent.ACTION_UP, 135, 160);
        float awayX = player().getX();
        float awayY = player().getY();
        tap(82, 290);
        frames(200);
        assertTrue(main.renderer.isAtBase());
        // Two items go straight into slot 3 of the player's load.
        player().getInventory()[3] = 2;
        // At the base this tap makes onTouch return 1, so DigMain deposits the load and adds a
        // return charge.
        tap(82, 100);
        // two slot-3 gems at level 1 (hazard -22) are worth 2 * 23
        assertEquals(46, OreInventory.getInstance().getCount(0));
        assertEquals(0, player().getInventoryCount());
        assertEquals(1, player().getReturnCharges());
        // the return button and its charge count leave the matrix stack as they found it
        frames(1);
        assertEquals(0, gpu.getMatrixDepth());
        tap(214, 290);
        assertEquals(0, player().getReturnCharges());
        frames(200);
        // The return charge lands back on the tile the teleport left from.
        assertEquals(Math.round(awayX), player().getTileX());
        assertEquals(Math.round(awayY), player().getTileY());
    }

    @Test
    public void rivalsDigGemsAndBankThem() {
        playWithoutHints(R.id.dwarf);
        OreInventory inventory = OreInventory.getInstance();
        // Capped at 60000 frames so a rival that never banks fails the test instead of hanging it.
        for (int frame = 0; frame < 60000 && inventory.getBestNonZeroCount() == 0; frame++) {
            frames(1);
        }
        // rivals bank 50 a load on level 1
        assertEquals(50, inventory.getBestNonZeroCount());
        assertEquals(0, inventory.getCount(0));
    }

    @Test
    public void reachingTheGoalFirstLeadsToTheNextLevel() {
        playWithoutHints(R.id.wizard);
        GameRenderer first = main.renderer;
        // Banking the level's cost for index 0 meets the goal; after 150 frames, a tap moves on to
        // level 2 with a new renderer.
        OreInventory.getInstance().addCount(0, state().getCost());
        frames(150);
        tap(240, 160);
        assertNotSame(first, main.renderer);
        assertEquals(2, state().getLevel());
        assertEquals(2, main.level);
        assertEquals(1, player().getType());
        // The new level starts with the player's bank empty and the miner type kept.
        assertEquals(0, OreInventory.getInstance().getCount(0));
    }

    @Test
    public void aRivalReachingTheGoalReplaysTheLevel() {
        playWithoutHints(R.id.orc);
        GameRenderer first = main.renderer;
        // The same goal met by rival 2 replays level 1 instead, with that rival's count reset.
        OreInventory.getInstance().addCount(2, state().getCost());
        frames(150);
        tap(240, 160);
        assertNotSame(first, main.renderer);
        assertEquals(1, state().getLevel());
        assertEquals(0, OreInventory.getInstance().getCount(2));
    }

    @Test
    public void aHintShowsAndPausesTheGameUntilATap() {
        // Hints are on here, so the first frame posts two of them and the renderer stops.
        newGame(R.id.dwarf);
        frames(1);
        TextView hint = main.findViewById(R.id.hint);
        String[] hints = main.getResources().getStringArray(R.array.hints);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(hints[0] + "\n" + hints[1], hint.getText().toString());
        long ticks = OreInventory.getInstance().getTicks();
        frames(10);
        // Ticks stay still while the hint shows, and move again once the tap dismisses it.
        assertEquals(ticks, OreInventory.getInstance().getTicks());
        tap(240, 160);
        assertEquals(View.GONE, hint.getVisibility());
        frames(10);
        assertTrue(OreInventory.getInstance().getTicks() > ticks);
    }

    @Test
    public void levelFifteenAsksForARatingUnlessRated() {
        GameState state = new GameState();
        // Level 15 is the level this test expects to bring up the rating screen.
        state.setLevel(15);
        Game.getInstance().setState(state);
        main.settings.setHintsOn(false);
        main.startGame();
        surface();
        frames(1);
        assertNotNull(main.findViewById(R.id.rate_button));
        // Showing the rating screen saves but does not end the level.
        assertTrue(state.isRunning());

        // Once rated, handleMilestoneLevel returns early, so the game layout stays and no rate
        // button is found.
        main.settings.setRated(true);
        state.clearState();
        main.startGame();
        surface();
        frames(1);
        assertNull(main.findViewById(R.id.rate_button));
    }
}
