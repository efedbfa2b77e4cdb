/*
 * Resolves strings through the hand-written R ids in a Robolectric application, including a format
 * string whose placeholder is filled with the speech service name, and compares them with the
 * packaged text.
 */
package com.zenvivo.recognize.library;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The hand-written R's numbers reach the strings that aapt packages under those ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {
    @Test
    public void handWrittenIdsFindTheirStrings() {
        Context context = RuntimeEnvironment.getApplication();
        String service = context.getString(R.string.hx_speech_recognize);
        // The service name fills the placeholder at the start of the connect-failure string.
        assertEquals(service + "连接失败", context.getString(R.string.hx_status_connect_fail, service));
        assertEquals("网络不可用", context.getString(R.string.hx_status_network_disable));
    }
}
