/*
 * Forwards each FPS value reported to this listener into the director's fpsContentView through
 * addNewFPS.
 */
package performance.fps;

import com.evtanix.performancemonitor.fps.FpsListener;
import com.evtanix.performancemonitor.fps.FpsMonitor;

public class DirectorFpsForwarder implements FpsListener {
   public final FpsMonitor.Director director;

   public DirectorFpsForwarder(FpsMonitor.Director director) {
      this.director = director;
   }

   @Override
   public void onFpsUpdate(int fps) {
      director.fpsContentView.addNewFPS(fps);
   }
}
