/*
 * Quit button handler: it saves only when a game state exists and is not over, then finishes the
 * activity in every case.
 */
package uk.ac.norratra.mythic.mining.free;

import android.view.View;

import uk.ac.norratra.mythic.mining.free.miner.Game;

class QuitListener implements View.OnClickListener {
    final DigMain activity;

    QuitListener(DigMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!(Game.getInstance().getState() == null || Game.getInstance().getState().isGameOver())) {
            this.activity.saveGame();
        }
        this.activity.finish();
    }
}
