/*
 * Runs the game's side of the SDK as one Robolectric test. It initialises the SDK with no cloud
 * pieces in place, then sets the debug property, starts a local frontier server and platform
 * server, registers the message service with launch and room JSON and binds the surface service,
 * and initialises again. With that state it drives the multiplayer scene through two joined client
 * users, then the game, account and pay scenes through frontier answers and pushes, then the debug
 * window, the real-name dialog and the coupon popup. Callbacks come back on other threads and on
 * the main looper, so each step is followed by idle or settle before its output is read.
 */
package com.bytedance.cloudplay.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdkApi;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.PayOrder;
import com.bytedance.cloudplay.gamesdk.api.scene.AccountScene;
import com.bytedance.cloudplay.gamesdk.api.scene.GameScene;
import com.bytedance.cloudplay.gamesdk.api.scene.MultiplayerScene;
import com.bytedance.cloudplay.gamesdk.api.scene.PayScene;
import com.bytedance.cloudplay.gamesdk.debug.DebugTool;
import com.bytedance.cloudplay.gamesdk.impl.base.Api;
import com.bytedance.cloudplay.gamesdk.impl.model.Coupon;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;
import com.bytedance.cloudplay.message.ByteMsgService;
import com.bytedance.cloudplay.message.MessageServiceRegistration;

import jaldalix.optional.cloudgame.ContentDialog;
import jaldalix.optional.cloudgame.CouponDialog;
import jaldalix.optional.cloudgame.CouponListLoader;
import jaldalix.optional.cloudgame.DebugToolFloatView;
import jaldalix.optional.cloudgame.DialogInfo;
import jaldalix.optional.cloudgame.DialogUtil;
import jaldalix.optional.cloudgame.PayListener;
import jaldalix.optional.cloudgame.VerifyDialogView;
import jaldalix.plugin.cloudgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import device.gameservice.GameSurfaceService;
import frontier.FrontierServer;
import platform.PlatformServer;

