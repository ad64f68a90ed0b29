/*
 * Checks both IHttpClientImpl implementations and ServerCommunicator against an in-process
 * HttpServer on a free loopback port. The handler picks its reply by path. /gzip sends a gzip body
 * with a Content-Encoding header, /error sends 418 "teapot", /slow sleeps 1.5 s and then echoes,
 * and every other path echoes the request as method|query|X-Test|body. The tests read these
 * replies back to check decompression, error bodies and per-call read timeouts. They also cover
 * the late-reply path, where ServerCommunicator returns null and hands the response to the
 * listener afterwards.
 */
package com.linecorp.game.network.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.linecorp.game.network.android.http.HttpClientImplApacheHttpClient;
import com.linecorp.game.network.android.http.HttpClientImplHttpUrlConnection;
import com.linecorp.game.network.android.http.IHttpClientImpl;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back once the server has
        // started; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            byte[] out;
            int status = 200;
            if (path.equals("/gzip")) {
                java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
                // Closing the gzip stream writes its trailer, so the bytes taken afterwards form a
                // complete gzip stream that the clients can inflate to "zipped".
                try (GZIPOutputStream z = new GZIPOutputStream(b)) {
                    z.write("zipped".getBytes());
                }
                out = b.toByteArray();
                // Response headers have to be added before sendResponseHeaders is called further
                // down, or they are not sent.
                x.getResponseHeaders().add("Content-Encoding", "gzip");
            } else if (path.equals("/error")) {
                status = 418;
                out = "teapot".getBytes();
            } else {
                if (path.equals("/slow")) {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // getQuery and getFirst give null when absent. A POST of "x" with no query and no
                // X-Test header therefore echoes "POST|null|null|x", as the ServerCommunicator
                // test expects.
                out = (x.getRequestMethod() + "|" + x.getRequestURI().getQuery() + "|"
                        + x.getRequestHeaders().getFirst("X-Test") + "|"
                        + new String(x.getRequestBody().readAllBytes())).getBytes();
            }
            x.sendResponseHeaders(status, out.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(out);
            }
        });
        // With a thread pool, a request sleeping in /slow does not hold up the requests behind it.
        // Without an executor they would all run on the single dispatcher thread.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Sends with txid "tx", an X-Test header of "hdr" and 3000 ms for both timeouts, then waits at
     * most 5 s on the future. A hung client therefore fails with a TimeoutException instead of
     * blocking the run.
     */
    private static Response send(IHttpClientImpl client, String method, String path,
            Map<String, String> params, String body) throws Exception {
        return client.send(method, false, base + path, "tx", params,
                ImmutableMap.of("X-Test", "hdr"), body, 3000, 3000).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void bothClientsSendAndReadReplies() throws Exception {
        // Each check runs for both implementations, and the class name in each assertion message
        // tells which one failed.
        for (IHttpClientImpl client : new IHttpClientImpl[] {
                new HttpClientImplHttpUrlConnection(), new HttpClientImplApacheHttpClient() }) {
            String name = client.getClass().getSimpleName();
            assertEquals(name, "zipped", send(client, "GET", "/gzip", ImmutableMap.<String, String>of(), null)
                    .httpResData().body());

            Response error = send(client, "GET", "/error", ImmutableMap.<String, String>of(), null);
            assertEquals(name, 418L, (long) error.code());
            assertEquals(name, "teapot", error.httpResData().body());

            // a shorter read timeout than the last call's holds for this call
            Response late = client.send("GET", false, base + "/slow", "tx", ImmutableMap.<String, String>of(),
                    ImmutableMap.<String, String>of(), null, 3000, 300).get(5, TimeUnit.SECONDS);
            // /slow sleeps 1500 ms, well past this call's 300 ms read timeout, so the only
            // requirement is a code other than 200.
            assertNotEquals(name, 200L, (long) late.code());
        }
    }

    @Test
    public void serverCommunicatorAnswersInTimeOrLater() throws Exception {
        ServerCommunicator network = new ServerCommunicator(null);
        // 700 ms lies between the near-instant echo reply and the 1500 ms /slow reply, so the two
        // requests below fall on opposite sides of the wait.
        network.setAsyncWaitTimeout(700);
        // The capacity of 2 matches the two responses the listener receives; add would throw
        // IllegalStateException if a third arrived.
        final BlockingQueue<Response> heard = new ArrayBlockingQueue<Response>(2);
        ResultListener listener = new ResultListener() {
            @Override
            public boolean recv(Response response) {
                heard.add(response);
                return true;
            }
        };
        Map<String, String> none = ImmutableMap.of();
        Response fast = network.sendRequestAsyncPost(false, base + "/echo", "t1", none, none, "x", listener);
        assertEquals("POST|null|null|x", fast.httpResData().body());
        // poll does not wait here, so the listener must already have been handed this same
        // Response object before the call returned.
        assertSame(fast, heard.poll());

        // The wait runs out before /slow answers, so the call returns null. The reply still
        // reaches the listener later, tagged with txid t2.
        assertNull(network.sendRequestAsyncGet(false, base + "/slow", "t2", none, none, listener));
        Response late = heard.poll(5, TimeUnit.SECONDS);
        assertEquals("t2", late.txid());
        assertTrue(late.httpResData().body().startsWith("GET|"));
    }
}
