/*
 * Tests mock cloud mode, which is driven by a key file in the external files directory holding
 * "<epoch seconds>,<account key>". A fresh timestamp turns the mode on and lets a token be fetched
 * from the local server. A timestamp two days old or one that is not a number leaves the mode off.
 * Each test expects the file to be gone afterwards.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.cloudplay.gamesdk.api.scene.AccountScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class MockCloudEnvTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File keyFile = new File(app.getExternalFilesDir(null), "gsdk_account_key.txt");
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        // PluginHost.start reuses one server across tests; mock mode is switched off before and
        // after each test so one test's state does not carry into the next.
        server = PluginHost.start(app);
        MockCloudEnv.INSTANCE.setEnabled(false);
    }

    @After
    public void tearDown() {
        MockCloudEnv.INSTANCE.setEnabled(false);
    }

    private void writeKey(String content) throws Exception {
        Files.write(keyFile.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // initMockLoginInfo reads and judges the file just written, so every test checks the
        // outcome right after this call.
        MockCloudEnv.INSTANCE.initMockLoginInfo();
    }

    @Test
    public void aFreshKeyFileTurnsMockModeOnAndItsTokenComesFromTheServer() throws Exception {
        // The account has to exist on the server before the token request, or no token could be
        // issued for "tester-1".
        server.osdk.addAccount("tester-1", false, false, 0);
        writeKey(System.currentTimeMillis() / 1000 + ",tester-1");
        assertTrue(MockCloudEnv.INSTANCE.isRunningCloud());
        assertEquals("tester-1", MockCloudEnv.INSTANCE.getAccountKey());
        assertFalse(keyFile.exists());

        List<String> tokens = new CopyOnWriteArrayList<>();
        // The cast selects the SceneListener type for the lambda. The result code and token are
        // logged as one string so the assertion message shows both.
        MockCloudEnv.INSTANCE.requestMockToken((AccountScene.SceneListener) (result, token, extra) ->
                tokens.add(result.getCode() + " " + token));
        PluginHost.await(() -> !tokens.isEmpty());
        // A good answer has code 0 and a token starting with "ct_".
        assertTrue(tokens.get(0), tokens.get(0).startsWith("0 ct_"));
    }

    @Test
    public void aKeyFileTwoDaysOldIsIgnoredAndDeleted() throws Exception {
        // 2 × 24 × 3600 = 172800 seconds back, so the file counts as stale and is ignored.
        writeKey(System.currentTimeMillis() / 1000 - 2 * 24 * 3600 + ",tester-2");
        assertFalse(MockCloudEnv.INSTANCE.getEnabled());
        assertFalse(keyFile.exists());
    }

    @Test
    public void aMalformedKeyFileIsIgnoredAndDeleted() throws Exception {
        // The time field is not a number, so the file is rejected the same way as a stale one.
        writeKey("yesterday,tester-3");
        assertFalse(MockCloudEnv.INSTANCE.getEnabled());
        assertFalse(keyFile.exists());
    }
}
