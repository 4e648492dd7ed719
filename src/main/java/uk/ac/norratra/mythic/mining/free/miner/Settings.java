package uk.ac.norratra.mythic.mining.free.miner;

import java.io.Serializable;

public class Settings implements Serializable {

    // Fixed to the value the saved games and options were written with.
    private static final long serialVersionUID = -3154412483043521518L;

    public void setHintsOn(boolean hintsOn) {
        this.hintsOn = hintsOn;
    }

    /**
     * Hints and sound both default to on.
     */
    private boolean hintsOn = true;

    public boolean isHintsOn() {
        return hintsOn;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    private boolean soundOn = true;

    public void setRated(boolean rated) {
        this.dirty = rated;
    }

    /**
     * Starts false. setHintsOn and setSoundOn leave it alone, so it changes only through setRated.
     */
    private boolean dirty;

    public boolean isRated() {
        return dirty;
    }

}
