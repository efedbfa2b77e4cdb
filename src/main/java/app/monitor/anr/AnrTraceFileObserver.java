/*
 * Adapts an Android FileObserver, watching the given root with the given event mask, so that file
 * events naming a trace file call filiterAnr on the wrapped AnrFileObserver.
 */
package app.monitor.anr;

import android.os.FileObserver;

import com.evtanix.performancemonitor.anr.AnrFileObserver;

public class AnrTraceFileObserver extends FileObserver {

    public final AnrFileObserver observer;

    public AnrTraceFileObserver(AnrFileObserver observer, String root, int mask) {
        super(root, mask);
        this.observer = observer;
    }

    // only changes to ANR trace files trigger a check
    @Override
    public void onEvent(int event, String path) {
        // Events with a null path are ignored, and the added prefix holds no "trace", so only the
        // reported file name decides the match.
        if (path != null && ("data/anr/" + path).contains("trace")) {
            observer.filiterAnr();
        }

    }
}
