/*
 * Click handler for a dialog that clears app data and restarts. It reads the list of paths to keep
 * from the launch intent, clears data except those paths, restarts the app and closes the dialog
 * activity.
 */
package performance.security;

import android.content.Intent;
import android.view.View;

import com.evtanix.performancemonitor.PerformanceUtil;
import com.evtanix.performancemonitor.securitymode.DialogActivity;
import com.evtanix.performancemonitor.securitymode.SecurityUtil;

import java.util.ArrayList;

public class ClearDataClickListener implements View.OnClickListener {
   public final DialogActivity activity;
   public final Intent launchIntent;

   public ClearDataClickListener(DialogActivity activity, Intent launchIntent) {
      this.activity = activity;
      this.launchIntent = launchIntent;
   }

   @Override
   public void onClick(View v) {
      // Without a launch intent there is no list of kept paths to read, so the dialog closes and
      // nothing is cleared.
      if (launchIntent == null) {
         activity.finish();
         return;
      }
      /*
       * Extra key white_path: paths that are kept when the data is cleared.
       */
      ArrayList<String> whitePath = launchIntent
              .getStringArrayListExtra("white_path");
      // whitePath is null when the intent lacks the extra, and it is passed on unchanged.
      SecurityUtil.clearDataWithWhitePath(activity, true, true, whitePath);
      PerformanceUtil.restart(activity);
      activity.finish();
   }
}
