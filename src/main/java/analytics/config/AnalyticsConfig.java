/*
 * Holds the analytics settings an app supplies: app identity and credentials, channel, version and
 * device strings, a master switch, separate switches for custom events, crashes and ANRs, and a
 * map of extra parameters. The fields are public and can be set directly or through the setters.
 * Every getter returns the stored value as it is, except getParams, which returns a new map so
 * that changes to the result never reach the stored one.
 */
package analytics.config;

import java.util.HashMap;

public class AnalyticsConfig {
    public String appId;
    public String appSecret;
    public String channel = "";
    public String versionName = "";
    public String deviceId = "";
    public boolean enabled ; // 总开关
    public boolean eventEnabled; //自定义事件上报开关
    public boolean crashEnabled; //崩溃上报开关
    public boolean anrEnabled; //ANR上报开关
    public HashMap<Object, String> params = new HashMap<>();

    /**
     * Merges the given entries into params and overwrites values whose keys already exist. A null
     * argument, or params set to null through the public field, makes the call do nothing.
     */
    public void addParams(HashMap<Object, String> hashMap ) {
        if(params != null) {
            if(hashMap != null) {
                params.putAll(hashMap);
            }
        }
    }

    /**
     * @return 返回总开关
     */
    public boolean getEnabled() {
        return enabled;
    }

    /**
     * 设置自定义事件上报开关
     */
    public void setEventEnabled(boolean eventEnabled){
        this.eventEnabled = eventEnabled;
    }

    /**
     * 返回自定义事件上报开关
     */
    public boolean getEventEnabled(){
        return eventEnabled;
    }

    /**
     * 设置崩溃上报开关
     */
    public void setCrashEnabled(boolean crashEnabled){
        this.crashEnabled = crashEnabled;
    }

    /**
     * 返回崩溃上报开关
     */
    public boolean getCrashEnabled(){
        return crashEnabled;
    }

    /**
     * 设置ANR上报开关
     */
    public void setAnrEnabled(boolean anrEnabled){
        this.anrEnabled = anrEnabled;
    }

    /**
     * 返回ANR上报开关
     */
    public boolean getAnrEnabled(){
        return anrEnabled;
    }

    /**
     * Builds a new HashMap on each call, so callers can edit the returned map freely.
     */
    public HashMap<Object, String> getParams() {
        HashMap<Object, String> hashMap = new HashMap<>();
        hashMap.putAll(params);
        return hashMap;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getChannel() {
        return channel;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDeviceId() {
        return deviceId;
    }

}
