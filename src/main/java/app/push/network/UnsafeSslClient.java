/*
 * Singleton factory returning a new OkHttpClient with builder defaults on each call; any exception
 * while building is rethrown wrapped in RuntimeException.
 */
package app.push.network;

import okhttp3.OkHttpClient;

/**
 * 创建使用平台默认证书与主机名校验的 OkHttpClient
 */
public final class UnsafeSslClient {

    public static final UnsafeSslClient INSTANCE = new UnsafeSslClient();

    public final OkHttpClient createClient() {
        try {
            return new OkHttpClient.Builder().build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
