/*
 * Tests `ResourceManager`'s static `getJSONObject`, `postData` and `postGeneralData` against a
 * local server. The server answers {"name":"ok"}, with status 500 for paths under /fail. It
 * records the method, Authorization, Content-Type and body of the last request in `seen`. Each
 * call gets a callback that stores its resource in `result` and an optional hook that adds headers
 * to the outgoing request. `await` idles the main looper until `result` is set.
 */
package norletra.core.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {
    private HttpServer server;
    private String base;
    /**
     * Each request overwrites the same keys, so this holds only the last request.
     */
    private final Map<String, String> seen = new HashMap<>();
    private Object result;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The body is read completely before any reply is written.
            in.transferTo(body);
            seen.put("method", exchange.getRequestMethod());
            seen.put("auth", exchange.getRequestHeaders().getFirst("Authorization"));
            seen.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
            seen.put("body", body.toString(StandardCharsets.UTF_8));
            boolean fail = exchange.getRequestURI().getPath().startsWith("/fail");
            byte[] out = "{\"name\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            // A failed answer keeps the same JSON body, so only the status can lead to the
            // fallback.
            exchange.sendResponseHeaders(fail ? 500 : 200, out.length);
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

    /**
     * Gives up after about five seconds and then returns null, which the caller's next call turns
     * into a NullPointerException.
     */
    private JSONObject await() throws InterruptedException {
        for (int i = 0; i < 200 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return (JSONObject) result;
    }

    @Test
    public void getAddsTheExtraHeaderAndDeliversJsonWithItsUrl() throws Exception {
        String url = base + "/items/";
        // The third argument receives the request before it is sent; here it adds an Authorization
        // header.
        ResourceManager.getJSONObject(url, resource -> result = resource,
                get -> get.addHeader("Authorization", "Token t"), false, RuntimeEnvironment.getApplication());
        JSONObject json = await();
        assertEquals("ok", json.getString("name"));
        // The delivered JSON carries an added "url" field equal to the requested address.
        assertEquals(url, json.getString("url"));
        assertEquals("GET", seen.get("method"));
        assertEquals("Token t", seen.get("auth"));
    }

    @Test
    public void serverErrorDeliversTheFallback() throws Exception {
        // A null hook is allowed and adds no header.
        ResourceManager.getJSONObject(base + "/fail/", resource -> result = resource, null, false,
                RuntimeEnvironment.getApplication());
        // On a 500, the delivered object's "result" holds Integer.MIN_VALUE as text, and the
        // server's body is not passed on.
        assertEquals("-2147483648", await().getString("result"));
    }

    @Test
    public void postDataSendsItsFormFieldsAndHeader() throws Exception {
        Map<String, Object> fields = new HashMap<>();
        fields.put("username", "ann");
        ResourceManager.postData(base + "/login/", fields, resource -> result = resource,
                post -> post.addHeader("Authorization", "Token p"), false, RuntimeEnvironment.getApplication());
        await();
        assertEquals("POST", seen.get("method"));
        // The fields go as a form-encoded body, so one field gives "username=ann".
        assertEquals("username=ann", seen.get("body"));
        assertEquals("Token p", seen.get("auth"));
    }

    @Test
    public void postGeneralDataSendsItsJsonBody() throws Exception {
        JSONObject body = new JSONObject().put("answers", new org.json.JSONArray().put("b"));
        ResourceManager.postGeneralData(base + "/exam/", body, resource -> result = resource, null, false,
                RuntimeEnvironment.getApplication());
        await();
        assertEquals("POST", seen.get("method"));
        // Only the prefix is compared, so a charset parameter may follow the type.
        assertTrue(seen.get("type").startsWith("application/json"));
        assertEquals("b", new JSONObject(seen.get("body")).getJSONArray("answers").getString(0));
    }
}
