/*
 * Builds and shows, with the activity's context, the warning dialog that comes before a new game
 * replaces current progress. Yes, No and cancel each get a listener that holds this runnable, and
 * only the Yes path starts a game.
 */
package uk.ac.norratra.mythic.mining.free;

import android.app.AlertDialog;

class NewGameDialogRunnable implements Runnable {
    final NewGameListener listener;

    NewGameDialogRunnable(NewGameListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.listener.activity.context);
        alert.setMessage("Starting a new game will delete your current progress. Are you sure you wish to proceed?");
        alert.setPositiveButton("Yes", new NewGameConfirmListener(this));
        alert.setNegativeButton("No", new NewGameCancelListener(this));
        alert.setOnCancelListener(new NewGameDismissListener(this));
        alert.create().show();
    }
}
