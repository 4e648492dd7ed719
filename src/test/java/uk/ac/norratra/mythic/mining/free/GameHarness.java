/*
 * Base class the Robolectric tests extend: launch runs before each test, and the helpers play the
 * host's part around DigMain's renderer. A test must reach a renderer through newGame, or through
 * startGame plus surface, before frames or touches, since these use the renderer and the StubGL10
 * that surface makes. Renderer callbacks run on the test's main thread, so work they post with
 * Activity.runOnUiThread runs at once.
 */
package uk.ac.norratra.mythic.mining.free;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import gl.StubGL10;
import uk.ac.norratra.mythic.mining.free.miner.Game;
import uk.ac.norratra.mythic.mining.free.miner.GameState;
import uk.ac.norratra.mythic.mining.free.miner.MineralNode;
import uk.ac.norratra.mythic.mining.free.miner.Miner;

/**
 * Does the host's part for the tests: starts DigMain, registers the music, runs the renderer's
 * surface and frame callbacks through the GPU stand-in and passes touches.
 */
abstract class GameHarness {

    ActivityController<DigMain> controller;
    DigMain main;
    StubGL10 gpu;

    @Before
    public void launch() {
        // Game is process-wide, so a state left by an earlier test would otherwise show up as a
        // save.
        Game.getInstance().setState(null);
        // Registers the music resource with ShadowMediaPlayer, with a duration of 2000 ms and no
        // preparation delay, so the track can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://uk.ac.norratra.mythic.mining.free/" + R.raw.track_2),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        // setup takes the activity through create, start and resume, so the menu is showing.
        controller = Robolectric.buildActivity(DigMain.class).setup();
        main = controller.get();
    }

    /**
     * New game from the menu as the given miner type, with the GL surface made.
     */
    void newGame(int buttonId) {
        main.findViewById(R.id.new_game).performClick();
        main.findViewById(buttonId).performClick();
        surface();
    }

    void surface() {
        gpu = new StubGL10();
        main.renderer.onSurfaceCreated(gpu.gl, null);
        // Sized to 480 by 320 after creation, the same order a GLSurfaceView calls them in.
        main.renderer.onSurfaceChanged(gpu.gl, 480, 320);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            main.renderer.onDrawFrame(gpu.gl);
        }
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    GameState state() {
        return Game.getInstance().getState();
    }

    Miner player() {
        return main.renderer.getPlayer();
    }

    /**
     * Makes the ground right of the base known: open sky on rows 8 and 9 over a solid floor for
     * four columns, closed by a wall.
     */
    MineralNode[][] ledge() {
        MineralNode[][] grid = grid();
        int base = Math.round(player().getSpawnX());
        // With the spawn at column 2, columns 6 to 10 are rewritten, and row 9 of column 10 gets
        // type 2 as the wall.
        for (int col = base + 4; col <= base + 8; col++) {
            put(grid, 8, col, 1);
            put(grid, 9, col, col == base + 8 ? 2 : 1);
            put(grid, 10, col, 2);
        }
        return grid;
    }

    private static void put(MineralNode[][] grid, int row, int col, int type) {
        grid[row][col] = new MineralNode(type);
        // The anchors are set to the cell the node is placed in.
        grid[row][col].setAnchorX(col);
        grid[row][col].setAnchorY(row);
    }

    /**
     * The live grid, handed over by the renderer's own save path.
     */
    MineralNode[][] grid() {
        main.renderer.saveState();
        return state().getGrid();
    }
}
