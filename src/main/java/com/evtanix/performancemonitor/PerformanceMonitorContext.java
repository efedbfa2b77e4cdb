/*
 * Supplies the default app, device and user details that the framework records in CommonInfo; a
 * subclass can override any provide method. init stores the context and the given instance in
 * static fields and then runs initCommonInfo. initCommonInfo calls the provide methods on that
 * stored instance, so a subclass's overrides take effect. initUserInfo is a separate step that
 * records the user id, passed through CaserEncryUtil, and the user name.
 */
package com.evtanix.performancemonitor;

import android.content.Context;
import android.os.Build;

import com.evtanix.performancemonitor.utils.CaserEncryUtil;
import com.evtanix.performancemonitor.utils.MonitorUtil;
import com.evtanix.performancemonitor.utils.NetWorkManager;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * 监控框架基本信息提供类  可以根据需求重写方法内容
 */

public class PerformanceMonitorContext {
    public static final String TAG = "PerformMonitorContext";
    public static final int DEFAULT_BLOCK_LIMIT = 1000;
    public static Context applicationContext;
    public static PerformanceMonitorContext instance = null;

    private String caserEncryString(String uid) {
        return CaserEncryUtil.caserEncry(uid);
    }

    /**
     * Creates a base instance lazily and without locking; init replaces it with whatever instance
     * it is given.
     */
    public static PerformanceMonitorContext getInstance() {
        if (null == instance) {
            instance = new PerformanceMonitorContext();
        }
        return instance;
    }

    public static String getNetWork() {
        return NetWorkManager.getNetWorkType(applicationContext);
    }

    /**
     * Reads through the static instance rather than this, and needs init to have set
     * applicationContext first, since providePackageName dereferences it.
     */
    private void initCommonInfo() {
        CommonInfo.setVersionName(instance.provideVersionName());
        CommonInfo.setPhoneModel(instance.provideModel());
        CommonInfo.setApiLevel(instance.provideAPIlevel());
        CommonInfo.setAppName(instance.provideAppName());
        CommonInfo.setSvnVersion(instance.provideSvnVersion());
        CommonInfo.setPackageName(instance.providePackageName());
        CommonInfo.initRootPath(applicationContext);
        CommonInfo.setTotalMemory(MonitorUtil.getTotleMemory());
        // Runs last, after every CommonInfo field has been set.
        CommonInfo.initInfoString();
    }

    public void init(Context context, PerformanceMonitorContext instance) {
        applicationContext = context;
        PerformanceMonitorContext.instance = instance;
        initCommonInfo();
    }

    public void initUserInfo() {
        // Before init has set an instance, user info is not recorded.
        if (instance != null) {
            CommonInfo.setUserID(caserEncryString(instance.provideUid()));
            CommonInfo.setUserName(instance.provideUname());
        }
    }

    public String provideAPIlevel() {
        // Joins the SDK level and release with a space; for example, 34 and "14" give "34 14".
        return Build.VERSION.SDK_INT + " " + Build.VERSION.RELEASE;
    }

    public String provideAppName() {
        // Defaults to the package name; override to supply a readable app name.
        return providePackageName();
    }

    public List<String> provideBlockWhiteList() {
        return new LinkedList<>();
    }

    public Context provideContext() {
        return applicationContext;
    }

    public HashSet<String> provideLeakWhiteList() {
        return new HashSet<>();
    }

    public String provideModel() {
        return Build.MODEL;
    }

    public String provideNetworkType() {
        return getNetWork();
    }

    public String providePackageName() {
        String packageName = applicationContext.getPackageName();
        // An empty package name is reported as "UNKNOWN".
        if (MonitorUtil.isStringEmpty(packageName)) {
            packageName = "UNKNOWN";
        }
        return packageName;
    }

    public String provideVersionName() {
        try {
            return applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            // Any failure here, including a null applicationContext, is logged, and the method
            // returns null.
            PMLog.e(TAG, "can't get versionName");
        }
        return null;
    }

    public int provideBlockThreshold() {
        return DEFAULT_BLOCK_LIMIT;
    }

    public String provideCBASInfo() {
        return "CBAS";
    }

    public String providePath() {
        return "/performancemonitor/";
    }

    public String provideSvnVersion() {
        return "svnVersion";
    }

    public String provideUid() {
        return "uid";
    }

    public String provideUname() {
        return "uname";
    }

}
