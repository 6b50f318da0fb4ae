/*
 * Runs a Runnable 30 seconds after schedule, on a Handler tied to the Looper of the constructing
 * thread. restart removes any pending post first, so only one run stays queued.
 */
package com.brivirel.android.event.orientation;

import android.os.Handler;

class DelayedTask {

    private Runnable task;
    private Handler handler = new Handler();

    DelayedTask(Runnable task) {
        this.task = task;
    }

    void restart() {
        cancel();
        schedule();
    }

    void schedule() {
        handler.postDelayed(task, 30000);
    }

    void cancel() {
        handler.removeCallbacks(task);
    }
}
