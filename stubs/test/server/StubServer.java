package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

    private static HttpServer server;
    private static ServerSocket front;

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
        ServerSocket f = ssl.getServerSocketFactory().createServerSocket(443, 16, InetAddress.getByName("127.0.0.1"));
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 16);
        s.createContext("/", StubServer::handle);
        s.start();
        server = s;
        front = f;
        int port = s.getAddress().getPort();
        Thread accept = new Thread(() -> {
            while (!f.isClosed()) {
                try {
                    Socket client = f.accept();
                    Thread worker = new Thread(() -> relay(client, port));
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                front.close();
            } catch (IOException e) {
            }
            server.stop(0);
            server = null;
        }
    }

    /**
     * TLS on 443 in front of the plain server: characters that a URI can't hold (the freemium
     * query's "|") are percent-encoded in the request line, which HttpServer would otherwise
     * refuse with 400; each connection carries one request.
     */
    private static void relay(Socket client, int port) {
        try (Socket c = client; Socket back = new Socket("127.0.0.1", port)) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            String line = readLine(in);
            StringBuilder first = new StringBuilder();
            for (char ch : line.toCharArray()) {
                first.append("|\"<>\\^`{}".indexOf(ch) >= 0 ? String.format("%%%02X", (int) ch) : String.valueOf(ch));
            }
            head.append(first).append("\r\n");
            while (!(line = readLine(in)).isEmpty()) {
                if (!line.regionMatches(true, 0, "Connection:", 0, 11)) {
                    head.append(line).append("\r\n");
                }
            }
            head.append("Connection: close\r\n\r\n");
            OutputStream toBack = back.getOutputStream();
            toBack.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            toBack.flush();
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(toBack);
                } catch (IOException e) {
                }
            });
            up.setDaemon(true);
            up.start();
            back.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException e) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                sb.append((char) b);
            }
        }
        return sb.toString();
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
