package uk.ac.norratra.mythic.mining.free.miner;

import java.util.Observable;

public class Notifier extends Observable {

    private String message;
    /**
     * Marks this object as changed and notifies observers with the current message.
     */
    public void notifyChanged() {
        // Without setChanged, notifyObservers does not notify anyone.
        setChanged();
        notifyObservers(message);
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
