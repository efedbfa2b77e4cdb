package app.core.common;

import android.app.Activity;
import android.app.Application;

import app.player.ActivityTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/** Holds the application for code that has no context of its own. */
public final class AppHolder {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    /** The most recently created activity that is still alive, as ActivityTracker records them. */
    public static Activity getTopActivity() {
        ArrayList<WeakReference<Activity>> activities = ActivityTracker.activities;
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }
}
