/*
 * Drives the app end to end on the JVM. Robolectric builds and resumes the activity, and button
 * clicks run the real view handlers. The GL renderer is called by hand with the recording GL10 in
 * place of a device. The surface must be created and sized before the first onDrawFrame, and
 * touches go through dispatchTouchEvent as the system would deliver them.
 */
package uk.ac.norratra.mythic.mining.free;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import gl.StubGL10;
import uk.ac.norratra.mythic.mining.free.miner.OreInventory;

/**
 * Starts DigMain as a user would, with the host's part done here: Robolectric creates the
 * activity, the music is registered, and the GL surface callbacks run through the GPU stand-in.
 * Prints what the screen shows: the menu, a new game as a dwarf, then frames of level 1 with the
 * player walking and digging.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDigMain {

    @Test
    public void start() {
        // Robolectric's media player shadow rejects a data source it has no info for, so the track
        // is given a 2000 ms duration and no preparation delay before the activity is built.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://uk.ac.norratra.mythic.mining.free/" + R.raw.track_2),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        DigMain main = Robolectric.buildActivity(DigMain.class).setup().get();
        print("Menu", main);
        main.findViewById(R.id.new_game).performClick();
        print("New game", main);
        main.findViewById(R.id.dwarf).performClick();
        StubGL10 gpu = new StubGL10();
        main.renderer.onSurfaceCreated(gpu.gl, null);
        // After this the renderer only draws when play calls onDrawFrame, so the frame counts
        // passed to play set how far the game advances.
        main.renderer.onSurfaceChanged(gpu.gl, 480, 320);
        // Hold "dig right" to walk off the base, then "dig down".
        play(main, gpu, 135, 160, 150);
        play(main, gpu, 82, 213, 300);
        print("Level " + main.level, main);
        System.out.println("  player at column " + main.renderer.getPlayer().getTileX() + ", row "
                + main.renderer.getPlayer().getTileY() + ", carrying " + main.renderer.getPlayer().getInventoryCount()
                + " gems; " + gpu.getDraws().size() + " sprites drawn");
        System.out.println("  banked: " + java.util.Arrays.toString(OreInventory.getInstance().getCounts()));
        main.onBackPressed();
        print("Back", main);
    }

    /**
     * Holds a button for some frames; each hint that shows is printed, then tapped away.
     */
    private static void play(DigMain main, StubGL10 gpu, float x, float y, int frames) {
        touch(main, MotionEvent.ACTION_DOWN, x, y);
        for (int frame = 0; frame < frames; frame++) {
            main.renderer.onDrawFrame(gpu.gl);
            // When a hint shows, the hold is broken off: the hint is printed, a release at 240, 40
            // taps it away, and the same button is pressed again so the hold carries on through
            // the remaining frames.
            if (main.findViewById(R.id.hint).getVisibility() == View.VISIBLE) {
                print("Hint", main);
                touch(main, MotionEvent.ACTION_UP, 240, 40);
                touch(main, MotionEvent.ACTION_DOWN, x, y);
            }
        }
        touch(main, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(DigMain main, int action, float x, float y) {
        // Each event uses the current uptime as both its down time and its event time, with no
        // meta keys held.
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void print(String title, DigMain main) {
        System.out.println(title + ":");
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is skipped together with everything under it; Buttons print with their
        // text because they are TextViews, and leaf views from com.android packages are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (!(view.getClass().getName().startsWith("com.android"))) {
            System.out.println("  " + view.getClass().getSimpleName());
        }
    }
}
