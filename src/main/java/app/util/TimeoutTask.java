package app.util;

import java.util.TimerTask;

/** Fired by the timer's thread: hands the timeout to the main thread. */
public class TimeoutTask extends TimerTask {
    public final TimeoutTimer timer;

    public TimeoutTask(TimeoutTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        HandlerUtil.post(new DelayedRunnable(this));
    }
}