/**
 * The game's part, run under Robolectric: start the SDK outside the cloud, then on a cloud device
 * whose message service is the stand-in, and use it once. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Launch JSON given to MessageServiceRegistration.register. Its token "token-1" is the one
     * read back through getSdkConfig().getToken() after the cloud init, and chooseCoupon files its
     * coupon under that same token.
     */
    static final String LAUNCH_DATA = "{\"app_id\":\"15005\",\"game_id\":\"demo-game\",\"token\":\"token-1\","
            + "\"sub_channel\":\"demo\",\"live_room_id\":\"live-1\",\"link_room_id\":\"link-1\",\"custom_msg_use_data_channel\":true,"
            + "\"extra\":{\"gamecp_trace_id\":\"trace-1\"}}";
    /**
     * Room JSON for the registered service; getRoomInfo later reports its rtc room and its
     * 1280x720 frame size.
     */
    static final String ROOM = "{\"rtc_room_id\":\"room-A\",\"rtc_app_id\":\"rtc-app\",\"frame_width\":1280,\"frame_height\":720}";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * ByteCloudGameSdk.inst() returns one shared instance, so both init calls and every scene
     * below act on the same SDK state.
     */
    final ByteCloudGameSdkApi sdk = ByteCloudGameSdk.inst();

    @Test
    public void run() throws Exception {
        print("--- outside the cloud");
        // Without a registered message service this init runs outside the cloud; idle drains the
        // main looper so a callback queued there prints before the next call.
        sdk.init(app, "15005", "example", result -> print("init: " + result));
        idle();
        sdk.initEnv(app, "example", result -> print("initEnv: " + result));
        idle();
        print("isRunningCloud: " + sdk.isRunningCloud());
        print("sdk version: " + sdk.getSdkVersionName());

        print("--- on a cloud device, with the debug tool on");
        // Must be set before the second init: DebugTool.init reads this property with
        // Boolean.getBoolean and creates the floating window only during init, which openDebugTool
        // later looks for.
        System.setProperty(DebugTool.DEBUG_PROPERTY, "true");
        FrontierServer frontier = new FrontierServer();
        // The URL the frontier server returns goes into the system property named by
        // WsChannelManager.FRONTIER_URL_PROPERTY.
        System.setProperty(WsChannelManager.FRONTIER_URL_PROPERTY, frontier.start(0));
        PlatformServer platform = PlatformServer.start();
        // Points the SDK's HTTP calls at the local platform server.
        Api.setBaseUrl(platform.getBaseUrl());
        // Registers u2 under room-B so that the later queryRoomInfo for index 1 and user u2 finds
        // data on the platform.
        platform.putPlayer("room-B", Map.of("rtc_user_id", "u2", "room_index", 1, "token", "tk2", "open_id", "open-u2"));
        // Registration hands back the service that starts the game and joins the client users
        // below.
        ByteMsgService service = MessageServiceRegistration.register(app, LAUNCH_DATA, ROOM);
        ComponentName surfaceService = new ComponentName("device.gameservice",
                "com.bytedance.clouddevice.ScreenCaptureManager.Bytedance.GameSurfaceService");
        // Makes a bindService for the GameSurfaceService component connect to the binder of a
        // Robolectric-built service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(surfaceService),
                surfaceService, Robolectric.setupService(GameSurfaceService.class).binder);
        // The scene is fetched before the second init but only initialised later with
        // scene.init().
        MultiplayerScene scene = sdk.getScene(MultiplayerScene.class);
        // Second init, now with the message service, surface service and servers in place.
        sdk.init(app, "15005", "example", result -> print("init: " + result));
        idle();
        print("isRunningCloud: " + sdk.isRunningCloud());
        sdk.getGameExtra(extra -> print("game extra: " + extra));
        idle();
        sdk.getRoomInfo(room -> print("room info: rtc room " + room.getRtcRoomId() + ", " + room.getFrameWidth()
                + "x" + room.getFrameHeight()));
        idle();
        print("token from the launch data: " + sdk.getSdkConfig().getToken());

        print("--- two client users in two rooms");
        // The scene is initialised and given its listener before startGame, so Players receives
        // onGameStart.
        scene.init();
        scene.setSceneListener(new Players());
        // The calls below pair index 0 with u1 in room-A and index 1 with u2 in room-B.
        service.startGame("room-A", "room-B");
        ByteMsgService.ClientUser u1 = service.join("u1", "room-A");
        ByteMsgService.ClientUser u2 = service.join("u2", "room-B");
        settle();
        sdk.sendToClient("hello from the game");
        settle();
        // Each message the game sent to the clients is listed here for u1.
        for (ByteMsgService.Received message : u1.messages()) {
            print("u1 got: " + message.text);
        }
        u1.send("{\"cmd\":10000,\"data\":\"hello back from u1\"}");
        u2.act("jump");
        settle();
        // Its answer prints through this callback, which is why Players leaves
        // onQueryRoomInfoResult empty.
        scene.queryRoomInfo(1, "u2", (index, user, result, ext) -> print("players of room " + index + ": " + user + " " + result));
        settle();
        // sendCustomMessage returns the message id; u1 acknowledges that id after the settle so
        // the scene can report onSendCustomMessageResult.
        String mid = scene.sendCustomMessage(0, "u1", "custom message to u1");
        settle();
        u1.ack(mid);
        scene.setSei(1, "sei-1");
        scene.setAudioEnabled(0, false);
        scene.sendFrequentMessage(1, "u2", "frequent message to u2");
        settle();
        // The last message u2 holds is read, which after the calls above is the frequent message.
        print("u2 got: " + u2.messages().get(u2.messages().size() - 1).text);
        print("commands the cloud got: " + service.commands().stream().map(c -> c.cmd).collect(Collectors.toList()));
        // updateTexture is called twice with the same room and value, once before and once after a
        // settle.
        scene.updateTexture(1, 7);
        settle();
        scene.updateTexture(1, 7);
        u1.leave();
        settle();
        // The pod quit is sent before the account and pay part, which uses only the frontier
        // server.
        scene.sendPodQuit();
        settle();
        gameAccountAndPay(frontier);
        // Both servers stop here; chooseCoupon starts a fresh platform server of its own.
        frontier.stop();
        platform.stop();
        openDebugTool();

        print("--- dialogs and the coupon choice");
        // The dialogs and the coupon popup need an activity to be shown on.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        showRealNameDialog(activity);
        chooseCoupon(activity);
        sdk.destroy();
    }

    /** The game, account and pay scenes, with the frontier stand-in playing the cloud client. */
    void gameAccountAndPay(FrontierServer frontier) throws Exception {
        print("--- game, account and pay scenes");
        Robolectric.buildActivity(Activity.class).setup();
        // The supported_list of this answer is the set printed by checkSupportList's callback.
        frontier.answer("check_version", Map.of("code", 0, "supported_list", List.of("exit", "share")));
        sdk.getScene(GameScene.class).checkSupportList(set -> print("host supports " + set));
        settle();
        AccountScene account = sdk.getScene(AccountScene.class);
        // Scene.Listener declares no method, so each lambda needs a cast to one of the two
        // listener interfaces; the cast picks which listener is set.
        account.setSceneListener((AccountScene.SceneListener) (result, token, extra) -> print("token check: " + result + ", token " + token));
        account.setSceneListener((AccountScene.TicketListener) (result, ticket) -> print("ticket: " + ticket));
        // The cloud_auth answer with code 0 is followed by an Open cloud_auth_result command
        // carrying user, app and device ids.
        frontier.answer("cloud_auth", Map.of("code", 0), frontier.command("Open", "cloud_auth_result",
                Map.of("user_id", "user-9", "app_id", 15005, "device_id", 77), Map.of("code", 0)));
        account.requestAuthToken();
        settle();
        // Pushes a ticket without a request; the TicketListener set above prints it.
        frontier.send("Open", "cloud_info_transmit", null, Map.of("ticket", Map.of("code", 0, "ticket", "ticket-1")));
        settle();
        PayScene pay = sdk.getScene(PayScene.class);
        pay.setSceneListener(new PayScene.SceneListener() {
            public void onSendPayOrderResult(Result result, String orderId) { print("order " + orderId + ": " + result); }
            public void onClientPayResult(Result result, String orderId) { print("client paid " + orderId + ": " + result); }
        });
        // order-2 is answered with code 0, so onSendPayOrderResult reports it sent.
        frontier.answer("cloud_pay", Map.of("code", 0));
        pay.sendPayOrder(new PayOrder("order-2", 600, "gems", "6 gems"));
        settle();
        // order-3 is answered with code 5032 and a JSON message with title and content; that
        // content is what the dialog read below shows in dg_tip_des.
        frontier.answer("cloud_pay", Map.of("code", 5032, "message", "{\"title\":\"Pay limit\",\"content\":\"Minors may pay 50 a month.\",\"code\":5032}"));
        pay.sendPayOrder(new PayOrder("order-3", 10000, "gems", "100 gems"));
        settle();
        android.app.Dialog limit = ShadowDialog.getLatestDialog();
        print("pay limit dialog: " + limit.<android.widget.TextView>findViewById(R.id.dg_tip_des).getText());
        // Clicking dg_tip_btn closes the pay-limit dialog before the pay notify arrives.
        limit.findViewById(R.id.dg_tip_btn).performClick();
        // A pay_result of 0 for order-2 arrives as onClientPayResult.
        frontier.send("Open", "cloud_pay_notify", null, Map.of("pay_result", 0, "order_id", "order-2"));
        settle();
        sdk.exitCloud(result -> print("exit: " + result));
        settle();
        // The exit callback prints only after this cloud_info_transmit_result with func_name exit
        // comes back.
        frontier.send("Open", "cloud_info_transmit_result", Map.of("func_name", "exit"), Map.of("code", 0, "message", "bye"));
        settle();
    }

    /** Taps the floating icon: the panel lists the SDK's log. */
    void openDebugTool() {
        // The shadow window manager lists the views added to windows, among them the floating view
        // DebugTool.init attached.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof DebugToolFloatView) {
                ((ViewGroup) ((DebugToolFloatView) view).getChildAt(0)).performClick();
                ListView log = view.findViewById(R.id.log_list);
                print("debug tool open, " + log.getCount() + " log lines, the last: "
                        + String.valueOf(log.getItemAtPosition(log.getCount() - 1)).replace('\n', ' '));
            }
        }
    }

    /** Fills in the real-name dialog and confirms it. */
    void showRealNameDialog(Activity activity) {
        // The listener's methods print when the close button or the confirm button is pressed.
        ContentDialog<VerifyDialogView> dialog = DialogUtil.showRealNameDialog(activity, new DialogInfo.RealNameDialogInfo() {
            @Override
            public void onCloseBtnClick() {
                print("real-name dialog closed");
            }

            @Override
            public void onBtnClick(DialogInfo.RealNameDialogInfo info) {
                print("real-name dialog confirmed: " + info.edTopContent + ", " + info.edBottomContent);
            }
        });
        ((EditText) dialog.findViewById(R.id.dg_verify_ed_top)).setText("Zhang San");
        ((EditText) dialog.findViewById(R.id.dg_verify_ed_bottom)).setText("110101199001011234");
        // dg_verify_layout4 is the view whose click confirms, calling onBtnClick with the two
        // field values.
        dialog.findViewById(R.id.dg_verify_layout4).performClick();
        DialogUtil.dismissDialog(dialog);
    }

    /** A 100.00 order with a 10.00 coupon held by the platform for this user. */
    void chooseCoupon(Activity activity) throws Exception {
        // A new platform server is started, and Api pointed at it, because the one used earlier
        // has been stopped.
        PlatformServer platform = PlatformServer.start();
        Api.setBaseUrl(platform.getBaseUrl());
        // Amounts are in hundredths: 1000 is the 10.00 coupon, threshold 5000 is 50.00, and the
        // 10000 order of 100.00 meets it.
        platform.putCoupon(sdk.getSdkConfig().getToken(), Map.of("coupon_id", "c-10", "coupon_name", "10 off",
                "amount", 1000, "threshold", 5000, "valid_days", 7, "coupon_type", 0));
        CouponListLoader.fetchValidCoupons(activity, new PayOrder("order-1", 10000, "gems", "100 gems"), new PayListener() {
            @Override
            public void onPay(PayOrder order, Coupon coupon) {
                print("pay " + order.getOrderId() + " with coupon " + (coupon == null ? "none" : coupon.getCouponName()));
            }

            @Override
            public void onClose(PayOrder order) {
                print("coupon choice closed");
            }
        });
        PopupWindow popup = null;
        // The coupon list is fetched off the main thread, so this polls up to 100 times 50 ms,
        // about 5 seconds, for the popup.
        for (int i = 0; i < 100 && popup == null; i++) {
            Thread.sleep(50);
            idle();
            popup = shadowOf(app).getLatestPopupWindow();
        }
        CouponDialog panel = (CouponDialog) popup.getContentView();
        print("coupon popup: " + panel.<android.widget.TextView>findViewById(R.id.coupon_dialog_text_deduction).getText()
                + ", " + panel.<android.widget.TextView>findViewById(R.id.coupon_dialog_button_pay).getText());
        // Pressing pay calls onPay with the order and the coupon chosen.
        panel.findViewById(R.id.coupon_dialog_button_pay).performClick();
        platform.stop();
    }

    /** Lets the other threads and then the main looper run. */
    static void settle() throws InterruptedException {
        // Ten rounds of a 30 ms sleep then an idle, about 300 ms, let other threads post work and
        // the main looper run it.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            idle();
        }
    }

    /** The game's multiplayer listener: it prints what the scene reports. */
    static class Players implements MultiplayerScene.SceneListener {
        public void onPlayerJoin(int room, String user, Result result) { print("player joined room " + room + ": " + user); }
        public void onPlayerExit(int room, String user, Result result) { print("player left room " + room + ": " + user); }
        public void onPlayerOperate(int room, String user, String op) { print("player in room " + room + " " + user + ": " + op); }
        public void onGameStart(List<String> rooms) { print("game started with rooms " + rooms); }
        public void onQueryRoomInfoResult(int room, String user, String id, Result result, String ext) { }
        public void onReceiveCustomMessage(int room, String user, String mid, String message) { print("from room " + room + " " + user + ": " + message); }
        public void onSendCustomMessageResult(Result result, String mid) { print("custom message " + mid + " sent: " + result); }
        public void onPlayerInput(MultiplayerScene.InputEventResponse response) { }
    }

    static void idle() {
        // Runs everything queued on the main looper up to now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }
}
