/*
 * Runs the whole app from one activity by swapping layouts for the menu, options, scores, miner
 * choice, rating and game screens. Settings and the GameState are Java-serialized to private
 * files. They are read once in onCreate and written on option changes, when leaving the game
 * screen and in onPause. The game screen builds a fresh GameRenderer per level on the Game
 * singleton's state, attaches it to the GLSurfaceView and listens for its string messages. Touches
 * go to the renderer, whose result code banks a load, advances the level or replays it, and
 * setScreen is the one way between layouts and what pauses and saves a running game.
 */
package uk.ac.norratra.mythic.mining.free;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Observable;
import java.util.Observer;

import uk.ac.norratra.mythic.mining.free.miner.Game;
import uk.ac.norratra.mythic.mining.free.miner.GameState;
import uk.ac.norratra.mythic.mining.free.miner.OreInventory;
import uk.ac.norratra.mythic.mining.free.miner.Settings;
import uk.ac.norratra.mythic.mining.free.miner.SoundManager;
import uk.ac.norratra.mythic.mining.free.render.GameRenderer;

/**
 * The launcher activity. Each screen is one layout; the game screen runs a GameRenderer in a
 * GLSurfaceView and observes its Notifier, whose messages arrive on the GL thread.
 */
public class DigMain extends Activity implements Observer {

    /**
     * File names inside the app's private files dir; the tests copy fixtures to these same names
     * and delete them.
     */
    static final String GAME_FILE = "game.sav";
    static final String SETTINGS_FILE = "settings.sav";

    Context context;
    /**
     * The level being played, read by LevelCheckRunnable.
     */
    int level;
    Settings settings;
    /**
     * Kept in fields while the rating screen is up; the tests read them to see how a rate attempt
     * ended.
     */
    Button rateButton, rateLaterButton;
    TextView rateMessage;

