/*
 * Exercises the game, account and pay scenes that ByteCloudGameSdk creates, over a websocket to a
 * FrontierServer. setUp registers AppLifecycle with a resumed Activity for toasts and dialogs,
 * gives the SDK config a token and game id, and connects WsChannelManager; tearDown stops both the
 * channel and the server. Each test arms replies with server.answer and pushes commands with
 * server.send. It checks what the SDK sent with sent(), and takes listener results in arrival
 * order from the results queue through next().
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.PayOrder;
import com.bytedance.cloudplay.gamesdk.api.scene.AccountScene;
import com.bytedance.cloudplay.gamesdk.api.scene.GameScene;
import com.bytedance.cloudplay.gamesdk.api.scene.PayScene;
import com.bytedance.cloudplay.gamesdk.impl.config.Config;
import com.bytedance.cloudplay.gamesdk.impl.config.ConfigHelper;
import com.bytedance.cloudplay.gamesdk.impl.utils.AppLifecycle;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;

import jaldalix.plugin.cloudgame.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import frontier.FrontierServer;

/** The game, account and pay scenes as the SDK creates them, against the frontier stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {
    private static final long WAIT = 5000;

    private final FrontierServer server = new FrontierServer();
    /**
     * Holds listener results in arrival order; several listeners add two items per call, first the
     * Result and then the id, token or ticket.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /** The resumed Activity that toasts and dialogs show in; AppLifecycle holds it only weakly. */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As AppLifecycle.register does; each test has a new Application, and register() runs once.
        app.registerActivityLifecycleCallbacks(AppLifecycle.INSTANCE);
        // Builds and resumes an Activity, so AppLifecycle has a current one for toasts and
        // dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((SdkConfigImpl) ByteCloudGameSdk.inst().getSdkConfig()).update(new JSONObject().put("token", "tk-1").put("game_id", "g-1"));
        assertTrue(WsChannelManager.inst().start(app, server.start(0)));
        assertTrue(server.awaitConnected(WAIT));
    }

    @After
    public void tearDown() throws Exception {
        WsChannelManager.inst().stop();
        server.stop();
    }

    /**
     * Builds an insertion-ordered map from alternating String keys and values, so it needs an even
     * number of arguments.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private <T> T next() throws InterruptedException {
        Object result = results.poll(WAIT, TimeUnit.MILLISECONDS);
        assertNotNull("no callback", result);
        return (T) result;
    }

    private void assertResult(int code, String message, Result result) {
        assertEquals(code, result.getCode());
        assertEquals(message, result.getMessage());
    }

    /** What the scenes show, once it is there. */
    private static <T> T shown(Supplier<T> what) throws InterruptedException {
        T value = what.get();
        for (int i = 0; i < 100 && value == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            value = what.get();
        }
        return value;
    }

    /**
     * Takes the next command the server received and fails unless its inst matches; nothing is
     * skipped, so commands must arrive in the expected order.
     */
    private Map<String, Object> sent(String inst) throws InterruptedException {
        Map<String, Object> cmd = server.takeCommand(WAIT);
        assertEquals(inst, cmd.get("inst"));
        return cmd;
    }

    @Test
    public void exitCloudIsAnsweredWithTheExitResultOrTheRefusalAndItsToast() throws Exception {
        GameScene game = ByteCloudGameSdk.inst().getScene(GameScene.class);
        game.exitCloud(results::add);
        // The exit request goes out as cloud_info_transmit with func_name exit and the config's
        // token.
        Map<?, ?> comm = (Map<?, ?>) sent("cloud_info_transmit").get("comm");
        assertEquals("exit", comm.get("func_name"));
        assertEquals("tk-1", comm.get("token"));
        // A result for another func_name is ignored, so only the exit result with code 3 answers
        // the call.
        server.send("Open", "cloud_info_transmit_result", map("func_name", "share"), map("code", 1));
        server.send("Open", "cloud_info_transmit_result", map("func_name", "exit"), map("code", 3, "message", "bye"));
        assertResult(3, "bye", next());

        // When the host refuses with APP_VERSION_NOT_SUPPORT, the callback gets that code and
        // message and a toast is shown.
        server.answer("cloud_info_transmit", map("code", Result.APP_VERSION_NOT_SUPPORT.getCode(), "message", "old"));
        game.exitCloud(results::add);
        assertResult(Result.APP_VERSION_NOT_SUPPORT.getCode(), "old", next());
        assertEquals("请在浮窗内退出游戏", shown(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void checkSupportListGivesTheHostsSetThenTheCachedOneOrTheFallback() throws Exception {
        GameScene game = ByteCloudGameSdk.inst().getScene(GameScene.class);
        // The host lists only exit and share, yet the result also holds login and payment, so the
        // scene adds these to what the host reports.
        server.answer("check_version", map("code", 0, "supported_list", Arrays.asList("exit", "share")));
        game.checkSupportList(results::add);
        Set<String> hosts = new HashSet<>(Arrays.asList("exit", "share", "login", "payment"));
        assertEquals(hosts, next());
        assertEquals("all", ((Map<?, ?>) sent("check_version").get("comm")).get("func_name"));
        // The second call is answered from the cache, and no further command reaches the server
        // within 300 ms.
        game.checkSupportList(results::add);
        assertEquals(hosts, next());
        assertNull(server.takeCommand(300));

        // A scene with nothing cached falls back to Scene.Function when the host refuses.
        GameSceneImpl fresh = new GameSceneImpl();
        BlockingQueue<Set<String>> fallback = new LinkedBlockingQueue<>();
        try {
            server.answer("check_version", map("code", -1));
            fresh.checkSupportList(fallback::add);
            // With code -1 and nothing cached, the result is the fallback set: login, payment and
            // exit.
            assertEquals(new HashSet<>(Arrays.asList("login", "payment", "exit")), fallback.poll(WAIT, TimeUnit.MILLISECONDS));
        } finally {
            WsChannelManager.inst().unregisterWsChannelListener(fresh);
        }
    }

    @Test
    public void tokenAndTicketResultsReachTheAccountListenersWithMappedCodes() throws Exception {
        // A new Config, so the user, app and device ids asserted below can only come from this
        // auth result.
        ConfigHelper.setConfig(new Config());
        AccountScene account = ByteCloudGameSdk.inst().getScene(AccountScene.class);
        account.setSceneListener((AccountScene.SceneListener) (result, token, extra) -> {
            results.add(result);
            results.add(token);
        });
        account.setSceneListener((AccountScene.TicketListener) (result, ticket) -> {
            results.add(result);
            results.add(ticket);
        });

        // The answer to cloud_auth embeds the cloud client's cloud_auth_result.
        server.answer("cloud_auth", map("code", 0), server.command("Open", "cloud_auth_result",
                map("user_id", "u-1", "app_id", 1234, "device_id", 5678), map("code", -1, "message", "denied")));
        account.requestAuthToken();
        sent("cloud_auth");
        assertResult(Result.AUTH_FAIL.getCode(), "denied", next());
        assertEquals("tk-1", next());
        Config config = ConfigHelper.getConfig();
        assertEquals("u-1", config.getUserId());
        assertEquals(1234, config.getAppId());
        assertEquals(5678, config.getDeviceId());

        // A cloud_auth_result pushed on its own with code -2 maps to AUTH_CANCEL with no message.
        server.send("Open", "cloud_auth_result", null, map("code", -2));
        assertResult(Result.AUTH_CANCEL.getCode(), null, next());
        assertEquals("tk-1", next());

        // A nonzero code on the cloud_auth reply itself, here 7, reaches the listener unchanged
        // along with its message.
        server.answer("cloud_auth", map("code", 7, "message", "busy"));
        account.requestAuthToken();
        assertResult(7, "busy", next());
        assertEquals("tk-1", next());

        // A ticket inside cloud_info_transmit goes to the ticket listener as a success with tt-1.
        server.send("Open", "cloud_info_transmit", null, map("ticket", map("code", 0, "ticket", "tt-1")));
        assertTrue(((Result) next()).isSuccess());
        assertEquals("tt-1", next());
    }

    @Test
    public void payOrderIsAnsweredFromItsAckOrTheRemindDialogAndPayNotifyIsReported() throws Exception {
        PayScene pay = ByteCloudGameSdk.inst().getScene(PayScene.class);
        pay.setSceneListener(new PayScene.SceneListener() {
            @Override
            public void onSendPayOrderResult(Result result, String orderId) {
                results.add(result);
                results.add(orderId);
            }

            @Override
            public void onClientPayResult(Result result, String orderId) {
                results.add(result);
                results.add("client " + orderId);
            }
        });
        // The account scene does not want cloud_pay, so an auth result embedded in its ack is not its.
        ByteCloudGameSdk.inst().getScene(AccountScene.class)
                .setSceneListener((AccountScene.SceneListener) (result, token, extra) -> results.add("account"));
        // An empty order id fails at once with PAY_FAIL, and no cloud_pay command is sent for it.
        pay.sendPayOrder(new PayOrder("", 600, "gems", "Gems"));
        assertEquals(Result.PAY_FAIL, next());
        assertEquals("", next());
        PayOrder order = new PayOrder("o-1", 600, "gems", "Gems");
        // The reply embeds a cloud_auth_result, but the next results are only the pay success and
        // the order id, so it never reaches the account listener.
        server.answer("cloud_pay", map("code", 0), server.command("Open", "cloud_auth_result", null, map("code", 0)));
        pay.sendPayOrder(order);
        // The order goes out as a JSON string under extra.order, and its order_id is o-1.
        assertEquals("o-1", new JSONObject((String) ((Map<?, ?>) sent("cloud_pay").get("extra")).get("order")).get("order_id"));
        assertTrue(((Result) next()).isSuccess());
        assertEquals("o-1", next());

        // A nonzero reply code and its message reach onSendPayOrderResult unchanged.
        server.answer("cloud_pay", map("code", -1, "message", "no funds"));
        pay.sendPayOrder(order);
        assertResult(-1, "no funds", next());
        assertEquals("o-1", next());

        String limit = "{\"title\":\"Limit\",\"content\":\"Too much today\",\"code\":5032}";
        // With code 5032 and a JSON message, a dialog shows that message's content. The result
        // waits until the dialog's button is clicked, then carries the code and the whole message.
        server.answer("cloud_pay", map("code", 5032, "message", limit));
        pay.sendPayOrder(order);
        Dialog dialog = shown(ShadowDialog::getLatestDialog);
        assertEquals("Too much today", ((TextView) dialog.findViewById(R.id.dg_tip_des)).getText().toString());
        assertTrue(results.isEmpty());
        dialog.findViewById(R.id.dg_tip_btn).performClick();
        assertResult(5032, limit, next());
        assertEquals("o-1", next());

        // cloud_pay_notify reaches onClientPayResult: pay_result -2 maps to PAY_CANCEL and -1 maps
        // to PAY_FAIL, and a missing order_id comes through as an empty string.
        server.send("Open", "cloud_pay_notify", null, map("pay_result", -2, "order_id", "o-1", "message", "closed"));
        assertResult(Result.PAY_CANCEL.getCode(), "closed", next());
        assertEquals("client o-1", next());
        server.send("Open", "cloud_pay_notify", null, map("pay_result", -1));
        assertResult(Result.PAY_FAIL.getCode(), null, next());
        assertEquals("client ", next());
    }
}
