/*
 * Click handler that only closes the dialog activity and leaves app data and the process as they
 * are.
 */
package performance.security;

import android.view.View;

import com.evtanix.performancemonitor.securitymode.DialogActivity;

public class DismissClickListener implements View.OnClickListener {

   public final DialogActivity activity;

   public DismissClickListener(DialogActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      activity.finish();
   }
}
