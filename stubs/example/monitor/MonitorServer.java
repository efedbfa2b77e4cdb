// Stands in for the crash monitor's upload server, monitor.example (MonitorInfoReceive.php, LeakInfoReceive.php).
package example.monitor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The monitor's upload server on loopback (monitor.example resolves to 127.0.0.1 through
 * stubs/hosts), HTTPS on port 443 and plain HTTP on port 80 as the code's URLs use both: answers
 * each form post to the two report pages with 200 and records it. Its certificate is made at
 * start with the JDK's keytool; {@link #trustInThisJvm()} makes this JVM's HTTPS connections
 * trust it, as a device would trust the real server's.
 */
public final class MonitorServer implements AutoCloseable {
    public static final String HOST = "monitor.example";

    /** One post: the page, the raw body and its fields (split at '&' and the first '='). */
    public static final class Post {
        public final String path;
        public final String body;
        public final Map<String, String> fields = new LinkedHashMap<>();

        Post(String path, String body) {
            this.path = path;
            this.body = body;
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
    }

    private final LinkedBlockingQueue<Post> posts = new LinkedBlockingQueue<>();
    private final HttpsServer server;
    private final HttpServer plainServer;
    private final SSLContext clientContext;

    private MonitorServer() throws Exception {
        char[] password = "monitor".toCharArray();
        File dir = Files.createTempDirectory("monitor-server").toFile();
        File store = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "monitor", "-keypass", "monitor")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        store.delete();
        dir.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext serverContext = SSLContext.getInstance("TLS", "SunJSSE");
        serverContext.init(keys.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry(HOST, keyStore.getCertificate("server"));
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trust.init(trusted);
        clientContext = SSLContext.getInstance("TLS", "SunJSSE");
        clientContext.init(null, trust.getTrustManagers(), null);

        server = HttpsServer.create();
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        bind(server, 443);
        plainServer = HttpServer.create();
        bind(plainServer, 80);
    }

    /** Binds and starts, waiting a while if another test run on this machine holds the port. */
    private void bind(HttpServer httpServer, int port) throws Exception {
        httpServer.createContext("/", this::handle);
        for (int attempt = 0; ; attempt++) {
            try {
                httpServer.bind(new InetSocketAddress("127.0.0.1", port), 0);
                httpServer.start();
                return;
            } catch (BindException e) {
                if (attempt == 30) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    public static MonitorServer start() throws Exception {
        return new MonitorServer();
    }

    /** Makes HttpsURLConnection in this JVM trust this server's certificate. */
    public void trustInThisJvm() {
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 404;
        if ("POST".equals(exchange.getRequestMethod())
                && (path.equals("/interface/MonitorInfoReceive.php") || path.equals("/interface/LeakInfoReceive.php"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            posts.add(new Post(path, body.toString(StandardCharsets.UTF_8)));
            status = 200;
        }
        byte[] answer = (status == 200 ? "success" : "not found").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The next post received, or null if none comes within the time given. */
    public Post take(long timeoutMillis) throws InterruptedException {
        return posts.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() {
        server.stop(0);
        plainServer.stop(0);
    }
}
