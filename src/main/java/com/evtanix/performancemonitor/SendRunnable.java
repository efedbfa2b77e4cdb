/*
 * Uploads one stored monitor file. It reads the file into a single string, posts it to a receive
 * endpoint and deletes the file only if the post succeeds. Files ending in all_leak.log go to a
 * separate leak endpoint with a "data=" prefix. For paths containing exception/, it updates the
 * SubmitHistoryInfo counters, so the daily exception count is saved once the last queued upload
 * finishes.
 */
package com.evtanix.performancemonitor;

import android.text.TextUtils;

import com.evtanix.performancemonitor.utils.HttpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 发送监控数据线程类
 */
public class SendRunnable implements Runnable {

    public String filePath;

    public SendRunnable(String filePath) {
        this.filePath = filePath;
    }

    private void increaseFinishThreadCount() {
        SubmitHistoryInfo.finishedThreadCountIncrement();
    }

    private void increaseSendCount() {
        SubmitHistoryInfo.sendCountIncrement();
    }

    /**
     * 删除文件
     *
     * @param deletePathName 删除文件路径
     * @return boolean
     */
    public boolean deleteFile(String deletePathName) {
        File file = new File(deletePathName);
        if (file.exists()) {
            // Returns false both when the file is missing and when deletion fails.
            return file.delete();
        }
        return false;
    }

    /**
     * 读取文件通用方法
     *
     * @param fileName 文件名称
     * @return String  文件内容
     */
    public String readFile(String fileName) {
        File stackTraceFile = new File(fileName);
        if (!stackTraceFile.exists()) {
            return null;
        }
        BufferedReader reader = null;
        StringBuilder result = new StringBuilder();
        String breakStr = "&";
        // The separator follows every line, so lines "a" and "b" give "a&b&"; leak logs use "^^^"
        // instead.
        if (fileName.endsWith("all_leak.log")) {
            breakStr = "^^^";
        }

        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(stackTraceFile), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line).append(breakStr);
            }
            reader.close();
        } catch (Throwable throwable) {
            PMLog.e("NETWORK", "Read Monito Info File Error: ", throwable);
        } finally {
            // Closes the reader again here so it is also released when reading throws partway
            // through.
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    PMLog.e("NETWORK", "Close Reader IOException: ", e);
                }
            }
        }
        // A read error returns whatever was read before it; a missing file returns null instead.
        return result.toString();
    }

    @Override
    public void run() {
        boolean isException = false;
        if (!TextUtils.isEmpty(filePath)) {
            isException = filePath.contains("exception/");
        }
        String fileContent = readFile(filePath);
        if (TextUtils.isEmpty(fileContent)) {
            // Nothing to send, but the upload still counts as finished.
            if (isException) {
                // Without this, finishedThreadCount would never reach startThreadCount and the
                // day's exception count would not be saved.
                increaseFinishThreadCount();
            }
            return;
        }

        String url = "https://monitor.example/interface/MonitorInfoReceive.php";
        if (filePath.endsWith("all_leak.log")) {
            fileContent = "data=" + fileContent;
            url = "https://monitor.example/interface/LeakInfoReceive.php";
        }
        boolean sendInfoResult = HttpUtil.postInfo(fileContent, url);
        if (sendInfoResult) {
            PMLog.i("NETWORK", "Monitor Info Send Successful");
            // The file is removed only after a successful post, so a failed upload leaves it on
            // disk for a later run.
            if (deleteFile(filePath)) {
                PMLog.i("NETWORK", "Monitor Info File Delete Successful");
            } else {
                PMLog.e("NETWORK", "Monitor Info File Delete Failed");
            }
            if (isException) {
                // Only successful exception uploads count toward the daily quota.
                increaseSendCount();
            }
        } else {
            PMLog.e("NETWORK", "Monitor Info Send Failed");
        }
        if (isException) {
            // Counts every exception upload as finished, whether it succeeded or failed.
            increaseFinishThreadCount();
        }
    }
}
