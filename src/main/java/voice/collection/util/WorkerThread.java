package voice.collection.util;

/**
 * A session's send or receive loop. The names are its callers': the loops run
 * {@code while (!isRunning())}, so {@code setRunning(true)} asks the loop to stop, and
 * {@code setCancelled(true/false)} marks the loop as entered/left.
 */
public class WorkerThread extends Thread {
    private volatile boolean running;
    private volatile boolean cancelled;

    public WorkerThread(String name) {
        super(name);
    }

    /** True once the loop has been asked to stop. */
    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
