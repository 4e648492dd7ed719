/*
 * Click handler that forwards any press to the activity's showMenu, ignoring the view that was
 * clicked.
 */
package uk.ac.norratra.mythic.mining.free;

import android.view.View;

class HelpButtonListener implements View.OnClickListener {
    final DigMain activity;

    HelpButtonListener(DigMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showMenu();
    }
}
