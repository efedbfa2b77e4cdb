/*
 * Sends a UTF-8 form body in one POST and reports success as a boolean; every exception, including
 * one from a null body or a bad URL, is logged and returns false, and an opened connection is
 * disconnected in finally.
 */
package com.evtanix.performancemonitor.utils;

import com.evtanix.performancemonitor.PMLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a report as a form body.
 */
public final class HttpUtil {
    /** True when the server answers 200. */
    public static boolean postInfo(String body, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            // Responses with a code of 400 or more carry their body in the error stream, which may
            // be null, hence the check below.
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) {
                    while (in.read() != -1) {
                        // drain so the connection can be reused
                    }
                }
            }
            // Only 200 counts as success, so a 201 or 204 also returns false.
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            PMLog.e("NETWORK", "post to " + url + " failed", e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
