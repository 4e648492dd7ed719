/*
 * Robolectric tests that drive DigMain through its menu, options, scores, rating and save paths,
 * with GameHarness building the activity and running renderer frames by hand. Each test starts
 * from launch with no game in the Game singleton. restart pauses, stops and destroys the activity,
 * so its onPause save runs, then builds a new one that must read the files back. Clicks and
 * touches run their listeners synchronously on the test thread, so assertions can follow them
 * directly.
 */
package uk.ac.norratra.mythic.mining.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import uk.ac.norratra.mythic.mining.free.miner.GameState;
import uk.ac.norratra.mythic.mining.free.miner.MineralNode;
import uk.ac.norratra.mythic.mining.free.miner.OreInventory;
import uk.ac.norratra.mythic.mining.free.miner.SoundManager;

@RunWith(RobolectricTestRunner.class)
public class DigMainTest extends GameHarness {

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    /**
     * Views of a layout that is no longer shown are not found, so null counts as hidden.
     */
    private boolean shows(int id) {
        View view = main.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private void restart() {
        controller.pause().stop().destroy();
        launch();
    }

    @Test
    public void menuOpensEachScreenAndComesBack() {
        // With no save, continue is hidden and the scores screen shows the no_game text.
        assertFalse(shows(R.id.continue_game));
        click(R.id.options);
        assertTrue(shows(R.id.hints_on));
        click(R.id.menu);
        assertTrue(shows(R.id.new_game));
        click(R.id.scores);
        assertEquals(main.getString(R.string.no_game), ((TextView) main.findViewById(R.id.scores_text)).getText().toString());
        click(R.id.menu);
        assertTrue(shows(R.id.new_game));
    }

    @Test
    public void newGameWithoutASaveStartsAtOnceAsTheChosenMiner() {
        click(R.id.new_game);
        // No save means no confirmation dialog; orc is the third button, type 2.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(R.id.orc);
        assertEquals(2, state().getPlayerType());
        assertEquals(2, player().getType());
        assertTrue(shows(R.id.game_view));
    }

    @Test
    public void newGameOverASaveAsksFirst() {
        newGame(R.id.dwarf);
        main.onBackPressed();
        GameState saved = state();
        click(R.id.new_game);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button and cancelling must both keep the very same GameState object.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertSame(saved, state());
        assertTrue(shows(R.id.new_game));
        click(R.id.new_game);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertSame(saved, state());
        click(R.id.new_game);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so that whatever the positive button posts runs before the chooser is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(R.id.goblin));
        click(R.id.goblin);
        assertEquals(3, player().getType());
    }

