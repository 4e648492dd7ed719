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

/**
 * Starts DigMain as a user would, with the host's part done here: Robolectric creates the
 * activity, the music is registered, and the GL surface callbacks run through the GPU stand-in.
 * Prints what the screen shows: the menu, a new game as a dwarf, then frames of level 1 with the
 * player digging down.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDigMain {

    @Test
    public void start() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://uk.ac.norratra.mythic.mining.free/" + R.raw.track_2),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        DigMain main = Robolectric.buildActivity(DigMain.class).setup().get();
        print("Menu", main);
        main.findViewById(R.id.new_game).performClick();
        print("New game", main);
        main.findViewById(R.id.dwarf).performClick();
        StubGL10 gpu = new StubGL10();
        main.renderer.onSurfaceCreated(gpu.gl, null);
        main.renderer.onSurfaceChanged(gpu.gl, 480, 320);
        // Hold "dig down" for 200 frames; each hint that shows is printed, then tapped away.
        touch(main, MotionEvent.ACTION_DOWN, 82, 213);
        for (int frame = 0; frame < 200; frame++) {
            main.renderer.onDrawFrame(gpu.gl);
            View hint = main.findViewById(R.id.hint);
            if (hint.getVisibility() == View.VISIBLE) {
                print("Hint at frame " + frame, main);
                touch(main, MotionEvent.ACTION_UP, 240, 40);
                touch(main, MotionEvent.ACTION_DOWN, 82, 213);
            }
        }
        touch(main, MotionEvent.ACTION_UP, 82, 213);
        print("Level " + main.level, main);
        System.out.println("  player at column " + main.renderer.getPlayer().getTileX() + ", row "
                + main.renderer.getPlayer().getTileY() + ", carrying " + main.renderer.getPlayer().getInventoryCount()
                + " gems; " + gpu.getDraws().size() + " sprites drawn");
        main.onBackPressed();
        print("Back", main);
    }

    private static void touch(DigMain main, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void print(String title, DigMain main) {
        System.out.println(title + ":");
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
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
