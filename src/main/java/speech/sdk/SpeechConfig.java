/*
 * Holds recognition settings in one lazily created, process-wide instance with public mutable
 * fields plus getters and setters. Request building reads it through getInstance, so a change
 * affects every packet built after it. Integer tuning values live in a string-keyed map that the
 * constructor seeds with defaults.
 */
package speech.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SpeechConfig {


    public static SpeechConfig mInstance;
    public int resultInterval = 1000;

    public int recognizeTimeout = 13;

    public Map<String, Integer> parameters = new HashMap<>();

    public boolean enableVad = true;

    public boolean semantic = false;
    public boolean reprocess = false;

    public boolean postProcess = false;

    public boolean isDeleteFile = true;

    public String userId = "";
    public int engineType = 0;

    public int cacheSize = 18;

    public String appType = "2101";

    public String cacheDir;

    public String serverHost = "asr.example";
    public int port = 6001;


    /**
     * Seeds the map so getParameter returns 3, 3 and 60 for these keys before any setParameter
     * call.
     */
    public SpeechConfig() {
        parameters.put("vad_bos", 3);
        parameters.put("vad_eos", 3);
        parameters.put("key_speech_timeout", 60);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; a SpeechConfig built
     * directly with new is a separate object that getInstance never returns.
     */
    public static synchronized SpeechConfig getInstance() {
        if (mInstance == null) {
            mInstance = new SpeechConfig();
        }
        return mInstance;
    }

    public void setDeleteFile(boolean isDeleteFile) {
        this.isDeleteFile = isDeleteFile;
    }

    public void setReprocess(boolean reprocess) {
        this.reprocess = reprocess;
    }

    /**
     * <p>静音检测功能</p>
     * <p>true: 打开</p>
     * <p>false: 关闭</p>
     * 默认打开
     */
    public void setEnableVad(boolean enableVad) {
        this.enableVad = enableVad;
    }


    public int getParameter(String key) {
        // An empty key returns 0 without reading the map, and so does a key that was never set.
        if (!TextUtils.isEmpty(key) && parameters != null) {
            Integer value = parameters.get(key);
            return value == null ? 0 : value;
        }
        return 0;
    }

    public int getPort() {
        return port;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Computes the path once from the first caller's files directory and caches it. File drops the
     * trailing separator, so the cached value equals the files directory path itself.
     */
    public String getCacheDir(Context context){
        if(cacheDir == null){
            cacheDir = new File(context.getFilesDir() + File.separator).getPath();
        }
        return cacheDir;
    }

    /**
     * Empty keys are ignored. key_speech_timeout accepts only 1 to 60, so
     * setParameter("key_speech_timeout", 0) or 61 keeps the old value while 30 replaces it; other
     * keys take any value.
     */
    public void setParameter(String key, int value) {
        if (!TextUtils.isEmpty(key) && parameters != null) {
            if(key.equals("key_speech_timeout")&&(value<=0 || 60<value)){
             return;
            }
            parameters.put(key, value);
        }
    }

    public int getResultInterval() {
        return resultInterval;
    }

    public String getAppType() {
        return appType;
    }

    public String getServerHost() {
        return serverHost;
    }

    public int getRecognizeTimeout() {
        return recognizeTimeout;
    }

    public boolean isDeleteFile() {
        return isDeleteFile;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isReprocess() {
        return reprocess;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public boolean isSemantic() {
        return semantic;
    }

    public boolean isPostProcess() {
        return postProcess;
    }

    public boolean isEnableVad() {
        return enableVad;
    }
}
