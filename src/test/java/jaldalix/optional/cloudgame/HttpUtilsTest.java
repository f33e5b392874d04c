/*
 * One test checks that an HttpUtils task reaches a local server as a GET request, with
 * getRequestData supplying the query, and that the status and body reach onRequestComplete.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Test
    public void getRequestReachesTheServerAsGetAndTheAnswerComesBack() throws Exception {
        PlatformServer server = PlatformServer.start();
        server.handle("/q", r -> "pong");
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
            task.execute(new HttpRequest(server.getBaseUrl() + "/q", 1, 0));
            // get() waits up to 10 s for the background part. Idling the main looper then runs the
            // work posted there, which is where the result array gets filled.
            task.get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();

            PlatformServer.Request request = server.received("/q").get(0);
            assertEquals("GET", request.method);
            // "x=1" from getRequestData shows up as the query parameter x, not as a body.
            assertEquals("1", request.query.get("x"));
            assertEquals(200, result[0]);
            assertEquals("pong", result[1]);
        } finally {
            server.stop();
        }
    }
}
