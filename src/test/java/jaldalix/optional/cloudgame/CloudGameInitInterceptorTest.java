/*
 * Tests the init intercept that PluginHost.intercept runs on an activity, both outside and inside
 * the cloud. setUp starts the server, clears the host's recorded events and builds a fresh
 * activity. Outside the cloud the intercept answers true and records no osdk_cg_init event. Inside
 * the cloud, after a launch with trace and action ids, it must mark the host as running in the
 * cloud, flush the app log, record two init events, post a trace report to TRACE, and show a
 * CloudGameSimpleDialog.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;

import com.bytedance.applog.AppLog;
import com.bytedance.ttgame.tob.common.host.base.api.core.CoreDataService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class CloudGameInitInterceptorTest {
    /**
     * The path that trace reports are posted to.
     */
    private static final String TRACE = "/osdk/common/osdk_trace_report/";

    private final Application app = RuntimeEnvironment.getApplication();
    private final CoreDataService host = CoreDataService.getInstance();
    private PlatformServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = PluginHost.start(app);
        // Clearing the events makes the emptiness and count checks see only this test's events.
        host.events.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void outsideTheCloudItAnswersSuccessWithoutSetUp() {
        assertEquals(List.of(true), PluginHost.intercept(activity));
        assertTrue(host.events("osdk_cg_init").isEmpty());
    }

    @Test
    public void inTheCloudItSetsUpReportsAndAnswersAfterTheScene() throws Exception {
        String token = server.osdk.addAccount("player-start", false, false, 0);
        // The server names a mini package for the game, and the same package is installed locally
        // before the launch.
        server.osdk.putMiniApk(PluginHost.GAME_ID, "com.example.mini");
        PackageInfo mini = new PackageInfo();
        mini.packageName = "com.example.mini";
        shadowOf(app.getPackageManager()).installPackage(mini);
        // Baseline counts, so the later assertions look only at what this launch adds.
        int traces = server.received(TRACE).size();
        int flushes = AppLog.getFlushCount();
        PluginHost.cloud(app, token, "{\"gamecp_trace_id\":\"trace-7\",\"gamecp_action_id\":\"action-7\"}");

        assertEquals(List.of(true), PluginHost.intercept(activity));

        assertTrue(host.runningCloud);
        assertTrue(AppLog.getFlushCount() > flushes);
        List<JSONObject> init = host.events("osdk_cg_init");
        assertEquals(2, init.size());
        // The two init events may come in either order, so the initCloudScene one is picked by its
        // stage.
        JSONObject scene = init.get(0).getString("stage").equals("initCloudScene") ? init.get(0) : init.get(1);
        assertEquals("true", scene.getString("status"));
        assertEquals("trace-7", scene.getString("trace_id"));
        PluginHost.await(() -> server.received(TRACE).size() > traces);
        // The report body is form-encoded; PluginHost.form splits it into fields. Index traces
        // picks the first report after the baseline.
        Map<String, String> trace = PluginHost.form(server.received(TRACE).get(traces).body);
        assertEquals("cloud_game_init", trace.get("event_type"));
        assertEquals("trace-7", trace.get("trace_id"));
        assertEquals("action-7", trace.get("action_id"));
        // The dialog is awaited instead of checked at once, because it may show after intercept
        // has already answered.
        PluginHost.await(() -> ShadowDialog.getLatestDialog() instanceof CloudGameSimpleDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
    }
}
