package com.evtanix.performancemonitor.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Memory, time and text helpers of the monitor.
 */
public final class MonitorUtil {
    /** The most characters of a stack kept in one record. */
    public static final int STACK_LIMIT = 10000;
    private static final AtomicInteger sequence = new AtomicInteger();

    /** Total memory in kB (MemTotal of /proc/meminfo), 0 if unreadable. */
    public static long getTotleMemory() {
        return readMemInfo("MemTotal:");
    }

    /** Memory still available in kB (MemAvailable of /proc/meminfo), 0 if unreadable. */
    public static long getFreeMemory() {
        return readMemInfo("MemAvailable:");
    }

    public static int getNumCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    private static long readMemInfo(String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(key)) {
                    return Long.parseLong(line.substring(key.length()).replace("kB", "").trim());
                }
            }
        } catch (Exception e) {
            // unreadable: 0 below
        }
        return 0;
    }

    public static boolean isStringEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** A prefix no other record file of this process has: time plus a running number. */
    public static String getQualifier() {
        return System.currentTimeMillis() + "_" + sequence.incrementAndGet();
    }

    public static String getTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /** Cuts a stack to {@link #STACK_LIMIT} characters. */
    public static String sunStringByLimit(StringBuffer stack) {
        if (stack.length() <= STACK_LIMIT) {
            return stack.toString();
        }
        return stack.substring(0, STACK_LIMIT);
    }

    /** Keeps both ends of an over-long stack (a stack overflow repeats its middle). */
    public static String takeHeadAndTail(StringBuffer stack) {
        if (stack.length() <= STACK_LIMIT) {
            return stack.toString();
        }
        int half = STACK_LIMIT / 2;
        return stack.substring(0, half) + "\r\n...\r\n" + stack.substring(stack.length() - half);
    }
}
