/*
 * Process-wide holder for the one GameState that the activity, renderer and tests all read and
 * replace, created lazily on the first getInstance call.
 */
package uk.ac.norratra.mythic.mining.free.miner;

/**
 * Singleton holding the current GameState. The state is null while there is no game.
 */
public class Game {

    private static Game instance = null;

    private GameState state;

    public static Game getInstance() {
        if (instance == null) {
            instance = new Game();
        }
        return instance;
    }

    public GameState getState() {
        return state;
    }

    public void setState(GameState state) {
        this.state = state;
    }
}
