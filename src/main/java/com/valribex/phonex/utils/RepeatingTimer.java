/*
 * Each schedule builds a new HandlerThread and posts one Runnable that reposts itself on that
 * thread's Looper; the task is reread on every tick, so setTask and clearTask change what runs
 * without touching the schedule.
 */
package com.valribex.phonex.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs a task again and again on a background thread of its own: first after a delay, then every
 * period, until cancelled. The thread is started by schedule() and ended by cancel().
 */
public class RepeatingTimer {

    public interface Tick {
        void onTick();
    }

    private volatile Tick task;
    private HandlerThread thread;

    public void setTask(Tick task) {
        this.task = task;
    }

    public void clearTask() {
        task = null;
    }

    /** Starts ticking after delayMs, then every periodMs; a running schedule is replaced. */
    public void schedule(long delayMs, long periodMs) {
        cancel();
        thread = new HandlerThread("RepeatingTimer");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Read once into a local so a clearTask racing with this tick cannot null it
                // between the check and the call.
                Tick current = task;
                if (current != null) {
                    current.onTick();
                }
                // Reposted after the task returns, so the period counts from the end of a tick: a
                // 5 ms tick with periodMs 20 starts the next one 25 ms after it began.
                handler.postDelayed(this, periodMs);
            }
        }, delayMs);
    }

    public void cancel() {
        if (thread != null) {
            // Quitting the looper drops the pending reposted Runnable, which ends the loop.
            thread.quit();
            thread = null;
        }
    }
}
