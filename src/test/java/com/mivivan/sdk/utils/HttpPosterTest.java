/*
 * Starts a small HTTP server on a free local port for each test and drives HttpPoster against it.
 * The request path picks the status, except echo, which answers 200. echo returns an unsealed body
 * as it came. For a request with an x-pid header, it opens the body with KEY, wraps it as {"got":
 * …} and seals the reply. Every request's body, prefixed by its x-pid value when present, is
 * recorded in seen.
 */
package com.mivivan.sdk.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import game.sdk.base.config.AppInfo;
import gamesdk.core.client.proxy.ProxyManager;
import gamesdk.platform.sdk.SdkRig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import sdk.core.base.util.AesUtil;

@RunWith(RobolectricTestRunner.class)
public class HttpPosterTest {
    private static final String KEY = "0123456789abcdef";
    /**
     * Written by the server's handler thread and read by the test thread, hence a copy-on-write
     * list.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String url;

    /** /<status> answers that status with no body; /echo answers what it got, sealed with KEY when it came sealed. */
    @Before
    public void start() throws IOException {
        // Port 0 lets the system pick a free port; url is built from the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            String pid = exchange.getRequestHeaders().getFirst("x-pid");
            seen.add(pid == null ? body : pid + " " + body);
            byte[] answer = !path.equals("echo") ? new byte[0]
                    : (pid == null ? body : AesUtil.encrypt(KEY, "{\"got\":" + AesUtil.decrypt(KEY, body) + "}")).getBytes(UTF_8);
            // A length of -1 tells HttpServer there is no response body.
            exchange.sendResponseHeaders(path.equals("echo") ? 200 : Integer.parseInt(path), answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void aServerErrorIsTriedUntilTheTriesRunOutOtherStatusesAnswerEmptyAtOnce() throws IOException {
        // Each try at 500 reaches the server, so three tries leave three records and the call
        // answers null.
        assertNull(HttpPoster.postWithRetry(url + "500", "{}", 3, 0));
        assertEquals(3, seen.size());
        // A 404 is not tried again: one more record, and an empty string rather than null.
        assertEquals("", HttpPoster.postWithRetry(url + "404", "{}", 3, 0));
        assertEquals(4, seen.size());
        // A host that does not answer gives null after its two tries.
        assertNull(HttpPoster.postWithRetry(SdkRig.deadHost() + "/", "{}", 2, 0));
    }

    @Test
    public void withABodyKeyTheBodyTravelsSealedUnderThePackageTokenAndTheAnswerIsOpened() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("a", "1");
        // Without a body key the params go out as plain JSON and the echo comes back unchanged;
        // the TreeMap keeps keys in sorted order.
        assertEquals("{\"a\":\"1\"}", HttpPoster.post(url + "echo", params, 1));

        // With the token cleared, x-pid carries the package value the last assertion expects.
        ProxyManager.getInstance().setToken(null);
        ((AppInfo) ReflectionHelpers.getField(ProxyManager.getInstance(), "config")).put("HBodyKey", KEY);
        // The server sealed its answer, so getting plain JSON back shows post opened it.
        assertEquals("{\"got\":{\"a\":\"1\"}}", HttpPoster.post(url + "echo", params, 1));
        // seen.get(1) is the sealed request; matching it against a fresh encryption of the same
        // JSON relies on AesUtil.encrypt giving the same output for the same input.
        assertEquals("standin-package " + AesUtil.encrypt(KEY, "{\"a\":\"1\"}"), seen.get(1));
    }
}
