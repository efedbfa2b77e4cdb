/*
 * Lets Robolectric create the application named in the manifest and checks what its main-process
 * startup leaves behind. That covers AppHolder, the push manager in production mode with the
 * application as listener, the HTTP client's RequestInterceptor, the crash handler, the JPush
 * registration id and the release URL table. A second test reads the user id from the Flutter
 * preferences and switches the URL table to debug.
 */
package com.zenvivo.tellus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import app.account.UserSession;
import app.core.common.AppHolder;
import app.net.ClientHolder;
import app.push.center.PushManager;
import app.url.UrlManager;

import cn.jpush.android.api.JPushInterface;

import client.RequestInterceptor;

import com.evtanix.performancemonitor.exceptionmonitor.ExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application as the host creates it from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void theApplicationRunsItsInitInTheMainProcess() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AssistantApplication);
        assertSame(app, AppHolder.getApplication());
        assertTrue(PushManager.getInstance().isProd());
        assertSame(app, PushManager.getInstance().getMessageListener());
        assertTrue(ClientHolder.getClient().interceptors().contains(RequestInterceptor.INSTANCE));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        // the posted push init gives the device its registration id
        assertEquals("", JPushInterface.getRegistrationID(app));
        // The id was empty before this idle, so the push init was posted rather than run during
        // onCreate.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
        // no environment stored: the release table
        assertEquals("https://speech.service.example/", UrlManager.Companion.getInstance().getUrl("INFO_BASE_URL"));
    }

    @Test
    public void callersReadTheBaseUrlAndTheFlutterUser() {
        Application app = RuntimeEnvironment.getApplication();
        // With no stored user the id is the empty string. The same instance returns 10086 right
        // after the commit, so the id is read again rather than cached.
        assertEquals("", UserSession.Companion.getInstance().getUserId());
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.f_userInfo", "{\"userId\":\"10086\",\"name\":\"x\"}").commit();
        assertEquals("10086", UserSession.Companion.getInstance().getUserId());

        // loadUrl("debug") swaps the table at runtime, moving INFO_BASE_URL to the test host.
        UrlManager.Companion.getInstance().loadUrl("debug");
        assertEquals("https://testm.service.example/", UrlManager.Companion.getInstance().getUrl("INFO_BASE_URL"));
    }
}
