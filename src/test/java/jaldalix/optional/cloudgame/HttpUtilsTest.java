package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Test
    public void getRequestReachesTheServerAsGetAndTheAnswerComesBack() throws Exception {
        final String[] seen = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/q", exchange -> {
            seen[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery();
            byte[] body = "pong".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            final Object[] result = new Object[2];
            HttpUtils task = new HttpUtils() {
                @Override
                public String getRequestData() {
                    return "x=1";
                }

                @Override
                public void onRequestComplete(int code, String response) {
                    result[0] = code;
                    result[1] = response;
                }
            };
            task.execute(new HttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/q", 1, 0));
            task.get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("GET x=1", seen[0]);
            assertEquals(200, result[0]);
            assertEquals("pong", result[1]);
        } finally {
            server.stop(0);
        }
    }
}
