/*
 * Installs crash handling in two layers: a native handler from the "crash-handler" library,
 * registered with the device's major Android version, and ExceptionHandler as the Java default
 * uncaught-exception handler. start also submits previously stored exception files from the
 * exception directory.
 */
package com.evtanix.performancemonitor.exceptionmonitor;

import android.content.Context;
import android.os.Build;

import app.support.loader.NativeLibraryLoader;

import com.evtanix.performancemonitor.CommonInfo;
import com.evtanix.performancemonitor.PMLog;
import com.evtanix.performancemonitor.PerformanceMonitor;
import com.evtanix.performancemonitor.SubmitHistoryInfo;

/**
 * 异常监控对外API处理类
 */
public class ExceptionMonitor {
   public static final String DIR_PATH=CommonInfo.ROOT_PATH + "/performancemonitor/exception/";
   // 默认 Android 版本号
   public static final int DEFAULT_VERSION = 5;

   static {
      try {
         NativeLibraryLoader.loadLibrary(PerformanceMonitor.getMContext(), "crash-handler");
      } catch (Throwable e) {
         PMLog.i("EXCEPTION_MONITOR", "load libcrash-handler defeat!");
      }
   }

   public static native void nativeRegisterHandler(int androidVersion);
   /**
    * 该方法用于开启异常监控
    * @param context 上下文
    */
   public static void start(Context context) {
      try {
         // 获取设备 Android 版本号
         int androidVersion;
         try {
            // The major version is read up to the first dot of the release string, so "8.1.0"
            // gives 8 and "10" gives 10. A parse failure falls back to DEFAULT_VERSION.
            androidVersion = Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0]);
         } catch (Exception e) {
            androidVersion = DEFAULT_VERSION;
         }

         // Any Throwable from the native call, including a missing native method after a failed
         // library load, is caught below, so Java handler setup still runs.
         nativeRegisterHandler(androidVersion);
      } catch (Throwable e) {
         PMLog.e("EXCEPTION_MONITOR", "register native crash handler defeat!");
      }
      // Runs whether or not native registration succeeded.
      SubmitHistoryInfo.submitStackTraces(context,DIR_PATH);
      Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
      // The instanceof check stops repeated start calls from wrapping the handler again, which
      // would chain handlers and record each crash twice.
      if (!(handler instanceof ExceptionHandler)) {
         Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(context, handler));
         PMLog.i("EXCEPTION_MONITOR", "register java exception handler");
      }
   }

}
