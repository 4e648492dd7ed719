/*
 * Yes-button handler for the new-game dialog: it reaches the activity through the runnable's
 * listener field and calls startNewGame.
 */
package uk.ac.norratra.mythic.mining.free;

import android.content.DialogInterface;

class NewGameConfirmListener implements DialogInterface.OnClickListener {
    final NewGameDialogRunnable dialog;

    NewGameConfirmListener(NewGameDialogRunnable dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.listener.activity.startNewGame();
    }
}
