/*
 * New-game button handler: when the Game singleton already holds a state, it posts the
 * confirmation dialog to the UI thread; with no state it starts a new game at once.
 */
package uk.ac.norratra.mythic.mining.free;

import android.view.View;

import uk.ac.norratra.mythic.mining.free.miner.Game;

class NewGameListener implements View.OnClickListener {
    final DigMain activity;

    NewGameListener(DigMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (Game.getInstance().getState() != null) {
            this.activity.runOnUiThread(new NewGameDialogRunnable(this));
        } else {
            this.activity.startNewGame();
        }
    }
}
