/*
 * Tests the coupon flow that runs before a payment. CouponListLoader asks the server for the
 * user's valid coupons for an order, then either shows a CouponPopupWindow or pays at once with no
 * coupon. setUp starts the server, points Api at it and gives the SDK config a token and game id,
 * which the request must carry. The PayListener records onPay as the order followed by the coupon,
 * or "closed" on close. waitFor sleeps and drains the main looper so posted work can run. One test
 * inits the SDK under a registered message service and checks the coupon dialog events that reach
 * the platform.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.model.PayOrder;
import com.bytedance.cloudplay.gamesdk.impl.base.Api;
import com.bytedance.cloudplay.gamesdk.impl.model.Coupon;
import com.bytedance.cloudplay.gamesdk.impl.scene.SdkConfigImpl;
import com.bytedance.cloudplay.message.MessageServiceRegistration;
import com.google.gson.JsonObject;

import jaldalix.plugin.cloudgame.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import platform.PlatformServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CouponListLoaderTest {
    private static final String PATH = "/open/api/v1/pay/coupon/user/valid/list";
    private PlatformServer server;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The order amount is 10000. The panel shows amounts in hundredths, so the coupon amount 1000
     * displays as 10.00 further down.
     */
    private final PayOrder order = new PayOrder("order-1", 10000, "gems", "100 gems");
    /**
     * onPay adds two entries, the order and then the coupon (null when there is none), so the
     * tests read them at indexes 0 and 1.
     */
    private final List<Object> paid = new ArrayList<>();
    private final PayListener listener = new PayListener() {
        @Override
        public void onPay(PayOrder o, Coupon coupon) {
            paid.add(o);
            paid.add(coupon);
        }

        @Override
        public void onClose(PayOrder o) {
            paid.add("closed");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        Api.setBaseUrl(server.getBaseUrl());
        ((SdkConfigImpl) ByteCloudGameSdk.inst().getSdkConfig())
                .update(new JSONObject().put("token", "tk-1").put("game_id", "com.example.game"));
    }

    @After
    public void tearDown() {
        Api.setBaseUrl(null);
        server.stop();
    }

    /**
     * Runs up to 100 rounds of 50 ms, and each round idles the main looper so work posted to it
     * runs. It returns quietly on timeout, leaving the following assertions to report the failure.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void popupOffersTheFittingCouponAndPaysWithIt() throws Exception {
        // There are two coupons: c-10 takes 1000 off above a threshold of 5000, and c-50 takes
        // 5000 off above a threshold of 20000. For the 10000 order only c-10's threshold is met,
        // so the list should hold one row.
        server.putCoupon("tk-1", Map.of("coupon_id", "c-10", "coupon_name", "10 off", "amount", 1000,
                "threshold", 5000, "valid_days", 7, "coupon_type", 0));
        server.putCoupon("tk-1", Map.of("coupon_id", "c-50", "coupon_name", "50 off", "amount", 5000,
                "threshold", 20000, "valid_days", 7, "coupon_type", 0));
        CouponListLoader.fetchValidCoupons(activity, order, listener);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);

        JsonObject sent = server.received(PATH).get(0).json();
        assertEquals("tk-1", sent.get("token").getAsString());
        // The request carries the order amount, and package_name is the game id from setUp's
        // config.
        assertEquals(10000, sent.get("order_amount").getAsLong());
        assertEquals("com.example.game", sent.get("package_name").getAsString());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        CouponDialog panel = (CouponDialog) popup.getContentView();
        assertEquals(1, ((ListView) panel.findViewById(R.id.coupon_dialog_list_coupon)).getAdapter().getCount());
        // The deduction of 1000 shows as 10.00, and the pay button shows 10000 - 1000 = 9000 as
        // 90.00.
        assertTrue(((TextView) panel.findViewById(R.id.coupon_dialog_text_deduction)).getText().toString().endsWith("10.00"));
        assertTrue(((TextView) panel.findViewById(R.id.coupon_dialog_button_pay)).getText().toString().endsWith("90.00"));
        ListView list = panel.findViewById(R.id.coupon_dialog_list_coupon);
        TextView amount = list.getAdapter().getView(0, null, list).findViewById(R.id.coupon_text_amount);
        // The amount text is painted with a shader, and its x1, read by reflection, is expected to
        // be above zero.
        assertTrue((float) ReflectionHelpers.getField(amount.getPaint().getShader(), "mX1") > 0);

        // Paying with the selected coupon passes the order and c-10 to onPay and dismisses the
        // popup.
        panel.findViewById(R.id.coupon_dialog_button_pay).performClick();
        assertEquals(order, paid.get(0));
        assertEquals("c-10", ((Coupon) paid.get(1)).getCouponId());
        assertFalse(popup.isShowing());
    }

    @Test
    public void afterTheCloudInitTheCouponChoiceEventsReachThePlatform() throws Exception {
        // Launch data for the message service. app_id 42, cloud_device_id 777 and sub_channel
        // "cloud" are expected back on every event as app_id, device_id and channel.
        String launch = new JSONObject().put("app_id", "42").put("game_id", "com.example.game").put("token", "tk-1")
                .put("sub_channel", "cloud").put("cloud_device_id", 777).toString();
        MessageServiceRegistration.register(RuntimeEnvironment.getApplication(), launch, "{}");
        List<Integer> init = new ArrayList<>();
        // init reports through its callback, and code 0 is the expected success.
        ByteCloudGameSdk.inst().init(RuntimeEnvironment.getApplication(), "42", "identify-1", r -> init.add(r.getCode()));
        waitFor(() -> !init.isEmpty());
        assertEquals(List.of(0), init);
        server.putCoupon("tk-1", Map.of("coupon_id", "c-10", "coupon_name", "10 off", "amount", 1000,
                "threshold", 5000, "valid_days", 7, "coupon_type", 0));
        CouponListLoader.fetchValidCoupons(activity, order, listener);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.coupon_dialog_button_pay).performClick();

        // Events that other tests queued before any init go out with these.
        waitFor(() -> server.received(EventTransport.EVENT_PATH).size() >= 2);
        // A TreeSet sorts the names and drops duplicates, so the check does not depend on event
        // order or on how many requests repeated a name.
        java.util.Set<String> names = new java.util.TreeSet<>();
        for (PlatformServer.Request request : server.received(EventTransport.EVENT_PATH)) {
            JsonObject event = request.json();
            names.add(event.get("event").getAsString());
            assertEquals("777", event.get("device_id").getAsString());
            assertEquals(42, event.get("app_id").getAsInt());
            assertEquals("cloud", event.get("channel").getAsString());
            assertEquals("com.example.game", event.getAsJsonObject("params").get("cl_g_id").getAsString());
        }
        assertEquals("[coupon_dialog_click, coupon_dialog_show]", names.toString());
    }

    @Test
    public void noFittingCouponPaysWithNone() throws Exception {
        // Only c-50, with threshold 20000, is stored. The 10000 order does not reach it, so no
        // popup appears and onPay gets a null coupon.
        server.putCoupon("tk-1", Map.of("coupon_id", "c-50", "coupon_name", "50 off", "amount", 5000,
                "threshold", 20000, "valid_days", 7, "coupon_type", 0));
        CouponListLoader.fetchValidCoupons(activity, order, listener);
        waitFor(() -> paid.size() == 2);
        assertEquals(order, paid.get(0));
        assertNull(paid.get(1));
    }

    @Test
    public void emptyListShowsNoRowAndPaysWithNone() {
        // Built directly with an empty list, skipping the server, to check the empty case.
        CouponPopupWindow popup = new CouponPopupWindow(activity, order, new ArrayList<>());
        popup.setCouponListener(listener);
        popup.show(activity);
        CouponDialog panel = (CouponDialog) popup.getContentView();
        assertEquals(0, ((ListView) panel.findViewById(R.id.coupon_dialog_list_coupon)).getAdapter().getCount());
        panel.findViewById(R.id.coupon_dialog_button_pay).performClick();
        assertEquals(order, paid.get(0));
        assertNull(paid.get(1));
    }
}
