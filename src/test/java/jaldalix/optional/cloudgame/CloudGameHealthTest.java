/*
 * Checks that a login refused for the account "minor-1" leads to the health screen. Login reports
 * its failure code through the callback. The test then reads the intent the game activity started,
 * builds CloudGameHealthActivity from it, and compares the title and tips with the plugin's string
 * resource and HealthTipsProvider.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameLoginData;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;
import com.bytedance.ttgame.tob.optional.cloudgame.impl.login.antiaddiction.ui.CloudGameHealthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jaldalix.plugin.cloudgame.R;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class CloudGameHealthTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aLoginRefusedWith101101OpensTheLoginRestrictedScreen() throws Exception {
        PlatformServer server = PluginHost.start(app);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> failures = new CopyOnWriteArrayList<>();
        // Login here runs without any cloud launch or intercept.
        ServiceManager.getService(ICloudGameService.class).login(
                new CloudGameLoginInfo(server.osdk.addAccount("minor-1", true, true, 0)),
                new CloudGameCallback<CloudGameLoginData>() {
                    // Success adds 0, so a wrong outcome shows up as a list other than [101101]
                    // instead of a timeout.
                    public void onSuccess(CloudGameLoginData result) { failures.add(0); }
                    public void onFail(int code, String msg) { failures.add(code); }
                });
        PluginHost.await(() -> !failures.isEmpty());
        assertEquals(List.of(101101), failures);

        // The screen's intent is read from the game activity built above, the one that started it.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(CloudGameHealthActivity.class.getName(), started.getComponent().getClassName());
        // 199 is the health_type the refusal is expected to set; 0 is only the fallback when the
        // extra is missing.
        assertEquals(199, started.getIntExtra("health_type", 0));
        // Building the screen from the captured intent opens it with the same extras the plugin
        // passed.
        Activity screen = Robolectric.buildActivity(CloudGameHealthActivity.class, started).setup().get();
        assertEquals(app.getString(R.string.cloud_game_health_login_title),
                ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(HealthTipsProvider.INSTANCE.getTips().getLoginTips(),
                ((TextView) screen.findViewById(R.id.tv_tips)).getText().toString());
    }
}
