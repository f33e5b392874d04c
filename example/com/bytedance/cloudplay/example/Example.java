package com.bytedance.cloudplay.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdkApi;
import com.bytedance.cloudplay.message.ByteMsgService;
import com.bytedance.cloudplay.message.MessageServiceRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's part, run under Robolectric: start the SDK outside the cloud, then on a cloud device
 * whose message service is the stand-in, and use it once. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    static final String LAUNCH_DATA = "{\"app_id\":\"15005\",\"game_id\":\"demo-game\",\"token\":\"token-1\","
            + "\"sub_channel\":\"demo\",\"live_room_id\":\"live-1\",\"link_room_id\":\"link-1\","
            + "\"extra\":{\"gamecp_trace_id\":\"trace-1\"}}";
    static final String ROOM = "{\"rtc_room_id\":\"rtc-1\",\"rtc_app_id\":\"rtc-app\",\"frame_width\":1280,\"frame_height\":720}";

    final Application app = RuntimeEnvironment.getApplication();
    final ByteCloudGameSdkApi sdk = ByteCloudGameSdk.inst();

    @Test
    public void run() throws Exception {
        print("--- outside the cloud");
        sdk.init(app, "15005", "example", result -> print("init: " + result));
        idle();
        sdk.initEnv(app, "example", result -> print("initEnv: " + result));
        idle();
        print("isRunningCloud: " + sdk.isRunningCloud());
        print("sdk version: " + sdk.getSdkVersionName());

        print("--- on a cloud device");
        ByteMsgService service = MessageServiceRegistration.register(app, LAUNCH_DATA, ROOM);
        sdk.init(app, "15005", "example", result -> print("init: " + result));
        idle();
        print("isRunningCloud: " + sdk.isRunningCloud());
        ByteMsgService.ClientUser user = service.join("user-1");
        sdk.sendToClient("hello from the game");
        idle();
        for (ByteMsgService.Received message : user.messages()) {
            print("client user got: " + message.text);
            user.ack(message.mid);
        }
        sdk.getGameExtra(extra -> print("game extra: " + extra));
        idle();
        sdk.getRoomInfo(room -> print("room info: rtc room " + room.getRtcRoomId() + ", " + room.getFrameWidth()
                + "x" + room.getFrameHeight()));
        idle();
        print("token from the launch data: " + sdk.getSdkConfig().getToken());
        sdk.destroy();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }
}
