package com.android.gikooiap.http.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.norletra.phone.ApplicationGikoo;
import com.android.norletra.phone.util.Preference;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionUtilsTest {
    private HttpServer server;
    private String base;
    private final List<String> seen = new ArrayList<>();
    private final List<Object> results = new ArrayList<>();

    private final HttpPushHandler handler = new HttpPushHandler(RuntimeEnvironment.getApplication()) {
        @Override
        protected void succeed(Object response) {
            results.add(response);
        }

        @Override
        protected void failed(JSONObject response) {
            results.add(response);
        }
    };

    @Before
    public void startServer() throws Exception {
        Preference.setUserInfo(RuntimeEnvironment.getApplication(), "token", "t1");
        ApplicationGikoo.setActivityContext(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Authorization")
                    + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean missing = exchange.getRequestURI().getPath().startsWith("/missing");
            byte[] out = "{\"ratio\":50}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(missing ? 404 : 200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Object await() throws InterruptedException {
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return results.get(0);
    }

    @Test
    public void putSendsItsFormWithTheTokenAndDeliversTheBody() throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("ratio", "50"));
        new HttpConnectionUtils(handler).put(base + "/notification/user-task/7/", params);
        assertEquals("{\"ratio\":50}", await());
        assertEquals("PUT Token t1 ratio=50", seen.get(0));
    }

    @Test
    public void aRefusedRequestIsDeliveredAsFailure() throws Exception {
        new HttpConnectionUtils(handler).get(base + "/missing/");
        JSONObject failure = (JSONObject) await();
        assertEquals(404, failure.getInt("code"));
        assertEquals("-2147483648", failure.getString("result"));
    }
}
