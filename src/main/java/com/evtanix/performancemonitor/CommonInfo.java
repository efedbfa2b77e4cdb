package com.evtanix.performancemonitor;

import android.content.Context;

/**
 * The app and device facts sent ahead of every report, as "key=value\r\n" lines, and the root
 * directory the monitor keeps its files under.
 */
public final class CommonInfo {
    /**
     * The app's files directory. Set by the first init only: the monitors copy it into their
     * directory constants when they load, so it must not move afterwards.
     */
    public static String ROOT_PATH = "";
    public static long TOTLE_MEMORY = 0;

    private static String versionName;
    private static String phoneModel;
    private static String apiLevel;
    private static String appName;
    private static String svnVersion;
    private static String packageName;
    private static String userID;
    private static String userName;
    private static String infoString = "";

    public static void initRootPath(Context context) {
        if (ROOT_PATH.isEmpty()) {
            ROOT_PATH = context.getFilesDir().getPath();
        }
    }

    /** Builds the report header; the user setters rebuild it, since the user is known later. */
    public static void initInfoString() {
        infoString = "versionName=" + versionName + "\r\n"
                + "phoneModel=" + phoneModel + "\r\n"
                + "apiLevel=" + apiLevel + "\r\n"
                + "appName=" + appName + "\r\n"
                + "svnVersion=" + svnVersion + "\r\n"
                + "packageName=" + packageName + "\r\n"
                + "totalMemory=" + TOTLE_MEMORY + "\r\n"
                + "userID=" + userID + "\r\n"
                + "userName=" + userName + "\r\n";
    }

    public static String getInfoString() {
        return infoString;
    }

    public static void setVersionName(String value) {
        versionName = value;
    }

    public static void setPhoneModel(String value) {
        phoneModel = value;
    }

    public static void setApiLevel(String value) {
        apiLevel = value;
    }

    public static void setAppName(String value) {
        appName = value;
    }

    public static void setSvnVersion(String value) {
        svnVersion = value;
    }

    public static void setPackageName(String value) {
        packageName = value;
    }

    public static void setTotalMemory(long value) {
        TOTLE_MEMORY = value;
    }

    public static void setUserID(String value) {
        userID = value;
        initInfoString();
    }

    public static void setUserName(String value) {
        userName = value;
        initInfoString();
    }
}
