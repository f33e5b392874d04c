package jaldalix.optional.cloudgame;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the coupon popup being shown and its buttons being tapped.
 */
public final class CouponEventReporter {

    private CouponEventReporter() {
    }

    public static void reportDialogShow(String time) {
        Map<String, Object> params = new HashMap<>();
        params.put("time", time);
        EventReporter.getInstance().reportEvent("coupon_dialog_show", params);
    }

    /**
     * used is "yes" when a coupon is chosen; selectMode is "default_option" until the user picks a
     * row, then "reselect".
     */
    public static void reportDialogClick(String time, String button, String couponId, String couponName,
                                         String used, String selectMode) {
        Map<String, Object> params = new HashMap<>();
        params.put("time", time);
        params.put("button", button);
        params.put("coupon_id", couponId);
        params.put("coupon_name", couponName);
        params.put("used", used);
        params.put("select_mode", selectMode);
        EventReporter.getInstance().reportEvent("coupon_dialog_click", params);
    }
}
