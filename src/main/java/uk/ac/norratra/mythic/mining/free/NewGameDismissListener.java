/*
 * Cancel handler for the new-game dialog that dismisses the dialog passed to it, without starting
 * a new game.
 */
package uk.ac.norratra.mythic.mining.free;

import android.content.DialogInterface;

class NewGameDismissListener implements DialogInterface.OnCancelListener {
    final NewGameDialogRunnable dialog;

    NewGameDismissListener(NewGameDialogRunnable dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
