/*
 * Delayed callback posted by RateListener that sends the activity back to the menu through
 * showMenu.
 */
package uk.ac.norratra.mythic.mining.free;

class RateResetRunnable implements Runnable {
    final RateListener listener;

    RateResetRunnable(RateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.activity.showMenu();
    }
}
