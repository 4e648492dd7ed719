/*
 * Click handler that forwards any press to the activity's showOptions, ignoring the clicked view.
 */
package uk.ac.norratra.mythic.mining.free;

import android.view.View;

class OptionsButtonListener implements View.OnClickListener {
    final DigMain activity;

    OptionsButtonListener(DigMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showOptions();
    }
}
