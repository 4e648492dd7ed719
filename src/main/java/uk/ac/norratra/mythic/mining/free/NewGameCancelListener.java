/*
 * No-button handler for the new-game confirmation dialog; onClick does nothing, so the dialog just
 * closes and no new game starts.
 */
package uk.ac.norratra.mythic.mining.free;

import android.content.DialogInterface;

class NewGameCancelListener implements DialogInterface.OnClickListener {
    final NewGameDialogRunnable dialog;

    NewGameCancelListener(NewGameDialogRunnable dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
