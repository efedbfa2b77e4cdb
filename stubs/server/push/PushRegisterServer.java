// Stand-in for the push registration server (speech.service.example / testm.service.example, HTTPS).
package server.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves {@code GET /assistant/infoPush/register/thsPush} on 127.0.0.1:443 (the hosts file points
 * both push host names here): each registration (its query parameters plus "host") is recorded
 * and answered with code 0; any other path gets 404. The server makes a self-signed certificate
 * for both names and, while it runs, points the JVM's trust store setting
 * ({@code javax.net.ssl.trustStore}) at a store holding it: the app's client is a plain
 * OkHttpClient that trusts the platform's store, as it would trust the real server's CA.
 */
public final class PushRegisterServer {
    private static final String PATH = "/assistant/infoPush/register/thsPush";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final LinkedBlockingQueue<Map<String, String>> registrations = new LinkedBlockingQueue<>();
    /** The certificate is made once per process (keytool is slow to start). */
    private static File dir;
    private HttpsServer server;
    private String oldTrustStore;
    private String oldTrustStorePassword;

    public void start() throws Exception {
        File trustFile = new File(keyDir(), "trust.p12");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(keyDir(), "keys.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = bind();
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();

        oldTrustStore = System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        oldTrustStorePassword = System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
    }

    public void stop() {
        restore("javax.net.ssl.trustStore", oldTrustStore);
        restore("javax.net.ssl.trustStorePassword", oldTrustStorePassword);
        if (server != null) {
            server.stop(0);
        }
    }

    /** Binds port 443, waiting a while if another test run on this machine holds it. */
    private static HttpsServer bind() throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            } catch (BindException e) {
                if (attempt == 60) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** The next recorded registration, or null if none arrives within the time given. */
    public Map<String, String> takeRegistration(long timeoutMs) throws InterruptedException {
        return registrations.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    private static synchronized File keyDir() throws Exception {
        if (dir != null) {
            return dir;
        }
        File made = Files.createTempDirectory("push-server").toFile();
        made.deleteOnExit();
        File keys = new File(made, "keys.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "push", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=speech.service.example",
                "-ext", "SAN=dns:speech.service.example,dns:testm.service.example",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(keytool.getInputStream().readAllBytes()));
        }
        keys.deleteOnExit();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            keyStore.load(in, PASSWORD);
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("push", keyStore.getCertificate("push"));
        File trustFile = new File(made, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, PASSWORD);
        }
        trustFile.deleteOnExit();
        dir = made;
        return dir;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status;
        if ("GET".equals(exchange.getRequestMethod()) && PATH.equals(exchange.getRequestURI().getPath())) {
            Map<String, String> params = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : (query == null ? "" : query).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            params.put("host", exchange.getRequestHeaders().getFirst("Host"));
            registrations.add(params);
            status = 200;
            body = "{\"code\":0,\"msg\":\"registered\"}".getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            body = "{\"code\":404}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
