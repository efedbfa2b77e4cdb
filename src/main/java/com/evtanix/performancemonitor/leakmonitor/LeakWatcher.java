package com.evtanix.performancemonitor.leakmonitor;

import android.os.Handler;
import android.os.SystemClock;

import com.evtanix.performancemonitor.CommonInfo;
import com.evtanix.performancemonitor.LeakCatchListener;
import com.evtanix.performancemonitor.PMLog;
import com.evtanix.performancemonitor.PerformanceMonitor;
import com.evtanix.performancemonitor.utils.MonitorUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import performance.leak.LeakCheckTask;

/**
 * Holds weak references to destroyed objects; an object still reachable after a garbage
 * collection, at least {@link #MIN_AGE_MILLIS} after it was destroyed, is a leak: it is appended
 * to all_leak.log (one JSON line each) and passed to the leak listener.
 */
public class LeakWatcher {
    public static final String DIR_PATH = "/performancemonitor/leak/";
    public static final String LEAK_FILE = "all_leak.log";
    public static final long CHECK_DELAY_MILLIS = 10 * 1000L;
    public static final long MIN_AGE_MILLIS = 5 * 1000L;

    /** Keys of the watched objects not yet collected nor reported. */
    public final Set<String> mKeys = ConcurrentHashMap.newKeySet();
    public final Handler mLeakHandler;
    private final Map<String, KeyedReference> references = new ConcurrentHashMap<>();
    private final ReferenceQueue<Object> queue = new ReferenceQueue<>();

    private static final class KeyedReference extends WeakReference<Object> {
        final String key;
        final String className;
        final long watchUptime = SystemClock.uptimeMillis();

        KeyedReference(Object referent, String key, ReferenceQueue<Object> queue) {
            super(referent, queue);
            this.key = key;
            this.className = referent.getClass().getName();
        }
    }

    public LeakWatcher(Handler leakHandler) {
        mLeakHandler = leakHandler;
    }

    /** Watches an object that should go away now; starts the periodic check if it was idle. */
    public void watch(Object object) {
        String key = UUID.randomUUID().toString();
        references.put(key, new KeyedReference(object, key, queue));
        boolean idle = mKeys.isEmpty();
        mKeys.add(key);
        if (idle) {
            mLeakHandler.postDelayed(new LeakCheckTask(this), CHECK_DELAY_MILLIS);
        }
    }

    /** Forgets the objects the collector has taken. */
    public void pollAllObjects() {
        KeyedReference reference;
        while ((reference = (KeyedReference) queue.poll()) != null) {
            mKeys.remove(reference.key);
            references.remove(reference.key);
        }
    }

    /** Collects garbage, then reports each object old enough that is still reachable. */
    public void check() {
        if (mKeys.isEmpty()) {
            return;
        }
        Runtime.getRuntime().gc();
        System.runFinalization();
        pollAllObjects();
        Set<String> whiteList = PerformanceMonitor.getPMContext().provideLeakWhiteList();
        for (String key : mKeys) {
            KeyedReference reference = references.get(key);
            if (reference == null || SystemClock.uptimeMillis() - reference.watchUptime < MIN_AGE_MILLIS) {
                continue;
            }
            mKeys.remove(key);
            references.remove(key);
            if (reference.get() != null && !whiteList.contains(reference.className)) {
                report(reference.className);
            }
        }
    }

    private void report(String className) {
        Map<String, String> leak = new LinkedHashMap<>();
        leak.put("className", className);
        leak.put("leakTime", MonitorUtil.getTimeString());
        String line = new Gson().toJson(leak);
        File file = new File(CommonInfo.ROOT_PATH + DIR_PATH + LEAK_FILE);
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
            writer.write(line + "\n");
        } catch (Exception e) {
            PMLog.e("LEAK_MONITOR", "write leak failed", e);
        }
        LeakCatchListener listener = PerformanceMonitor.getLeakCatchListener();
        if (listener != null) {
            listener.catchLeak(className, line);
        }
    }
}
