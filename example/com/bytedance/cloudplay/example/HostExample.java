/*
 * Runs the host framework's side of the plug-in as one Robolectric test. It starts a local
 * platform server, points the host settings and Api at it, initialises the host data service and
 * installs the plug-in, then runs the InitInterceptor once with no message service and once after
 * one is registered with launch data carrying a new account's token. It then uses the plug-in
 * services found through ServiceManager: login, device info, the custom-config cache, a pay order,
 * cloud authorisation answered by a joined launcher user, and a second account's login. Every
 * asynchronous call flips a shared AtomicBoolean from its callback and await spins the main looper
 * until it does, so the calls run strictly one after another.
 */
package com.bytedance.cloudplay.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.impl.base.Api;
import com.bytedance.cloudplay.message.ByteMsgService;
import com.bytedance.cloudplay.message.MessageServiceRegistration;
import com.bytedance.ttgame.tob.common.host.base.api.core.CoreDataService;
import com.bytedance.ttgame.tob.common.host.base.api.core.InitInterceptor;
import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser;
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameAuthResponse;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameLoginData;
import com.bytedance.ttgame.tob.optional.cloudgame.api.cache.ICloudCacheProvider;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;
import com.bytedance.ttgame.tob.optional.cloudgame.impl.pay.net.PayNetApi;

import jaldalix.optional.cloudgame.CloudGameAuth;
import jaldalix.optional.cloudgame.CloudGamePlugin;
import kotlin.Unit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import platform.PlatformServer;

