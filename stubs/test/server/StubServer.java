package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's servers (config service, pandora's locate, the asset store, the
 * freemium download-link service with its APK files, the IAP endpoints), which can't be reached
 * from here. One HTTPS server on 127.0.0.1:443 serves the files under {@link #root} by path
 * (a folder answers with its "index" file; the query is ignored), with an ETag made from the
 * content. The code's host names resolve to 127.0.0.1 through stubs/server/hosts
 * (-Djdk.net.hosts.file) and this server's self-signed certificate is trusted through
 * stubs/server/truststore.p12 (-Djavax.net.ssl.trustStore); both are set in the surefire argLine.
 *
 * The freemium service, /freemium/game/?b=getfreedownloadlinkdigp|PRODUCT|..., answers
 * "OK|10003|PRODUCT|https://iap.store.example/freemium/apk/PRODUCT.apk" when that APK is under
 * root, and "ERR|00001" otherwise.
 */
public final class StubServer {
    public static final File BASE = new File(System.getProperty("stubs.dir", "stubs/server"));
    /** Where the served files are; a test may point it at a folder of its own. */
    public static volatile File root = new File(BASE, "data");

    private static HttpsServer server;

    private StubServer() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(BASE, "server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 16);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", StubServer::handle);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/freemium/game")) {
                freemium(ex);
                return;
            }
            File f = new File(root, path);
            if (f.isDirectory()) {
                f = new File(f, "index");
            }
            if (!f.isFile() || !f.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            byte[] body = Files.readAllBytes(f.toPath());
            send(ex, 200, body, etag(body));
        } finally {
            ex.close();
        }
    }

    private static void freemium(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String b = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("b=")) {
                b = java.net.URLDecoder.decode(pair.substring(2), "UTF-8");
            }
        }
        String[] fields = b.split("\\|");
        String product = fields.length > 1 ? fields[1] : "";
        String answer;
        if (!product.isEmpty() && new File(root, "freemium/apk/" + product + ".apk").isFile()) {
            answer = "OK|10003|" + product + "|https://iap.store.example/freemium/apk/" + product + ".apk";
        } else {
            answer = "ERR|00001";
        }
        send(ex, 200, answer.getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(HttpExchange ex, int code, byte[] body, String etag) throws IOException {
        if (etag != null) {
            ex.getResponseHeaders().set("ETag", etag);
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String etag(byte[] body) {
        try {
            StringBuilder sb = new StringBuilder("\"");
            for (byte x : MessageDigest.getInstance("SHA-1").digest(body)) {
                sb.append(String.format("%02x", x));
            }
            return sb.append('"').toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
