package com.evtanix.performancemonitor.fps;

/**
 * Receives each frame rate measured, in frames a second.
 */
public interface FpsListener {
    void onFpsUpdate(int fps);
}
