/*
 * Queues stored monitor files for upload through InfoSender, but only in the main application
 * process. For an exception directory, uploads are capped at 10 per day, with the date and count
 * kept in the "exception_upload" SharedPreferences. startThreadCount is set to the number of files
 * queued. Each SendRunnable then raises finishedThreadCount, and also sendCount when its upload
 * succeeds. When the two thread counts meet, the earlier count plus today's successes is written
 * back.
 */
package com.evtanix.performancemonitor;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 历史监控文件上传
 * 异常按照一个文件一个上传 每日上传条数有限制
 */
public class SubmitHistoryInfo {

    /**
     * Atomic because the upload threads update them; the plain ints are set on the submitting
     * thread before any upload is queued.
     */
    public static AtomicInteger sendCount = new AtomicInteger();
    public static AtomicInteger finishedThreadCount = new AtomicInteger();
    public static int startThreadCount = 0;
    public static int historySentException = 0;
    public static String todayDate = "";

    public static void deleteAllFiles(String path) {
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }

        String[] fileNameArray = file.list();
        if (fileNameArray == null || fileNameArray.length == 0) {
            return;
        }

        for (int i = 0; i < fileNameArray.length; i++) {
            // The name is appended directly, so path must end with a separator; subdirectories are
            // skipped.
            File subFile = new File(path + fileNameArray[i]);
            if (subFile.exists() && subFile.isFile()) {
                subFile.delete();
            }
        }
    }

    public static void finishedThreadCountIncrement() {
        int currentValue = finishedThreadCount.incrementAndGet();
        // For example, with startThreadCount 3 the third completion stores historySentException
        // plus the successes.
        if (currentValue == startThreadCount) {
            setSPSentCount(historySentException + sendCount.get());
        }
    }

    public static int getCanSendCount(String path) {
        int canSendCount = 0;
        if (path.contains("exception/")) {
            historySentException = getSPSentCount();
            // For example, 7 already sent today leaves 3; a path without exception/ returns 0.
            canSendCount = 10 - historySentException;
        }
        return canSendCount;
    }

    public static int getSPSentCount() {
        int sentCount = 0;
        Context context = PerformanceMonitor.getMContext();
        if (null != context) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("exception_upload", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            String key = sharedPreferences.getString("upload_count_key_date", "");
            PMLog.i("SUBMITHOSTORYINFO", "key " + key + " now: " + todayDate);
            // todayDate must be set by initDate first. On a new day, the stored count is reset to
            // 0 under today's date and 0 is returned.
            if (key.equals(todayDate)) {
                sentCount = sharedPreferences.getInt("upload_count_key_count", 0);
            } else {
                editor.putString("upload_count_key_date", todayDate);
                editor.putInt("upload_count_key_count", 0);
                editor.commit();
            }
        }
        return sentCount;
    }

    public static void initDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        // Uses the device's default time zone, so the daily quota rolls over at local midnight.
        todayDate = dateFormat.format(new Date());
    }

    public static String[] searchForStackTraces(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        // Returns null for a missing path; list also yields null when the path is not a directory.
        return file.list();
    }


    public static void sendCountIncrement() {
        sendCount.incrementAndGet();
    }

    public static void setSPSentCount(int sentCount) {
        Context context = PerformanceMonitor.getMContext();
        if (null != context) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("exception_upload", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String key = sharedPreferences.getString("upload_count_key_date", "");
            // Moves the stored date to today when it differs, so the count is filed under the
            // current day.
            if (!key.equals(todayDate)) {
                editor.putString("upload_count_key_date", todayDate);
            }
            editor.putInt("upload_count_key_count", sentCount);
            editor.commit();
        }
    }

    /**
     * 堆栈信息上传工作开启
     * @param targetFilePath 堆栈文件存放路径
     */
    public static void submitStackTraces(Context context, String targetFilePath) {
        PMLog.i("SUBMITHOSTORYINFO", "Send History");
        if (!PerformanceUtil.checkoutIfMainApplication()) {
            return;
        }
        String exceptionDir = "exception/";
        String[] stackTraces = searchForStackTraces(targetFilePath);
        if (stackTraces == null || stackTraces.length == 0) {
            return;
        }
        // Only exception directories are limited; other directories queue every file.
        if (targetFilePath.contains(exceptionDir)) {
            initDate();
            int stackCount = stackTraces.length;
            int canSendCount = getCanSendCount(exceptionDir);
            // Once today's quota is used up, every file in the directory is deleted without being
            // uploaded.
            if (canSendCount <= 0) {
                deleteAllFiles(targetFilePath);
                return;
            } else {
                // For example, 5 files with 3 allowed gives startThreadCount 3, and entries 3 and
                // 4 are cleared below.
                startThreadCount = stackCount > canSendCount ? canSendCount : stackCount;
            }
            // 超出今日可上传条数的文件不上传
            for (int i = canSendCount; i < stackTraces.length; i++) {
                stackTraces[i] = null;
            }
        }
        for (int i = 0; i < stackTraces.length; i++) {
            if (null != stackTraces[i]) {
                // The full path is the directory plus the name, so targetFilePath must end with a
                // separator.
                InfoSender.addList(targetFilePath + stackTraces[i]);
            }
        }
        // Sends only after every permitted file has been queued.
        InfoSender.postAndDeleteInfoList();
    }
}
