/*
 * Checks the cloud cache provider end to end under PluginHost: a local server, a cloud launch for
 * a new account, and the intercept on an activity, after which the provider is taken from
 * ServiceManager. Each callback appends one line to answers. await blocks until the expected count
 * is reached, so the four calls run strictly one after another.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.cloudgame.api.cache.ICloudCacheProvider;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class CloudCacheProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A concurrent list, so callbacks can append while await's condition reads the size.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();

    private <T> CloudGameCallback<T> answer(String name) {
        return new CloudGameCallback<T>() {
            public void onSuccess(T result) { answers.add(name + " ok " + result); }
            public void onFail(int code, String msg) { answers.add(name + " fail " + code); }
        };
    }

    private void await(int count) {
        // Waits on a count and not on content, so each step only has to add its one answer.
        PluginHost.await(() -> answers.size() >= count);
    }

    @Test
    public void aSavedConfigIsQueriedBackAndASecondSaveWithinTheIntervalIsRefused() throws Exception {
        PlatformServer server = PluginHost.start(app);
        PluginHost.cloud(app, server.osdk.addAccount("player-cache", false, false, 0), "{}");
        PluginHost.intercept(Robolectric.buildActivity(Activity.class).setup().get());
        ICloudCacheProvider cache = ServiceManager.getService(ICloudCacheProvider.class);

        cache.queryCustomConfig(answer("query"));
        await(1);
        cache.saveCustomConfig("level=3", answer("save"));
        await(2);
        cache.saveCustomConfig("level=4", answer("save"));
        await(3);
        cache.queryCustomConfig(answer("query"));
        await(4);

        // The expected sequence: the first query sees an empty config, the first save succeeds (a
        // Kotlin Unit result prints as kotlin.Unit), and the second save inside the interval fails
        // with -102. The final query returns level=3, which shows the refused save left the config
        // unchanged.
        assertEquals(List.of("query ok ", "save ok kotlin.Unit", "save fail -102", "query ok level=3"), answers);
        String saved = server.received("/osdk/cloudgaming/custom_config/save").get(0).body;
        // The body is form-encoded, so the = in level=3 travels as %3D.
        assertTrue(saved, saved.contains("custom_config=level%3D3"));
    }
}
