/*
 * Runs XPlayer's HttpTask against a loopback HttpServer, and once over HTTPS against StubServer,
 * checking the request it builds and how it keeps the response. The handler records the method,
 * raw query, headers and body in volatile fields, because it runs on the server's thread while the
 * test reads them on its own. Paths choose the behaviour: /slow blocks until release, /conflict
 * answers 409, and /gz compresses when asked. send() sets the method index, starts the request and
 * polls until the task's worker is null, which the tests take as the end of the request.
 */
package iap.feed;

import static org.junit.Assert.*;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.XPlayer;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import engine.Engine;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.StubServer;

/** HttpTask.send against a loopback server, and HTTPS against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
    HttpServer server;
    String base;
    volatile String method, query, body;
    volatile Headers headers;
    /**
     * arrived signals that /slow has been reached, and release lets its handler answer.
     */
    final CountDownLatch arrived = new CountDownLatch(1), release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        // Clearing the stored ETag makes the first request send an empty If-None-Match.
        IAPLib.etag = "";
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            method = ex.getRequestMethod();
            query = ex.getRequestURI().getRawQuery();
            headers = ex.getRequestHeaders();
            body = new String(ex.getRequestBody().readAllBytes());
            String path = ex.getRequestURI().getPath();
            byte[] out = ("answer " + path).getBytes();
            // GET answers 200 and other methods 201, so a check on the code also shows which
            // method arrived.
            int code = method.equals("GET") ? 200 : 201;
            if (path.equals("/slow")) {
                arrived.countDown();
                try { release.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            } else if (path.equals("/conflict")) {
                code = 409;
                // The message body comes only when the query carries m=1, which lets one path test
                // both 409 cases.
                out = (query.contains("m=1") ? "{\"message\":\"busy\"}" : "{}").getBytes();
            } else if (path.equals("/gz") && "gzip".equals(headers.getFirst("Accept-Encoding"))) {
                ByteArrayOutputStream z = new ByteArrayOutputStream();
                try (GZIPOutputStream g = new GZIPOutputStream(z)) { g.write("zipped".getBytes()); }
                out = z.toByteArray();
            }
            // Every answer carries an ETag and x-inapp-hash, which the tests expect the task to
            // keep.
            ex.getResponseHeaders().set("ETag", "\"e1\"");
            ex.getResponseHeaders().set("x-inapp-hash", "h1");
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(out); }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Releasing first stops a still-blocked /slow handler from holding the server while it
        // stops.
        release.countDown();
        server.stop(0);
    }

    static XPlayer send(XPlayer p, int methodIndex, String url, String data) throws Exception {
        p.httpTask.methodIndex = methodIndex;
        p.httpTask.send(url, data);
        // Up to 500 polls 10 ms apart, about five seconds, before the request counts as hung.
        for (int i = 0; i < 500 && p.httpTask.worker != null; i++) Thread.sleep(10);
        assertNull("request ended", p.httpTask.worker);
        return p;
    }

    static XPlayer player(String encoding) {
        // The encoding string decides the Accept-Encoding the player asks for; /gz compresses only
        // for "gzip".
        return new XPlayer(new Device(), true, encoding);
    }

    @Test
    public void getSendsHeadersAndKeepsResponse() throws Exception {
        Engine.values.put("IAP_GetUserCredential", "user:pw");
        Engine.values.put("IAP_GetClientId", "client1");
        CrmFeedLoaderTest.sim("20801");
        // For GET the data is appended to the URL's query, so x=1 and a=2 arrive as x=1&a=2.
        XPlayer p = send(player(""), 0, base + "/get?x=1", "a=2");
        assertEquals("GET x=1&a=2", method + " " + query);
        // Body, code and hash go onto the player, and the quoted ETag goes into the static
        // IAPLib.etag.
        assertEquals("answer /get|200|h1|\"e1\"", p.responseData + "|" + p.responseCode + "|" + p.inAppHash + "|" + IAPLib.etag);
        assertTrue(headers.getFirst("User-Agent").startsWith("Dalvik/2.1.0 (Linux; U; Android"));
        assertEquals("user:pw|client1|", headers.getFirst("x-up-gl-credentials") + "|" + headers.getFirst("x-up-gl-fed-client-id") + "|" + headers.getFirst("If-None-Match"));
        assertEquals(p.nonce, headers.getFirst("x-app-nonce"));
        // The sim-operator header takes what CrmFeedLoaderTest.sim set on the TelephonyManager
        // shadow.
        assertEquals("1|0|20801", headers.getFirst("x-up-gl-time") + "|" + headers.getFirst("x-up-gl-ggi") + "|" + headers.getFirst("x-up-gl-sim-operator"));
        // No anonymous-credential header is sent until the engine supplies
        // IAP_GetAnonymousCredential; the second request then also sends back the ETag from the
        // first.
        assertNull(headers.getFirst("x-anon-credentials"));
        assertNull(headers.getFirst("x-up-gl-imei"));
        Engine.values.put("IAP_GetAnonymousCredential", "anon:1");
        send(p, 0, base + "/get", "");
        assertEquals("anon:1|\"e1\"", headers.getFirst("x-anon-credentials") + "|" + headers.getFirst("If-None-Match"));
    }

    @Test
    public void postAndPutSendFormBody() throws Exception {
        // Method index 1 posts the data form-encoded as b=payload, nine bytes with a matching
        // Content-Length.
        XPlayer p = send(player(""), 1, base + "/post", "payload");
        assertEquals("POST b=payload 9 application/x-www-form-urlencoded", method + " " + body + " "
                + headers.getFirst("Content-Length") + " " + headers.getFirst("Content-Type"));
        assertEquals("answer /post|201", p.responseData + "|" + p.responseCode);
        // With form encoding off the body goes raw; responseFormat adds textplain=1 to the query
        // and is cleared at once because it is static.
        p.httpTask.formEncoded = false;
        XPlayer.responseFormat = "TextPlain";
        send(p, 2, base + "/put", "raw");
        XPlayer.responseFormat = "";
        assertEquals("PUT raw 201 textplain=1 answer /put", method + " " + body + " " + p.responseCode + " " + query + " " + p.responseData);
    }

    @Test
    public void errorCodesGzipAndRefusedConnection() throws Exception {
        // A 409 whose body has a message is reported as 429 with that message readable, and
        // without one it stays 409.
        XPlayer p = send(player(""), 0, base + "/conflict", "m=1");
        assertEquals("429 busy", p.responseCode + " " + p.getResponseField("message"));
        send(p, 0, base + "/conflict", "m=0");
        assertEquals(409, p.responseCode);
        assertEquals("zipped", send(player("gzip"), 0, base + "/gz", "").responseData);
        // Asking for gzip while the server sends plain text gives -1.
        assertEquals(-1, send(player("gzip"), 0, base + "/get", "").responseCode);
        // The socket is closed straight away, so nothing listens on that port; the refused
        // connection gives -2 and leaves the task not busy.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        assertEquals(-2, send(p, 0, "http://127.0.0.1:" + port + "/x", "").responseCode);
        assertFalse(p.httpTask.busy);
    }

    @Test
    public void timeoutIsScheduledAndCleansUp() throws Exception {
        XPlayer p = player("");
        p.httpTask.send(base + "/slow", "");
        assertTrue(arrived.await(5, TimeUnit.SECONDS));
        // The timeout is scheduled more than 50 seconds ahead. Running its task by hand and then
        // releasing the server must leave the task finished and not busy.
        assertTrue(p.httpTask.timeoutTask.scheduledExecutionTime() > System.currentTimeMillis() + 50000);
        // the JVM's HttpURLConnection holds its lock while it waits, so the timeout's cleanup ends
        // the request once the server lets go
        Thread timeout = new Thread(p.httpTask.timeoutTask);
        timeout.start();
        release.countDown();
        timeout.join(5000);
        assertTrue(p.httpTask.finished);
        assertFalse(p.httpTask.busy);
    }

    @Test
    public void httpsAgainstStubServer() throws Exception {
        // StubServer.start is retried up to 22 times, 500 ms apart, while its port is still held
        // by an earlier run.
        for (int i = 0; ; i++) {
            try { StubServer.start(); break; } catch (java.net.BindException e) { if (i > 20) throw e; Thread.sleep(500); }
        }
        try {
            XPlayer p = send(player(""), 0, "https://iap.store.example/iap/feed", "");
            assertEquals(200, p.responseCode);
            // The body must equal the stub's data file byte for byte, decoded as a string.
            assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/data/iap/feed"))), p.responseData);
            assertTrue(IAPLib.etag.startsWith("\""));
        } finally {
            StubServer.stop();
        }
    }
}
