/*
 * Tests CloudGameAuth.cloudAuthorize in a simulated cloud. startInCloud launches PluginHost with
 * an account and a launch extra, runs the intercept on an activity, and returns the message
 * service. The first test joins as a "launcher" client, reads the authorize request the game sent,
 * and answers it as a game_custom_message; it then checks the callback and the host's recorded
 * events. The second test shows that without gamecp_support_authorize in the launch extra the call
 * fails right away.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.bytedance.cloudplay.message.ByteMsgService;
import com.bytedance.ttgame.tob.common.host.base.api.core.CoreDataService;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameAuthResponse;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class CloudGameAuthTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> answers = new CopyOnWriteArrayList<>();
    /**
     * Success is recorded as "<auth code> <granted permissions>", so one string checks both
     * fields.
     */
    private final CloudGameCallback<CloudGameAuthResponse> callback = new CloudGameCallback<CloudGameAuthResponse>() {
        public void onSuccess(CloudGameAuthResponse result) { answers.add(result.getAuthCode() + " " + result.getGrantedPermissions()); }
        public void onFail(int code, String msg) { answers.add("fail " + code); }
    };
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PluginHost.start(app);
    }

    private ByteMsgService startInCloud(String extra) {
        ByteMsgService service = PluginHost.cloud(app, server.osdk.addAccount("player-auth", false, false, 0), extra);
        PluginHost.intercept(Robolectric.buildActivity(Activity.class).setup().get());
        return service;
    }

    @Test
    public void theLaunchersAnswerReachesTheCallback() throws Exception {
        ByteMsgService.ClientUser launcher = startInCloud("{\"gamecp_support_authorize\":\"1\"}").join("launcher");
        CloudGameAuth.INSTANCE.cloudAuthorize("user_info", callback, "client-key-1", null);

        // The request is the last message the launcher received, and its data field is a JSON
        // string nested inside the JSON.
        JSONObject request = new JSONObject(launcher.messages().get(launcher.messages().size() - 1).text);
        assertEquals("cloud_authorize", request.getString("type"));
        JSONObject data = new JSONObject(request.getString("data"));
        assertEquals("client-key-1", data.getString("client_key"));
        // The reply echoes the request's cloud_authorize_id, so it refers to that pending call.
        JSONObject reply = new JSONObject().put("cloud_authorize_id", data.getString("cloud_authorize_id"))
                .put("auth_code", "code-9").put("granted_permissions", "user_info");
        launcher.send(new JSONObject().put("action", "game_custom_message").put("type", "cloud_authorize")
                .put("data", reply.toString()).toString());
        PluginHost.await(() -> !answers.isEmpty());

        assertEquals(List.of("code-9 user_info"), answers);
        List<JSONObject> results = CoreDataService.getInstance().events("osdk_cg_authorize_result");
        // The last recorded osdk_cg_authorize_result event must say success.
        assertEquals("success", results.get(results.size() - 1).getString("result"));
    }

    @Test
    public void withoutSupportAuthorizeItFailsWithMinus101() {
        startInCloud("{}");
        CloudGameAuth.INSTANCE.cloudAuthorize("user_info", callback, "client-key-1", null);
        // There is no await here; the failure must already be in answers when cloudAuthorize
        // returns.
        assertEquals(List.of("fail -101"), answers);
    }
}
