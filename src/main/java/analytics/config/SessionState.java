/*
 * Keeps one session time for the whole process in a static field with a getter and setter, and
 * returns a fixed string literal from getConstantString.
 */
package analytics.config;

public abstract class SessionState {
   public static long sessionTime = 0;
   public static long getSessionTime() {
      return sessionTime;
   }
   public static void setSessionTime(long s) {
      sessionTime = s;
   }
   public static String getConstantString() {
       return "b0df1dcca5fda619b6f7f459f2ff8d70ddb7b601592fe29fcae58c028f319b3b12495e67aa5390942a997";
   }
}
