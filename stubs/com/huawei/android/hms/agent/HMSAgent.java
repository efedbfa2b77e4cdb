// Stand-in for Huawei's HMSAgent (HMS push), which is not served.
package com.huawei.android.hms.agent;

import android.app.Application;

import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

/**
 * Keeps the application it is initialised with. A token request is answered at once: 0 after
 * init, -1 before it. No HMS service is reached, so no token follows.
 */
public class HMSAgent {
    static Application application;

    public static void init(Application app) {
        application = app;
    }

    /** The push part of the agent. */
    public static class Push {
        public static void getToken(GetTokenHandler handler) {
            handler.onResult(application != null ? 0 : -1);
        }
    }
}
