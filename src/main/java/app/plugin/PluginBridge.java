/*
 * Gives UmsAgent's static init and report calls empty bodies, so calling them through PluginBridge
 * does nothing.
 */
package app.plugin;

import android.content.Context;

import app.ums.UmsAgent;

import org.json.JSONObject;

/**
 * UMS 上报的空实现
 */

public class PluginBridge extends UmsAgent {

    public static void init(Context context) {
    }

    public static void reportEventWithData(String eventId, JSONObject map) {
    }

    public static void reportEvent(String eventId) {
    }
}
