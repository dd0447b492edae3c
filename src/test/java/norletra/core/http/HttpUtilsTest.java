/*
 * Checks that `HttpUtils.post` sends a JSON string with the header "application/json;
 * charset=UTF-8" and its body as UTF-8 bytes. The Chinese text in the body would come out garbled
 * under any other encoding. The server records the header and body, then answers {"code":0}.
 */
package norletra.core.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Test
    public void aJsonBodyGoesAsUtf8Json() throws Exception {
        // Written on the server's thread and read by the test only after the callback has
        // delivered the answer.
        List<String> seen = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        try {
            // A one-element array lets the callback lambda store the JSON it receives.
            Object[] answer = new Object[1];
            HttpUtils.getInstance().post(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getAddress().getPort() + "/note/",
                    "{\"content\":\"复习笔记\"}", "t1", false, (url, json, status) -> answer[0] = json);
            // Waits up to about five seconds, idling the main looper so the callback can run.
            for (int i = 0; i < 200 && answer[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            // The server decodes the body as UTF-8, so this only matches when the client also
            // encoded it as UTF-8.
            assertEquals("application/json; charset=UTF-8 {\"content\":\"复习笔记\"}", seen.get(0));
        } finally {
            server.stop(0);
        }
    }
}
