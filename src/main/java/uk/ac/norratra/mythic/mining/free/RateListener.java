/*
 * Rate button handler. With a network it disables both rate buttons, records the rating in
 * settings, opens the store page with an ACTION_VIEW intent and schedules a return to the menu;
 * without one it only shows a retry message.
 */
package uk.ac.norratra.mythic.mining.free;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

class RateListener implements View.OnClickListener {
    final DigMain activity;

    RateListener(DigMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.isNetworkAvailable()) {
            this.activity.rateButton.setEnabled(false);
            this.activity.rateLaterButton.setEnabled(false);
            this.activity.settings.setRated(true);
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=uk.ac.norratra.mythic.mining.free")));
            // The Handler binds to the calling thread's looper, so RateResetRunnable runs there
            // after 10000 ms.
            new Handler().postDelayed(new RateResetRunnable(this), 10000);
            return;
        }
        this.activity.rateMessage.setText("Your device appears to have no network connection, please try again later!");
    }
}
