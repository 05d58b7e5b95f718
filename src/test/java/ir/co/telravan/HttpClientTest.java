/*
 * Exercises the HTTP layer against servers started inside each test on free local ports.
 * DefaultHttpClient and ExecutorHttpClient fetch several addresses, HttpDownloader must fail on a
 * truncated body, PlatformTrustManager must reject a self-signed certificate, and
 * ExecutorHttpClient.shutdown must stop its ConnectionWatcher thread. Each server and client is
 * stopped in a finally block or try-with-resources, so a failing test leaves no port or thread
 * behind.
 */
package ir.co.telravan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** The HTTP clients, the downloader and the connection watcher against a small local server. */
class HttpClientTest {

    @Test
    void fetchingTwoPagesOfOneHostGivesBothReplies() throws Exception {
        // Port 0 lets the system choose a free port, read back later through
        // getAddress().getPort(); backlog 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The handler echoes the request path as the body, so each reply shows which address
            // it answered.
            byte[] body = exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Created before the try so the finally block can shut its threads down even when fetching
        // fails.
        ExecutorHttpClient async = new ExecutorHttpClient(2);
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Set<URL> urls = Set.of(new URL(base + "/a"), new URL(base + "/b"));

            Map<String, HttpResponse> replies = new DefaultHttpClient().fetchAll(urls);
            // Both results are keyed by the URL's string form; the async one holds futures that
            // get() below waits on.
            Map<String, Future<HttpResponse>> pending = async.requestAllAsync(urls);

            // each reply under its own address, its body the path asked for
            for (URL url : urls) {
                // The handler sends no line break, so this assertion needs getBody to end each
                // body with "\n".
                assertEquals(url.getPath() + "\n", replies.get(url.toString()).getBody());
                assertEquals(url.getPath() + "\n", pending.get(url.toString()).get().getBody());
            }
        } finally {
            async.shutdown();
            server.stop(0);
        }
    }

    @Test
    void downloadCutShortFails() throws Exception {
        // a reply announcing 10 bytes whose connection closes after 3
        try (ServerSocket server = new ServerSocket(0)) {
            // A raw socket lets the reply declare a Content-Length larger than the body it
            // actually sends.
            Thread serve = new Thread(() -> {
                try (Socket client = server.accept()) {
                    // Reads the request once before replying; a single read of up to 8192 bytes is
                    // taken to hold the whole request.
                    client.getInputStream().read(new byte[8192]);
                    OutputStream out = client.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nabc".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                } catch (Exception e) {
                    // the test fails on its own
                }
            });
            serve.start();
            HttpDownloader downloader = new HttpDownloader(DownloadUtils.createHttpClient(), 0, 0);

            // The download runs on another thread and fails after 20 seconds, so a client that
            // waited forever for the 7 missing bytes fails the test instead of hanging it.
            assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertThrows(DownloadException.class,
                    () -> downloader.download("http://127.0.0.1:" + server.getLocalPort() + "/file")));
        }
    }

    @Test
    void trustManagerRefusesACertificateNoAuthorityIssued() throws Exception {
        // a self-signed certificate for localhost
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64.getMimeDecoder().decode(
                        "MIIBPzCB56ADAgECAggtuGv87YspZjAKBggqhkjOPQQDAjAUMRIwEAYDVQQDEwls"
                        + "b2NhbGhvc3QwIBcNMjYxMjE3MDc1NzAxWhgPMjEyNjExMjMwNzU3MDFaMBQxEjAQ"
                        + "BgNVBAMTCWxvY2FsaG9zdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABF8+C1do"
                        + "hmsZcvrhqLO0TaNHSl2yAharfUu3PUGyBpdr8UxMq7xJt6gjRQRZ+5+W0SqkZnC9"
                        + "yID5wD8DLMgIokqjITAfMB0GA1UdDgQWBBSA14TT/spOaEeoIo8VQQUT/bPA5DAK"
                        + "BggqhkjOPQQDAgNHADBEAiBwf7ZtOY1PKLXhNpuQ34uT9Vq+XqE1T1F4K4Z26uYQ"
                        + "hwIgM0+fMMUrAVfW6l1VILN7x7HFIjs3e74Gbx50gUJ8aC8=")));

        // The certificate is its own issuer, so the platform check must throw
        // CertificateException; the second argument is the auth type passed to checkServerTrusted.
        assertThrows(CertificateException.class, () -> new PlatformTrustManager(null)
                .checkServerTrusted(new X509Certificate[] { certificate }, "ECDHE_ECDSA"));
    }

    @Test
    void shutdownEndsTheWatcher() throws Exception {
        // Shut down straight after construction, so only shutdown itself can have stopped the
        // watcher thread.
        new ExecutorHttpClient(1, 100).shutdown();

        // Gives the watcher thread time to notice the shutdown and return.
        Thread.sleep(1000);
        // Scans every live thread's stack; any frame of ConnectionWatcher means a watcher is still
        // running.
        assertFalse(Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().equals(ConnectionWatcher.class.getName())));
    }
}
