/*
 * Holds the process-wide push state: the vendor client, the server config, the message listener
 * and the bound user id. The constructor picks the client from PushTypeDetector and builds a test
 * config. setProd swaps in the production config, and bindUser stores the user and starts
 * registration. Other push classes read all of this back through getInstance().
 */
package app.push.center;

import android.content.Context;
import android.text.TextUtils;

import app.core.common.AppHolder;
import app.push.huawei.HuaweiPushWorker;
import app.push.jpush.JPushWorker;
import app.push.server.ProdServerConfig;
import app.push.server.TestServerConfig;
import app.push.util.PushTypeDetector;
import app.push.xiaomi.MiPushImpl;

import com.zenvivo.voicebox.pushlibrary.util.PushSupportEnum;

public class PushManager {
    public static volatile PushManager sInstance;
    public ServerConfig pushConfig;
    public PushMessageListener messageListener;
    public PushClient pushClient;
    public String userId;

    public boolean isProd = false;

    public final void initPushConfig() {
        if (isProd()) {
            pushConfig = new ProdServerConfig();
        } else {
            pushConfig = new TestServerConfig();
        }
    }

    public PushManager() {
        // Xiaomi and Huawei get their own clients; any other detected type, including Jiguang,
        // falls back to JPushWorker.
        if (PushTypeDetector.INSTANCE.getPushType() == PushSupportEnum.Xiaomi) {
            pushClient = new MiPushImpl();
        } else if (PushTypeDetector.INSTANCE.getPushType() == PushSupportEnum.Huawei) {
            pushClient = new HuaweiPushWorker();
        } else {
            pushClient = new JPushWorker();
        }
        // isProd is still false here, so a new instance starts with TestServerConfig until
        // setProd(true) is called.
        initPushConfig();
    }

    public static PushManager getInstance() {
        // Double-checked locking; the volatile field makes the fully constructed instance visible
        // to other threads.
        if (sInstance == null) {
            synchronized (PushManager.class) {
                if (sInstance == null) {
                    sInstance = new PushManager();
                }
            }
        }
        return sInstance;
    }

    public void unregister() {
        pushClient.unregister();
    }

    public void bindUser(String userId) {
        this.userId = userId;
        // A null or empty id is still stored, but only a non-empty id triggers register().
        if (!TextUtils.isEmpty(userId)) {
            pushClient.register();
        }
    }

    public void setMessageListener(PushMessageListener listener) {
        this.messageListener = listener;
    }

    public void setProd(boolean prod) {
        isProd = prod;
        initPushConfig();
    }

    public Context getContext() {
        return AppHolder.getApplication();
    }

    public String getUserId() {
        return userId;
    }

    public boolean isProd() {
        return isProd;
    }

    public ServerConfig getPushConfig() {
        return pushConfig;
    }

    public PushMessageListener getMessageListener() {
        return messageListener;
    }

    public PushClient getPushClient() {
        return pushClient;
    }
}