    @Test
    public void leavingTheGameSavesItAndContinueResumesItAfterARestart() {
        // Hints off, so no hint pauses the renderer during the frames below.
        main.settings.setHintsOn(false);
        newGame(R.id.wizard);
        ledge();
        frames(1);
        tap(135, 160);
        frames(60);
        float x = player().getX();
        // a cell that is crumbling when the game is left
        MineralNode[][] saved = grid();
        int row = player().getTileY() + 6;
        int col = 1;
        while (!saved[row][col].isDiggable()) {
            col++;
        }
        saved[row][col].startDecay();
        main.onBackPressed();
        assertTrue(shows(R.id.continue_game));
        // The relaunch reads the file written on back, and the state comes back still running.
        restart();
        assertTrue(state().isRunning());
        click(R.id.continue_game);
        // Continue makes a new renderer, so a new surface is needed before any frame.
        surface();
        // Zero tolerance: the position must come back exactly as saved.
        assertEquals(x, player().getX(), 0f);
        assertEquals(1, player().getType());
        frames(1);
        assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());
        // it goes on crumbling, and breaks once
        MineralNode crumbling = grid()[row][col];
        assertTrue(crumbling.isDecaying());
        for (int frame = 0; frame < 100 && !crumbling.isFinished(); frame++) {
            frames(1);
        }
        assertTrue(crumbling.isFinished());
        // Exactly one entry, so restoring must not list the crumbling tile twice.
        assertEquals(1, OreInventory.getInstance().getActiveTiles().stream().filter(tile -> tile == crumbling).count());
    }

    @Test
    public void aGameAndOptionsSavedByTheEarlierBuildStillLoad() throws Exception {
        // Destroyed first so its onPause writes cannot overwrite the copied files.
        controller.pause().stop().destroy();
        for (String name : new String[]{DigMain.GAME_FILE, DigMain.SETTINGS_FILE}) {
            // Fixture saves from the test resources under /saves/ take the place of the app's own
            // files before the relaunch.
            try (InputStream in = getClass().getResourceAsStream("/saves/" + name)) {
                Files.copy(in, new File(main.getFilesDir(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        launch();
        assertTrue(shows(R.id.continue_game));
        // These asserts pin the fixture's content: level, miner type, a hint flag, a ladder,
        // actors, traps and both settings.
        assertEquals(3, state().getLevel());
        assertEquals(2, state().getPlayerType());
        assertTrue(state().getFlags().isSet(5));
        assertTrue(state().getGrid()[3][2].hasLadder());
        assertEquals(2, state().getActors().length);
        assertEquals(4, state().getTraps().size());
        assertTrue(main.settings.isRated());
        assertFalse(main.settings.isSoundOn());
    }

    @Test
    public void optionsAreSavedAndReadBack() {
        click(R.id.options);
        ((CheckBox) main.findViewById(R.id.hints_on)).setChecked(false);
        ((CheckBox) main.findViewById(R.id.sound_on)).setChecked(false);
        // Unchecking sound switches off both effects and music at once.
        assertFalse(SoundManager.getInstance().isSoundEnabled());
        assertFalse(SoundManager.getInstance().isMusicEnabled());
        restart();
        // The new activity reads these from the settings file that the checkbox handlers wrote.
        assertFalse(main.settings.isHintsOn());
        assertFalse(main.settings.isSoundOn());
        click(R.id.options);
        assertFalse(((CheckBox) main.findViewById(R.id.sound_on)).isChecked());
        ((CheckBox) main.findViewById(R.id.sound_on)).setChecked(true);
        assertTrue(SoundManager.getInstance().isSoundEnabled());
    }

    @Test
    public void reloadedMusicReleasesTheTrackBeforeIt() {
        List<MediaPlayer> tracks = new ArrayList<>();
        // Records every MediaPlayer built, so the tracks can be counted and the first one's state
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> tracks.add(player));
        SoundManager sounds = SoundManager.getInstance();
        sounds.setSoundEnabled(false);
        sounds.setMusicEnabled(true);
        sounds.loadSounds(main);
        sounds.loadSounds(main);
        assertEquals(2, tracks.size());
        // END is a released player's state, so the first track was released when the second was
        // loaded.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tracks.get(0)).getState());
    }

    @Test
    public void scoresShowTheLevelGoalAndWhatEachMinerBanked() {
        newGame(R.id.dwarf);
        // Banking 70 for index 2 must show as "Rival 2: 70", while index 0 stays at "You: 0".
        uk.ac.norratra.mythic.mining.free.miner.OreInventory.getInstance().addCount(2, 70);
        main.onBackPressed();
        click(R.id.scores);
        String text = ((TextView) main.findViewById(R.id.scores_text)).getText().toString();
        assertEquals("Level 1, goal 650\nYou: 0\nRival 1: 0\nRival 2: 70\nRival 3: 0", text);
    }

    @Test
    public void quitSavesOnlyAnUnfinishedGame() {
        // With no game, quitting finishes the activity and writes no game file.
        click(R.id.quit);
        assertTrue(main.isFinishing());
        assertFalse(main.getFileStreamPath(DigMain.GAME_FILE).exists());

        launch();
        newGame(R.id.dwarf);
        main.onBackPressed();
        // Deleted after back saved it, so the file can only come back from the quit.
        main.getFileStreamPath(DigMain.GAME_FILE).delete();
        click(R.id.quit);
        assertTrue(main.getFileStreamPath(DigMain.GAME_FILE).exists());
    }

    @Test
    public void rateNeedsANetworkThenOpensTheStoreAndReturnsToTheMenu() {
        main.settings.setHintsOn(false);
        newGame(R.id.dwarf);
        main.handleMilestoneLevel();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network first: the attempt is refused and the rating stays unset.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.rate_button);
        assertTrue(main.rateMessage.getText().toString().contains("no network"));
        assertTrue(main.rateButton.isEnabled());
        assertFalse(main.settings.isRated());

        // A connected wifi network lets the attempt through to an ACTION_VIEW intent.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        click(R.id.rate_button);
        assertFalse(main.rateButton.isEnabled());
        assertTrue(main.settings.isRated());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Ten seconds of main looper time lets the return to the menu run. Continue shows because
        // the game was saved when the rating screen replaced it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shows(R.id.new_game));
        assertTrue(shows(R.id.continue_game));
    }

    @Test
    public void rateLaterGoesBackToTheMenu() {
        newGame(R.id.dwarf);
        main.handleMilestoneLevel();
        click(R.id.rate_later_button);
        assertTrue(shows(R.id.new_game));
    }

    @Test
    public void pauseSavesARunningGame() {
        newGame(R.id.dwarf);
        // Pausing the controller runs onPause while the game view is live, which saves.
        controller.pause();
        assertTrue(main.getFileStreamPath(DigMain.GAME_FILE).exists());
        // Saving leaves the level running.
        assertTrue(state().isRunning());
    }
}
