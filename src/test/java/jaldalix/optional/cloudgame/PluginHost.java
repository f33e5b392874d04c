package jaldalix.optional.cloudgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.impl.base.Api;
import com.bytedance.cloudplay.message.ByteMsgService;
import com.bytedance.cloudplay.message.MessageServiceRegistration;
import com.bytedance.ttgame.tob.common.host.base.api.core.CoreDataService;
import com.bytedance.ttgame.tob.common.host.base.api.core.InitInterceptor;
import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import platform.PlatformServer;

/** The host's part for the plug-in tests: the host framework, its settings and the servers. */
final class PluginHost {
    static final String ROOM = "{\"rtc_room_id\":\"rtc-1\"}";
    static final String GAME_ID = "com.example.game###douyin";

    private static PlatformServer server;

    private PluginHost() {
    }

    /** Starts the host once (one server and one settings JSON for all tests) and loads the plug-in. */
    static synchronized PlatformServer start(Application app) throws Exception {
        if (server == null) {
            server = PlatformServer.start();
            String base = server.getBaseUrl();
            SettingsJsonParser.load("{\"cloud_domain\":\"" + base + "\",\"host_map\":{\"mock-token.example\":\"" + base
                    + "\"},\"cloudgame_token_config\":{\"cloud_game_inject_black_url\":[\"" + base + "/osdk/common/\"]}}");
            Api.setBaseUrl(base);
        }
        CoreDataService.getInstance().init(app);
        CoreDataService.getInstance().config.appId = "15005";
        CloudGamePlugin.install();
        return server;
    }

    /** The cloud device for this test: the message service started with this launch data. */
    static ByteMsgService cloud(Application app, String token, String extra) {
        return MessageServiceRegistration.register(app, "{\"app_id\":\"15005\",\"game_id\":\"com.example.game\","
                + "\"sub_channel\":\"douyin\",\"token\":\"" + token + "\",\"log_id\":\"log-1\",\"extra\":" + extra + "}", ROOM);
    }

    /** The host runs the plug-in's init step; returns its answers once there is one. */
    static List<Boolean> intercept(Activity activity) {
        List<Boolean> answers = new CopyOnWriteArrayList<>();
        ServiceManager.getService(InitInterceptor.class).intercept(activity, (ok, msg) -> {
            answers.add(ok);
            return Unit.INSTANCE;
        });
        await(() -> !answers.isEmpty());
        return answers;
    }

    /** Runs the main looper until done holds (network answers arrive on other threads). */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }
}