/**
 * The host framework's part for the plug-in, run under Robolectric: give the host its settings,
 * load the plug-in, run its init step outside and inside the cloud, then use its features once.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    final Application app = RuntimeEnvironment.getApplication();
    final CoreDataService host = CoreDataService.getInstance();

    @Test
    public void run() throws Exception {
        PlatformServer server = PlatformServer.start();
        String base = server.getBaseUrl();
        // cloud_domain and the host_map entry for mock-token.example both lead to the local
        // server, so the host's calls reach it.
        SettingsJsonParser.load("{\"cloud_domain\":\"" + base + "\",\"host_map\":{\"mock-token.example\":\"" + base + "\"}}");
        Api.setBaseUrl(base);
        host.init(app);
        // The app id is set after init and matches the app_id 15005 of the launch data below.
        host.config.appId = "15005";
        // The plug-in is installed before intercept, which looks the InitInterceptor up through
        // ServiceManager.
        CloudGamePlugin.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        print("--- outside the cloud");
        // The first intercept runs with no message service registered.
        intercept(activity);
        print("host events osdk_cg_init: " + host.events("osdk_cg_init").size());

        print("--- in the cloud");
        // addAccount returns the token used both in the launch data and in the first login.
        String token = server.osdk.addAccount("player-1", false, false, 0);
        server.osdk.putDeviceInfo("player-1", Map.of("ip", "1.2.3.4", "did", "did-server", "ua", "ua-server", "os_type", "android"));
        // The key joins the launch data's game_id and sub_channel with "###"; the package it names
        // is installed next, and the mini-APK prompt dialog is awaited after the second intercept.
        server.osdk.putMiniApk("com.example.game###douyin", "com.example.mini");
        android.content.pm.PackageInfo mini = new android.content.pm.PackageInfo();
        mini.packageName = "com.example.mini";
        shadowOf(app.getPackageManager()).installPackage(mini);
        // Registering the service before the second intercept makes this run the in-cloud path.
        ByteMsgService service = MessageServiceRegistration.register(app, "{\"app_id\":\"15005\",\"game_id\":\"com.example.game\","
                + "\"sub_channel\":\"douyin\",\"token\":\"" + token + "\",\"log_id\":\"log-1\",\"extra\":"
                + "{\"gamecp_trace_id\":\"trace-1\",\"gamecp_support_authorize\":\"1\"}}", "{\"rtc_room_id\":\"rtc-1\"}");
        intercept(activity);
        for (JSONObject event : host.events("osdk_cg_init")) {
            print("host event osdk_cg_init: " + event.optString("stage") + " " + event.optString("status"));
        }
        // Waits for the trace report to reach the server before its body is printed.
        await(() -> !server.received("/osdk/common/osdk_trace_report/").isEmpty());
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        print("mini-APK prompt showing: " + org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // Everything from "&category=" on is cut from the printed body.
        print("trace report: " + server.received("/osdk/common/osdk_trace_report/").get(0).body.replaceAll("&category=.*", ""));

        print("--- the plug-in's features");
        ICloudGameService account = ServiceManager.getService(ICloudGameService.class);
        // One flag serves every call below; it is reset to false before each call and awaited
        // after it.
        AtomicBoolean done = new AtomicBoolean();
        account.login(new CloudGameLoginInfo(token), answer("login", done));
        await(done::get);
        print("logged in: " + account.isLogin() + ", session token " + account.getAccessToken());
        done.set(false);
        account.getDeviceInfo(answer("device info", done));
        await(done::get);
        ICloudCacheProvider cache = ServiceManager.getService(ICloudCacheProvider.class);
        // The two saves run one after the other, and the query follows the second.
        for (String config : new String[]{"level=3", "level=4"}) {
            done.set(false);
            cache.saveCustomConfig(config, answer("save " + config, done));
            await(done::get);
        }
        done.set(false);
        cache.queryCustomConfig(answer("query", done));
        await(done::get);
        done.set(false);
        // The order request goes through the host's Retrofit for the local base URL with the
        // session token from login; the observer sets done.
        ServiceManager.getService(IRetrofitService.class).getRetrofit(base).create(PayNetApi.class)
                .createOrder(Map.of("cloud_game_token", account.getAccessToken(), "out_order_id", "order-1", "amount", "600"))
                .observeForever(order -> {
                    print("pay order: " + order.getBody().data.orderId + " for " + order.getBody().data.outOrderId);
                    done.set(true);
                });
        await(done::get);

        // The launcher user is joined before cloudAuthorize, so the authorisation request lands in
        // its messages.
        ByteMsgService.ClientUser launcher = service.join("launcher");
        done.set(false);
        CloudGameAuth.INSTANCE.cloudAuthorize("user_info", answer("authorisation", done), "client-key-1", null);
        // The request's data field is itself a JSON string; its cloud_authorize_id must be echoed
        // in the reply.
        JSONObject request = new JSONObject(launcher.messages().get(launcher.messages().size() - 1).text);
        JSONObject asked = new JSONObject(request.getString("data"));
        // The reply is a game_custom_message of type cloud_authorize carrying the id, an auth code
        // and the granted permission.
        launcher.send(new JSONObject().put("action", "game_custom_message").put("type", "cloud_authorize")
                .put("data", new JSONObject().put("cloud_authorize_id", asked.getString("cloud_authorize_id"))
                        .put("auth_code", "auth-code-1").put("granted_permissions", "user_info").toString()).toString());
        await(done::get);

        done.set(false);
        // A second account, made with other flags; its login starts an activity whose component
        // and health_type are read next.
        account.login(new CloudGameLoginInfo(server.osdk.addAccount("minor-1", true, true, 0)), answer("minor's login", done));
        await(done::get);
        Intent screen = shadowOf(activity).getNextStartedActivity();
        print("health screen: " + screen.getComponent().getShortClassName() + ", health_type " + screen.getIntExtra("health_type", 0));
        server.stop();
    }

    /**
     * Runs the interceptor on the activity and blocks in await until its callback answers.
     */
    void intercept(Activity activity) {
        AtomicBoolean answered = new AtomicBoolean();
        ServiceManager.getService(InitInterceptor.class).intercept(activity, (ok, message) -> {
            print("intercept answered: " + ok + " " + message);
            answered.set(true);
            // The callback is a Kotlin function type, so it must return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        await(answered::get);
    }

    /**
     * Both onSuccess and onFail set done, so await ends on either outcome; a CloudGameAuthResponse
     * prints its auth code, CloudGameLoginData prints "ok", anything else prints as it is.
     */
    static <T> CloudGameCallback<T> answer(String what, AtomicBoolean done) {
        return new CloudGameCallback<T>() {
            public void onSuccess(T result) {
                Object shown = result instanceof CloudGameAuthResponse ? "auth code " + ((CloudGameAuthResponse) result).getAuthCode()
                        : result instanceof CloudGameLoginData ? "ok" : result;
                print(what + ": " + shown);
                done.set(true);
            }

            public void onFail(int code, String message) {
                print(what + " failed: " + code + " " + message);
                done.set(true);
            }
        };
    }

    /** Runs the main looper until done holds (network answers arrive on other threads). */
    static void await(java.util.function.BooleanSupplier done) {
        // At most 500 rounds of idle and a 20 ms sleep, about 10 seconds; the loop returns as soon
        // as done holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs whatever the callback that set done posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void print(String line) {
        System.out.println("[host example] " + line);
    }
}
