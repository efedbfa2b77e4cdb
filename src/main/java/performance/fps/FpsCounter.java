/*
 * Measures frame rate by registering with the Choreographer for every frame. Each callback posts
 * itself again, counts the frame and, once more than interval milliseconds have passed since the
 * window opened, computes FPS and notifies every listener. start posts the first callback; stop
 * closes the window and removes the pending callback.
 */
package performance.fps;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Choreographer;

import com.evtanix.performancemonitor.fps.FpsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * For Android 4.1 or higher
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FpsCounter implements Choreographer.FrameCallback {
   public long windowStartMs = 0;
   public int frameCount = 0;
   public List<FpsListener> listeners = new ArrayList<>();
   public int interval = 500; //分析间隔 500毫秒
   public Choreographer choreographer;

   public FpsCounter() {
      choreographer = Choreographer.getInstance();
   }

   public void addListener(FpsListener listener) {
      listeners.add(listener);
   }

   @Override
   public void doFrame(long nanos) {
      // Posted before the listeners run, so a listener calling stop removes the next frame.
      choreographer.postFrameCallback(this);
      long ms = TimeUnit.NANOSECONDS.toMillis(nanos);
      // A windowStartMs of 0 means no window is open, so the first frame only records its time and
      // is not counted.
      if (windowStartMs > 0) {
         long elapsed = ms - windowStartMs;
         ++frameCount;
         if (elapsed > interval) {
            // Example: 31 frames over 510 ms gives 31000 / 510 ≈ 60.78, which truncates to 60;
            // adding 1 gives 61, which is then clamped to 60.
            int fps = (int) ((double) (frameCount * 1000) / elapsed) + 1;
            if (fps > 60) {
               fps = 60;
            }
            windowStartMs = ms;
            frameCount = 0;
            for (FpsListener listener : listeners) {
               listener.onFpsUpdate(fps);
            }
         }
      } else {
         windowStartMs = ms;
      }
   }

   /**
    * No range check is made. The new value applies at the next frame's window test.
    */
   public void setInterval(int interval) {
      this.interval = interval;
   }

   public void start() {
      choreographer.postFrameCallback(this);
   }

   /**
    * Setting windowStartMs back to 0 makes the next start open a fresh window instead of counting
    * across the pause.
    */
   public void stop() {
      windowStartMs = 0;
      frameCount = 0;
      choreographer.removeFrameCallback(this);
   }
}
