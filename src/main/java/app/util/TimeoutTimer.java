package app.util;

import java.util.Timer;

/** Calls its callback on the main thread once the given time has passed. */
public class TimeoutTimer {
    private TimeoutCallback callback;
    private Timer timer;

    public interface TimeoutCallback {
        void onTimeout();
    }

    public TimeoutCallback getCallback() {
        return callback;
    }

    public void setCallback(TimeoutCallback callback) {
        this.callback = callback;
    }

    /** Starts the countdown again; an earlier one that has not fired is dropped. */
    public void startTimeout(long millis) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimeoutTask(this), millis);
    }
}
