package app.net;

import okhttp3.OkHttpClient;

/** The app's one OkHttp client, built from the builder that the application configures. */
public final class ClientHolder {
    private static OkHttpClient client;

    public static void configure(OkHttpClient.Builder builder) {
        client = builder.build();
    }

    public static OkHttpClient getClient() {
        return client;
    }
}
