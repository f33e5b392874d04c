/*
 * Exercises ICloudGameService account features against the PluginHost server. Each test starts a
 * fresh server in setUp and collects callback results as strings in answers. The methods run in
 * name order, and the a_ test expects getDeviceInfo to fail before any login. login blocks until
 * its callback has added "login", so the calls after it see a logged-in service. The b_ test adds
 * an interceptor to IRetrofitService that captures request headers by path, then checks which
 * requests carry the session's Access-Token.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse;
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameLoginData;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;
import com.bytedance.ttgame.tob.optional.cloudgame.impl.pay.net.PayNetApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import platform.PlatformServer;

/** In name order: the first test needs the player not yet logged in. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CloudGameAccountTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private PlatformServer server;
    private ICloudGameService service;

    @Before
    public void setUp() throws Exception {
        server = PluginHost.start(app);
        service = ServiceManager.getService(ICloudGameService.class);
    }

    /**
     * Success is recorded with String.valueOf, so a JSON result can be parsed back out of answers.
     */
    private <T> CloudGameCallback<T> answer() {
        return new CloudGameCallback<T>() {
            public void onSuccess(T result) { answers.add(String.valueOf(result)); }
            public void onFail(int code, String msg) { answers.add("fail " + code); }
        };
    }

    private void login(String token) {
        service.login(new CloudGameLoginInfo(token), new CloudGameCallback<CloudGameLoginData>() {
            public void onSuccess(CloudGameLoginData result) { answers.add("login"); }
            public void onFail(int code, String msg) { answers.add("login fail " + code); }
        });
        // Waits for success only; a refused login adds "login fail <code>" and never makes this
        // condition true.
        PluginHost.await(() -> answers.contains("login"));
    }

    @Test
    public void a_deviceInfoNeedsLoginAndOverlaysTheRuntimeValuesOnTheServers() throws Exception {
        String token = server.osdk.addAccount("player-ads", false, false, 0);
        // The server-side profile holds values that the runtime is expected to partly override.
        server.osdk.putDeviceInfo("player-ads", Map.of("ip", "1.2.3.4", "did", "did-server", "ua", "ua-server",
                "encrypt_oaid", "oaid-x", "os_type", "android"));
        // In the launch extra, device_info is a JSON string nested inside the JSON and carries the
        // cloud's ip and res. gamecp_device_id supplies the device id.
        PluginHost.cloud(app, token, "{\"device_info\":\"{\\\"ip\\\":\\\"10.0.0.2\\\",\\\"res\\\":\\\"1080x2400\\\"}\","
                + "\"gamecp_device_id\":\"did-cloud\"}");
        PluginHost.intercept(Robolectric.buildActivity(Activity.class).setup().get());

        service.getDeviceInfo(answer());
        PluginHost.await(() -> answers.size() == 1);
        // Before login, getDeviceInfo is expected to fail with -3.
        assertEquals("fail -3", answers.get(0));

        login(token);
        service.getDeviceInfo(answer());
        // The size is 3 because answers already holds the first failure and "login".
        PluginHost.await(() -> answers.size() == 3);
        JSONObject info = new JSONObject(answers.get(2));
        // Runtime values win where they exist: ip, res, and did from gamecp_device_id. Fields only
        // the server knows, ua and encrypt_oaid, come from the server's profile.
        assertEquals("10.0.0.2", info.getString("ip"));
        assertEquals("1080x2400", info.getString("res"));
        assertEquals("did-cloud", info.getString("did"));
        assertEquals("ua-server", info.getString("ua"));
        assertEquals("oaid-x", info.getString("encrypt_oaid"));
    }

    @Test
    public void b_theSessionTokenGoesOnHostRequestsButNotOnBlackListedOnes() throws Exception {
        login(server.osdk.addAccount("player-pay", false, false, 0));
        String session = service.getAccessToken();
        Map<String, Request> seen = new ConcurrentHashMap<>();
        ServiceManager.getService(IRetrofitService.class).addInterceptor(chain -> {
            String url = chain.request().getUrl();
            // Keys each request by its last path segment, slashes included. Starting lastIndexOf
            // at length-2 skips a trailing slash, so ".../osdk_trace_report/" gives
            // "/osdk_trace_report/" and ".../direct_create_order" gives "/direct_create_order".
            seen.put(url.substring(url.lastIndexOf('/', url.length() - 2)), new Request(chain.request().getHeaders()));
            return chain.proceed(chain.request());
        });

        List<ApiResponse<DirectPayResponse>> orders = new CopyOnWriteArrayList<>();
        // observeForever adds each response emitted by createOrder to orders.
        ServiceManager.getService(IRetrofitService.class).getRetrofit(server.getBaseUrl()).create(PayNetApi.class)
                .createOrder(Map.of("cloud_game_token", session, "out_order_id", "game-order-1", "amount", "600"))
                .observeForever(orders::add);
        // The trace report goes out through the same Retrofit stack and gives a black-listed
        // request to compare with the order request.
        TraceReporter.INSTANCE.reportTrace("pay", "create_order", 0, "", new JSONObject(), new JSONObject(), new JSONObject());
        // Waits for both the order response and the captured trace request, since the two finish
        // independently.
        PluginHost.await(() -> !orders.isEmpty() && seen.containsKey("/osdk_trace_report/"));

        DirectPayResponse order = orders.get(0).getBody();
        assertEquals(0, order.code);
        assertEquals("game-order-1", order.data.outOrderId);
        assertEquals(session, seen.get("/direct_create_order").header("Access-Token"));
        // The trace report path is expected to go out without the token.
        assertNull(seen.get("/osdk_trace_report/").header("Access-Token"));
    }

    /**
     * Holds one request's header list. header returns the value of the first header whose name
     * matches exactly, case included, or null if none matches.
     */
    private static final class Request {
        final List<Header> headers;

        Request(List<Header> headers) {
            this.headers = headers;
        }

        String header(String name) {
            for (Header h : headers) {
                if (h.getName().equals(name)) {
                    return h.getValue();
                }
            }
            return null;
        }
    }
}
