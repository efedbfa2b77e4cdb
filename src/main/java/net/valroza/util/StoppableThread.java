package net.valroza.util;

/**
 * A thread whose loop runs until requestStop(true); the loop marks with setRunning whether it is
 * inside.
 */
public class StoppableThread extends Thread {
    private volatile boolean stopped;
    private volatile boolean running;

    public StoppableThread(String name) {
        super(name);
    }

    public void requestStop(boolean stop) {
        stopped = stop;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
