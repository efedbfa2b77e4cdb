/*
 * Runnable that uploads the recorded exception info, then clears the stored exception times and
 * stops security mode. Because of this order, the times are cleared only after the upload call
 * returns.
 */
package performance.security;

import com.evtanix.performancemonitor.securitymode.SecurityMode;

public class ExceptionReportTask implements Runnable {
   public final SecurityMode securityMode;

   public ExceptionReportTask(SecurityMode securityMode) {
      this.securityMode = securityMode;
   }

   @Override
   public void run() {
      securityMode.uploadExceptionInfo();
      securityMode.clearExceptionTimes();
      securityMode.stop();
   }
}
