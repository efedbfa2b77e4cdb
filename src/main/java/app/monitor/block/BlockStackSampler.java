/*
 * Periodically records the stack trace of one thread as text, keyed by capture time, and lets
 * block handling pull the stacks taken inside a time window. Sampling runs on the timer handler
 * through the start and stop logic inherited from PeriodicMonitorTask, which calls onTick every
 * interval. getStacksBetween reads the same history under the same lock.
 */
package app.monitor.block;

import com.evtanix.performancemonitor.blockmonitor.HandlerThreadFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class BlockStackSampler extends PeriodicMonitorTask {

    public Thread thread;
    public int maxStacks = 50;

    /**
     * Static, so every instance shares one history; insertion order follows capture time, which
     * makes the first key the oldest sample.
     */
    public static final LinkedHashMap<Long, String> stackHistory;

    static {
        stackHistory = new LinkedHashMap<Long, String>();
    }

    public BlockStackSampler(Thread thread, long sampleInterval) {
        this(thread, 50, sampleInterval);
    }

    public BlockStackSampler(Thread thread, int maxStacks, long sampleInterval) {
        super(sampleInterval);
        this.thread = thread;
        this.maxStacks = maxStacks;
    }

    public ArrayList<String> getStacksBetween(long start, long end) {
        ArrayList<String> result = new ArrayList<String>();
        synchronized (stackHistory) {
            for (long t : stackHistory.keySet()) {
                // Both bounds are exclusive: for start 1000 and end 1200, samples at 1000 and 1200
                // are skipped and one at 1100 is kept.
                if (start < t && t < end) {
                    result.add(stackHistory.get(t));
                }
            }
        }
        return result;
    }


    @Override public void onTick() {
        StringBuilder sb = new StringBuilder();

        StackTraceElement[] stackElements = thread.getStackTrace();
        for (StackTraceElement stackElement : stackElements) {
            sb.append(stackElement.toString()).append("\r\n");
        }

        synchronized (stackHistory) {
            // drop the oldest sample once the limit is reached
            if (stackHistory.size() == maxStacks && maxStacks > 0) {
                // With maxStacks 50, the 51st sample first evicts the earliest entry, keeping 50;
                // with a zero or negative limit, nothing is ever evicted.
                stackHistory.remove(stackHistory.keySet().iterator().next());
            }
            // Two ticks in the same millisecond share a key, so the later stack replaces the
            // earlier one.
            stackHistory.put(System.currentTimeMillis(), sb.toString());
        }
    }

    public SamplingRunnable createSamplingRunnable() {
        return new SamplingRunnable();
    }

    public void startSampling(long startTime) {
       start();

    }

    /**
     * Ticks like PeriodicTaskRunnable, but it reposts the runnable stored in the task field rather
     * than itself, and only while the sampler is running.
     */
    public class SamplingRunnable implements Runnable {

        @Override
        public void run() {
            onTick();
            if (isRunning()) {
                HandlerThreadFactory.getTimerThreadHandler().postDelayed(task, interval);
            }
        }
    }

}
