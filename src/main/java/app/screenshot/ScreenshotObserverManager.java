/*
 * Detects screenshots by watching MediaStore's internal and external image tables and reporting
 * each new screenshot's path to mListener once. registerObservers, called on the main thread,
 * stores the context, stamps startTime and registers two MediaContentObservers. Each change passes
 * a read-permission check and reaches onMediaChange, which, while the app is in the foreground,
 * queries the newest image row and hands it to handleMediaChange. There, isScreenshot filters by
 * age, size and path keyword, and checkAndMarkHandled drops paths already reported. mContext,
 * screenSize and handledPaths are static and shared; unregisterObservers, also reached through
 * release, undoes registration and clears that state.
 */
package app.screenshot;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Vector;

import app.core.common.AppHolder;
import app.util.EventBusUtil;
import com.zenvivo.tellus.flutter.event.EventExternalStorage;

public class ScreenshotObserverManager {

    /**
     * 截屏的监听接口
     */
    public interface ScreenshotListener {
        void onScreenshot(String path);
    }

    /**
     * Throws IllegalStateException unless called on the main looper's thread. The message names
     * the stack frame at index 3, or null when the trace has fewer than four frames.
     */
    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            StackTraceElement[] steArray = Thread.currentThread().getStackTrace();
            /*
             * If the msgMark string array length is more than 4.
             * System will store the stack message at index 3.
             * Because before it, is JVM's message.
             */
            String msgMark = null;
            if (steArray != null && steArray.length >= 4) {
                StackTraceElement element = steArray[3];
                msgMark = element.toString();
            }
            throw new IllegalStateException(
                    "Call the method must be in main thread: " + msgMark);
        }
    }

    /**
     * Receives each accepted screenshot path. Only outside code sets it, and while it is null
     * nothing is reported or recorded as handled.
     */
    public ScreenshotListener mListener;

    /**
     * Set by registerObservers and cleared by unregisterObservers. The observers and the media
     * query read it, so it must be non-null while the observers are registered.
     */
    public static Context mContext;
    // 截屏的分辨率
    public static Point screenSize;
    // 判断是否已回调过
    public final static Vector<String> handledPaths = new Vector<>();
    // 判断的最长时间
    private final static int RECENT_INTERVAL = 10 * 1000;
    // 只查询最新的条数
    private final static int RECENT_LIMIT = 1;

    // 读取媒体库参数
    public static final String[] PROJECTION_DATA_DATE = new String[]{
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN};
    // 读取媒体库参数
    public static final String[] PROJECTION_WITH_SIZE = new String[]{
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,};

    // 关键字过滤常量
    public static final String[] SCREENSHOT_KEYWORDS = new String[]{
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap",
            "截屏"
    };

    @SuppressLint("LongLogTag")
    public ScreenshotObserverManager() {
    }

    /**
     * Created lazily by getInstance and dropped by release, so the first getInstance after release
     * builds a fresh instance.
     */
    public static ScreenshotObserverManager instance; // 单例

    public static ScreenshotObserverManager getInstance() {
        // Tests instance outside the class lock and again inside it, so the lock is taken only
        // while no instance exists yet.
        if (instance == null) {
            synchronized (ScreenshotObserverManager.class) {
                if (instance == null) {
                    instance = new ScreenshotObserverManager();
                }
            }
        }

        return instance;
    }

    /**
     * 释放
     */
    public static void release() {
        // Unregisters and clears the shared state before dropping the instance; like
        // unregisterObservers, this must run on the main thread.
        if (instance != null) {
            instance.unregisterObservers();
            instance = null;
        }
    }

    /**
     * Wall-clock milliseconds at registration; images dated earlier are rejected. It is reset to 0
     * on unregister.
     */
    public long startTime = 0;

    public MediaContentObserver internalObserver;

    public MediaContentObserver externalObserver;

    public final Handler mainHandler = new Handler(Looper.getMainLooper()); // 用于在主线程执行的任务

    /**
     * 判断是否已回调过
     */
    public boolean checkAndMarkHandled(String path) {
        // Returns true for a path already reported, so the caller skips it; otherwise it records
        // the path and returns false.
        if (handledPaths.contains(path)) {
            return true;
        } else {
            // Caps the history: once it holds 20 paths, the five oldest at the front are removed
            // before adding. The size goes 20 → 15 → 16 and never exceeds 20.
            if (handledPaths.size() >= 20) { // 释放资源
                for (int i = 0; i < 5; i++) {
                    handledPaths.remove(0);
                }
            }
            handledPaths.add(path);
            return false;
        }
    }

    // 读取截屏图片的大小
    public Point getImageSize(String imagePath) {
        // Decodes only the header. If the file cannot be decoded, BitmapFactory leaves outWidth
        // and outHeight at -1, and -1 passes the upper-bound size test in isScreenshot.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置inJustDecodeBounds为true后，decodeFile并不分配空间；
        // 但可计算出原始图片的长度和宽度，即options.outWidth和options.outHeight。
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return new Point(options.outWidth, options.outHeight);
    }

    // 判断一个文件是否为截屏, 判断规则: 时间在时间戳之后 && 尺寸小于或等于分辨率 && 路径包含screenshot(不区分大小写)关键字. <br/>
    public boolean isScreenshot(String path, long dateTaken, int width, int height) {
        // Rejects images dated before registration or more than RECENT_INTERVAL (10000 ms) before
        // now. An image dated 12000 ms ago fails even if it has only just appeared.
        if (dateTaken < startTime || System.currentTimeMillis() - dateTaken > RECENT_INTERVAL) {
            return false;
        }

        // 部分机型跳过尺寸判断
        if (screenSize != null && !getDeviceModel().contains("ANE") && !getDeviceModel().contains("EML") && !getDeviceModel().contains("CLT")) {
            // Reached only when screenSize is set and the model name contains none of ANE, EML or
            // CLT. The image must fit the screen in either orientation: on a 1080×2340 screen,
            // 1080×2340 and 2340×1080 pass, but 1440×2560 fails.
            if (!((width <= screenSize.x && height <= screenSize.y) || (height <= screenSize.x && width <= screenSize.y))) {
                return false;
            }
        }

        // Checked before the path is lowercased, so a null or empty path is rejected without an
        // exception.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // Accepts when any keyword appears anywhere in the lowercased path; for example,
        // /DCIM/Screenshots/Screenshot_01.png contains "screenshot". Lowercasing leaves the
        // Chinese keyword unchanged.
        for (String keyword : SCREENSHOT_KEYWORDS) {
            if (path.toLowerCase().contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 处理媒体库数据变更
     */
    @SuppressLint("LongLogTag")
    public void handleMediaChange(String path, long dateTaken, int width, int height) {
        if (isScreenshot(path, dateTaken, width, height)) {
            Log.d("ScreenshotObserverManager", "ScreenShot: path = " + path + "; size = " + width + " * " + height
                    + "; date = " + dateTaken);
            // The null-listener test runs first, so no path is marked as handled while there is no
            // listener to report it to.
            if (mListener != null && !checkAndMarkHandled(path)) {
                mListener.onScreenshot(path);
            }
        } else {
            Log.w("ScreenshotObserverManager", "Media content changed, but not screenshot: path = " + path
                    + "; size = " + width + " * " + height + "; date = " + dateTaken);
        }
    }

    // 实时监听
    private class MediaContentObserver extends ContentObserver {
        /**
         * The table Uri this observer was registered for. It is passed on to the permission event
         * or to onMediaChange, so the query targets the same table.
         */
        private final Uri contentUri;

        protected MediaContentObserver(Uri contentUri) {
            // With no Handler, onChange runs on whichever thread delivers the notification instead
            // of being posted to the main thread.
            super(null);
            this.contentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Without the read permission MainActivity asks for it and, once granted, calls
            // onMediaChange with this event's values.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                EventBusUtil.post(new EventExternalStorage(contentUri, selfChange));
            } else {
                onMediaChange(contentUri, selfChange);
            }
        }
    }

    /**
     * 开始监听: watches both image tables from now on, until release(). Only images taken from now
     * on count as screenshots.
     */
    public void registerObservers(Context context) {
        checkMainThread(); // 必须在主线程调用
        // Stored before the observers exist because onChange and queryRecentMedia read it as soon
        // as a change arrives.
        mContext = context;
        // Set before registering, so no notification can be checked against the previous or zero
        // startTime.
        startTime = System.currentTimeMillis();
        internalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        externalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Descendants too: a new image is reported under its own Uri, below the table's.
        mContext.getContentResolver().registerContentObserver(internalObserver.contentUri, true, internalObserver);
        mContext.getContentResolver().registerContentObserver(externalObserver.contentUri, true, externalObserver);
    }

    /**
     * 根据媒体库变更通知开始处理数据
     *
     * @param contentUri uri
     */
    public void onMediaChange(Uri contentUri, boolean selfChange) {
        // Ignores changes flagged as self-caused and any that arrive while the app is not in the
        // foreground, so nothing is queried in the background.
        if (!selfChange && isAppOnForeground()) {
            queryRecentMedia(contentUri);
        }
    }

    /**
     * 查询最新添加的一条媒体数据
     */
    @SuppressLint("LongLogTag")
    public void queryRecentMedia(Uri contentUri) {
        Cursor cursor = null;
        try {
            // Gets only the newest row by appending the limit to the DATE_ADDED descending sort
            // order. Before JELLY_BEAN, the projection leaves out the width and height columns.
            cursor = mContext.getContentResolver().query(
                    contentUri,
                    android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? PROJECTION_DATA_DATE : PROJECTION_WITH_SIZE,
                    null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit " + RECENT_LIMIT);// 按照时间倒序查询
            // A null cursor or an empty result ends the check without calling handleMediaChange.
            if (cursor == null) {
                Log.e("ScreenshotObserverManager", "Deviant logic.");
                return;
            }
            if (!cursor.moveToFirst()) {
                Log.d("ScreenshotObserverManager", "Cursor no data.");
                return;
            }

            // Indexes are looked up with PROJECTION_WITH_SIZE names even for the shorter
            // projection, because its first two columns are the same as PROJECTION_DATA_DATE's.
            int dataIndex = cursor.getColumnIndex(PROJECTION_WITH_SIZE[0]);
            int dateTakenIndex = cursor.getColumnIndex(PROJECTION_WITH_SIZE[1]);
            // These stay -1 before JELLY_BEAN, and getColumnIndex also returns -1 for a missing
            // column. Either way, the size is then decoded from the file below.
            int widthIndex = -1;
            int heightIndex = -1;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                widthIndex = cursor.getColumnIndex(PROJECTION_WITH_SIZE[2]);
                heightIndex = cursor.getColumnIndex(PROJECTION_WITH_SIZE[3]);
            }

            // 获取行数据
            String data = cursor.getString(dataIndex);
            long dateTaken = cursor.getLong(dateTakenIndex);
            int width = 0;
            int height = 0;
            // 获取图片的大小
            if (widthIndex >= 0 && heightIndex >= 0) {
                width = cursor.getInt(widthIndex);
                height = cursor.getInt(heightIndex);
            } else {
                // 没有宽高列时, 宽高要手动获取
                Point size = getImageSize(data);
                width = size.x;
                height = size.y;
            }
            handleMediaChange(data, dateTaken, width, height);
        } catch (Exception e) {
            // Any failure while querying or reading the row is printed and dropped, so that change
            // reports no screenshot.
            e.printStackTrace();
        } finally {
            // 关闭游标
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Used by isScreenshot's model-name tests that decide whether to skip the size check.
     */
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @SuppressLint("LongLogTag")
    public boolean isAppOnForeground() {
        // Returns true only when the top activity of the first task from getRunningTasks belongs
        // to this package and this package's process is also IMPORTANCE_FOREGROUND. A null
        // ActivityManager, an empty task list or a missing top activity gives false.
        ActivityManager activityManager = (ActivityManager) AppHolder.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            boolean isAppOnforeground = false;
            String topActivityPkn = null;
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(2);
            if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
                ActivityManager.RunningTaskInfo info = runningTaskInfos.get(0);
                ComponentName componentName = info.topActivity;
                topActivityPkn = componentName != null ? componentName.getPackageName() : null;
            }
            if (topActivityPkn != null &&
                    TextUtils.equals(topActivityPkn, AppHolder.getApplication().getPackageName())) {
                Log.i("ScreenshotObserverManager", "isAppOnforeground: ---------> true , topActivityPkn = " + topActivityPkn);
                isAppOnforeground = true;
            }
            if (isAppOnforeground) {
                return isProcessOnForeground(activityManager);
            }
        }
        Log.i("ScreenshotObserverManager", "isAppOnforeground: ---------> false");
        return false;
    }

    @SuppressLint("LongLogTag")
    public boolean isProcessOnForeground(ActivityManager activityManager) {
        // Decides on the first process whose name equals the package name and skips processes with
        // other names. A null list or no match gives false.
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                if (processInfo != null &&
                        TextUtils.equals(processInfo.processName, AppHolder.getApplication().getPackageName())) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        Log.i("ScreenshotObserverManager", "isProcessOnforeground: ---------> true , processInfo.importance = " + processInfo.importance);
                        return true;
                    } else {
                        Log.i("ScreenshotObserverManager", "isProcessOnforeground: ---------> false , processInfo.importance = " + processInfo.importance);
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public void unregisterObservers() {
        checkMainThread(); // 必须在主线程调用
        // Each unregister has its own try, so a failure on one table still lets the other be
        // unregistered and both fields be cleared.
        if (externalObserver != null) {
            try {
                mContext.getContentResolver().unregisterContentObserver(externalObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            externalObserver = null;
        }
        if (internalObserver != null) {
            try {
                mContext.getContentResolver().unregisterContentObserver(internalObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            internalObserver = null;
        }
        // Also resets the shared state. handledPaths is static, so remembered paths are forgotten
        // for every instance, and mContext and mListener must be set again before the next use.
        startTime = 0;
        handledPaths.clear();
        mContext = null;
        mListener = null;
    }
}
