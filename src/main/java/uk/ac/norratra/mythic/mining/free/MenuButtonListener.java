/*
 * Click handler that opens the menu by calling the activity's showMenu; the clicked view is not
 * read.
 */
package uk.ac.norratra.mythic.mining.free;

import android.view.View;

class MenuButtonListener implements View.OnClickListener {
    final DigMain activity;

    MenuButtonListener(DigMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showMenu();
    }
}
