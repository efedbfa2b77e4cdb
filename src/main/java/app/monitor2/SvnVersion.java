/*
 * Reads build version values from svnver.properties in the app's assets, loading the file on the
 * first readProperty call and keeping the result in properties. The shared instance comes from
 * Companion.getInstance, which returns the one held by SingletonHolder. That holder class is
 * initialised only on first use, so the instance is created lazily.
 */
package app.monitor2;

import app.util.AssetStreams;

import app.core.common.AppHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取svnver.properties中的版本信息
 */
public final class SvnVersion {
    public static final SvnVersionFactory Companion = new SvnVersionFactory();

    /**
     * Null until a load succeeds; a missing or failed load leaves it null, so the next
     * readProperty tries again.
     */
    public Properties properties; // 保存版本属性
    public final String UTF_8 = "UTF-8";
    public final String propertiesFileName = "svnver.properties";

    /**
     * 首次读取属性时加载版本属性
     *
     * @param key 版本属性关键字
     * @return 对应的值
     */
    public final String readProperty(String key) {
        if (properties == null) {
            try {
                // Loads through the shared instance rather than this one; the two are the same
                // object when the call came through Companion.
                properties = Companion.getInstance().loadProperties(propertiesFileName);
                if (properties == null) {
                    // Returned when no asset stream was available; an IOException returns
                    // "UNKNOWN" instead.
                    return "";
                }
            } catch (IOException ex) {
                return "UNKNOWN";
            }
        }

        // Properties.getProperty returns null for a key that is absent from the file.
        return properties.getProperty(key);
    }

    /**
     * 加载properties文件，并读取其中信息
     *
     * @param fileName 资源名称
     * @return 资源内容
     */
    public final Properties loadProperties(String fileName) throws IOException {
        // Returns null when AssetStreams gives no stream. The file is decoded as UTF-8 text, not
        // as the ISO-8859-1 that Properties.load(InputStream) assumes.
        InputStream inputStream = AssetStreams.open(AppHolder.getApplication(), fileName);
        Properties properties = null;
        if (inputStream != null) {
            properties = new Properties();
            properties.load(new InputStreamReader(inputStream, UTF_8));
            inputStream.close();
        }

        return properties;
    }

    public SvnVersion() {
    }

    public static final class SvnVersionFactory {
        public final SvnVersion getInstance() {
            return SvnVersion.SingletonHolder.INSTANCE.getInstance();
        }

        public SvnVersionFactory() {
        }

    }

    private static final class SingletonHolder {
        public static final SvnVersion.SingletonHolder INSTANCE = new SvnVersion.SingletonHolder();
        public static final SvnVersion instance = new SvnVersion();

        public final SvnVersion getInstance() {
            return instance;
        }
    }
}
