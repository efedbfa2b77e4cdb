/*
 * Keeps one process-wide list of activities held through weak references, so being tracked does
 * not keep an activity alive. addActivity appends an entry; removeActivity drops the first entry
 * whose referent is the given activity.
 */
package app.player;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class ActivityTracker {
    public static final ActivityTracker INSTANCE = new ActivityTracker();

    public static final ArrayList<WeakReference<Activity>> activities = new ArrayList<>();

    public final void removeActivity(Activity activity) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        int i = 0;
        while (it.hasNext()) {
            WeakReference<Activity> reference = it.next();
            int nextIndex = i + 1;
            if (i >= 0) {
                if ((reference != null ? reference.get() : null) == activity) {
                    // Removing by index and returning at once means the iterator is never advanced
                    // after the list changes, which would otherwise throw
                    // ConcurrentModificationException.
                    activities.remove(i);
                    return;
                }
                i = nextIndex;
            } else {
                throw new ArithmeticException("Index overflow has happened.");
            }
        }
    }

    public final void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }
}
