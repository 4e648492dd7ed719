/*
 * Click handler that forwards any press to the activity's showScores, ignoring the clicked view.
 */
package uk.ac.norratra.mythic.mining.free;

import android.view.View;

class ScoresButtonListener implements View.OnClickListener {
    final DigMain activity;

    ScoresButtonListener(DigMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showScores();
    }
}
