/*
 * Runnable that calls handleMilestoneLevel on the activity only when its level field equals
 * exactly 15 at the moment it runs.
 */
package uk.ac.norratra.mythic.mining.free;

class LevelCheckRunnable implements Runnable {
    final DigMain activity;

    LevelCheckRunnable(DigMain activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.level == 15) {
            this.activity.handleMilestoneLevel();
        }
    }
}