    GameRenderer renderer;
    GLSurfaceView gameView;
    private View loader;
    private TextView hint;
    /**
     * The layout id last passed to setScreen; onTouchEvent and onBackPressed branch on it.
     */
    private int screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Settings are read first because the sound flags below come from them; a missing or
        // unreadable file gives a default Settings.
        settings = (Settings) read(SETTINGS_FILE);
        if (settings == null) {
            settings = new Settings();
        }
        SoundManager.getInstance().setSoundEnabled(settings.isSoundOn());
        SoundManager.getInstance().setMusicEnabled(settings.isSoundOn());
        GameState state = (GameState) read(GAME_FILE);
        if (state != null) {
            // The scores screen reads the banked counts before any renderer restores them.
            OreInventory.getInstance().loadFrom(state.getStats());
        }
        // Set even when null, because Game is process-wide and could still hold a state from an
        // earlier activity; a null state hides the continue button.
        Game.getInstance().setState(state);
        showMenu();
    }

    /**
     * The saved object, or null when there is none (or it cannot be read).
     */
    private Object read(String name) {
        // A file that does not exist also lands in the IOException branch, since
        // FileNotFoundException is an IOException, so a first launch reads null.
        try (ObjectInputStream in = new ObjectInputStream(openFileInput(name))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    private void write(String name, Object object) {
        // MODE_PRIVATE replaces any earlier contents rather than appending.
        try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(name, MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (IOException e) {
            // Unchecked, so a failed save ends the calling handler instead of passing silently.
            throw new IllegalStateException("Cannot save " + name, e);
        }
    }

    private void setScreen(int layout) {
        // gameView is non-null only while the game screen is up, so this block runs once per exit
        // from it, and the view is paused before its layout is replaced.
        if (gameView != null) {
            gameView.onPause();
            gameView = null;
            // Leaving the game screen saves the game; the next level or a replay starts afresh.
            if (layout != R.layout.game) {
                saveGame();
            }
        }
        screen = layout;
        setContentView(layout);
    }

    void showMenu() {
        setScreen(R.layout.menu);
        findViewById(R.id.new_game).setOnClickListener(new NewGameListener(this));
        GameState state = Game.getInstance().getState();
        View continueButton = findViewById(R.id.continue_game);
        // Continue is offered only for a saved game that is not over, which also keeps startGame
        // from reading a null state.
        continueButton.setVisibility(state != null && !state.isGameOver() ? View.VISIBLE : View.GONE);
        continueButton.setOnClickListener(v -> startGame());
        findViewById(R.id.options).setOnClickListener(new OptionsButtonListener(this));
        findViewById(R.id.scores).setOnClickListener(new ScoresButtonListener(this));
        findViewById(R.id.quit).setOnClickListener(new QuitListener(this));
    }

    void showOptions() {
        setScreen(R.layout.options);
        CheckBox hints = findViewById(R.id.hints_on);
        hints.setChecked(settings.isHintsOn());
        // Each toggle writes the settings file at once rather than waiting for onPause.
        hints.setOnCheckedChangeListener((button, on) -> {
            settings.setHintsOn(on);
            write(SETTINGS_FILE, settings);
        });
        CheckBox sound = findViewById(R.id.sound_on);
        sound.setChecked(settings.isSoundOn());
        // One switch drives both effects and music, and starts or stops the current track straight
        // away.
        sound.setOnCheckedChangeListener((button, on) -> {
            settings.setSoundOn(on);
            SoundManager.getInstance().setSoundEnabled(on);
            SoundManager.getInstance().setMusicEnabled(on);
            if (on) {
                SoundManager.getInstance().resumeMusic();
            } else {
                SoundManager.getInstance().pauseMusic();
            }
            write(SETTINGS_FILE, settings);
        });
        findViewById(R.id.menu).setOnClickListener(new MenuButtonListener(this));
    }

    void showScores() {
        setScreen(R.layout.scores);
        GameState state = Game.getInstance().getState();
        String text = getString(R.string.no_game);
        if (state != null) {
            OreInventory inventory = OreInventory.getInstance();
            // Index 0 of OreInventory is the player and 1 to 3 are the rivals. With level 1, cost
            // 650 and 70 banked by index 2, the text is five lines, from "Level 1, goal 650"
            // through "Rival 2: 70" and "Rival 3: 0".
            text = getString(R.string.level_goal, state.getLevel(), state.getCost()) + "\n"
                    + getString(R.string.you_banked, inventory.getCount(0));
            for (int i = 1; i < 4; i++) {
                text += "\n" + getString(R.string.rival_banked, i, inventory.getCount(i));
            }
        }
        ((TextView) findViewById(R.id.scores_text)).setText(text);
        findViewById(R.id.menu).setOnClickListener(new HelpButtonListener(this));
    }

    /**
     * Lets the player pick a miner type (0 dwarf, 1 wizard, 2 orc, 3 goblin), then starts level 1.
     * The renderer reads the type from GameState.getPlayerType().
     */
    void startNewGame() {
        setScreen(R.layout.choose);
        int[] buttons = {R.id.dwarf, R.id.wizard, R.id.orc, R.id.goblin};
        for (int type = 0; type < buttons.length; type++) {
            // Copied on each pass because the lambda needs an effectively final value, so each
            // button keeps its own type.
            int minerType = type;
            findViewById(buttons[type]).setOnClickListener(v -> {
                // A fresh state replaces the one in Game, so any earlier game is dropped from
                // memory here and its file is overwritten on the next save.
                GameState state = new GameState();
                state.setPlayerType(minerType);
                Game.getInstance().setState(state);
                startGame();
            });
        }
    }

    /**
     * Opens the game screen on the current GameState: a new level when it is not running, the
     * saved one otherwise.
     */
    void startGame() {
        GameState state = Game.getInstance().getState();
        level = state.getLevel();
        // Done before the renderer is built, so this level's hint flags follow the current option.
        state.getFlags().setEnabled(settings.isHintsOn());
        // When a previous level's view is still live, this pauses it without saving, because the
        // state now belongs to the new level.
        setScreen(R.layout.game);
        renderer = new GameRenderer(this, state);
        // The observer is registered before setRenderer starts the GL thread, so messages from the
        // very first frame, such as closeLoader, are not lost.
        renderer.getNotifier().addObserver(this);
        loader = findViewById(R.id.loading);
        hint = findViewById(R.id.hint);
        gameView = findViewById(R.id.game_view);
        gameView.setRenderer(renderer);
    }

    void saveGame() {
        if (renderer != null) {
            // saveState hands the renderer's live grid back into the GameState before the state is
            // serialized below.
            renderer.saveState();
        }
        write(GAME_FILE, Game.getInstance().getState());
    }

    /**
     * Pauses the game and asks for a rating, unless the player has rated already.
     */
    void handleMilestoneLevel() {
        if (settings.isRated()) {
            return;
        }
        // Stopped before the screen changes so the game does not advance behind the rating screen;
        // setScreen then pauses the view and saves.
        renderer.setRunning(false);
        setScreen(R.layout.rate);
        rateMessage = findViewById(R.id.rate_message);
        rateButton = findViewById(R.id.rate_button);
        rateButton.setOnClickListener(new RateListener(this));
        rateLaterButton = findViewById(R.id.rate_later_button);
        rateLaterButton.setOnClickListener(new MenuButtonListener(this));
    }

    boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the manager returns null, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * Runs on the GL thread: hints pause the renderer at once and show on the UI thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        String message = (String) data;
        // Only these message forms are acted on; any other string, and digit messages while hints
        // are off, is ignored.
        if (message.equals("closeLoader")) {
            runOnUiThread(() -> loader.setVisibility(View.GONE));
        } else if (message.equals("check upgrade")) {
            runOnUiThread(new LevelCheckRunnable(this));
        } else if (Character.isDigit(message.charAt(0)) && settings.isHintsOn()) {
            // Paused here on the GL thread, not in the UI runnable, so no further frame advances
            // the game before the hint shows.
            renderer.setRunning(false);
            String text = getResources().getStringArray(R.array.hints)[Integer.parseInt(message)];
            runOnUiThread(() -> {
                // Hints posted in one frame show together.
                hint.setText(hint.getVisibility() == View.VISIBLE ? hint.getText() + "\n" + text : text);
                hint.setVisibility(View.VISIBLE);
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (screen != R.layout.game) {
            return super.onTouchEvent(event);
        }
        // While a hint is up every event is swallowed, and only the lifting finger dismisses it,
        // so no part of that tap reaches the renderer.
        if (hint.getVisibility() == View.VISIBLE) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                hint.setVisibility(View.GONE);
                renderer.setRunning(true);
            }
            return true;
        }
        GameState state = Game.getInstance().getState();
        int result = renderer.onTouch(event);
        if (result == 1) {
            // "up" at the base: bank the load and earn a return charge.
            renderer.getPlayer().depositInventory(state.getHazardLevel());
            renderer.getPlayer().addCharge();
        } else if (result == 2) {
            state.nextLevel();
            startGame();
        } else if (result == 3) {
            state.clearState();
            startGame();
        }
        // Always consumed on the game screen, so the activity's default touch handling never sees
        // these events.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back leaves the app only from the menu; from any other screen it returns to the menu,
        // which also saves a game in progress.
        if (screen == R.layout.menu) {
            super.onBackPressed();
        } else {
            showMenu();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unlike in setScreen, the view is paused but kept, so onResume can restart it on the same
        // screen.
        if (gameView != null) {
            gameView.onPause();
            saveGame();
        }
        SoundManager.getInstance().pauseMusic();
        // Settings are written on every pause, whatever screen is showing.
        write(SETTINGS_FILE, settings);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gameView != null) {
            gameView.onResume();
        }
        // Music comes back only when sound is on, while a game view is resumed either way.
        if (settings.isSoundOn()) {
            SoundManager.getInstance().resumeMusic();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoundManager.getInstance().release();
    }
}
