/*
 * Fetches the coupons a user may apply to a pay order, then either shows a choice popup or goes
 * straight to payment. The request posts the session token, the order amount and the game id to
 * the valid-coupon endpoint. A returned page whose total is positive is handed to the UI thread to
 * build and show a CouponPopupWindow. Every other outcome calls onPay with a null coupon, so
 * payment goes ahead without a discount.
 */
package jaldalix.optional.cloudgame;

import android.app.Activity;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.PayOrder;
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.impl.base.Api;
import com.bytedance.cloudplay.gamesdk.impl.model.Coupon;
import com.bytedance.cloudplay.gamesdk.impl.model.Page;
import com.bytedance.cloudplay.gamesdk.impl.utils.NetworkClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public class CouponListLoader {
    private static final String TAG = "CouponListLoader";

    public static void fetchValidCoupons(final Activity activity, final PayOrder order, final PayListener listener) {
        final SdkConfig sdkConfig = ByteCloudGameSdk.inst().getSdkConfig();
        String url = Api.getFullUrl("/open/api/v1/pay/coupon/user/valid/list");
        // LinkedHashMap keeps the parameters in insertion order in the posted body.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("token", sdkConfig.getToken());
        params.put("order_amount", order.getOrderAmount());
        params.put("package_name", sdkConfig.getGameId());

        NetworkClient.inst().postJsonAsync(url, params, new NetworkClient.CallBack<Page<Coupon>>() {
            @Override
            public void onResult(NetworkClient.HttpResponse<Page<Coupon>> response) {
                Result result = null;
                if (response.isSuccess()) {
                    NetworkClient.Body<Page<Coupon>> body = response.getBody();
                    if (body.getCode() == 0) {
                        Page<Coupon> page = body.getData();
                        if (null != page && page.getTotal() > 0) {
                            // The popup is built on the UI thread via runOnUiThread. The return
                            // that follows stops the no-coupon path below from also calling onPay.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showCouponDialog(activity, order, page, listener);
                                }
                            });
                            return;
                        }
                        // No coupons available: pay without one
                        if (null != listener) {
                            listener.onPay(order, null);
                        }
                    } else {
                        // result acts only as a failure flag: a nonzero body code and an
                        // unsuccessful response both end in onPay with no coupon.
                        result = Result.FAIL.deepCopy();
                    }
                } else {
                    result = Result.FAIL.deepCopy();
                }
                if (null != result) {
                    if (null != listener) {
                        listener.onPay(order, null);
                    }
                }
            }

            @Override
            public Type getType() {
                // Supplies the full generic type so the response body is parsed into a Page of
                // Coupon.
                return new TypeToken<NetworkClient.Body<Page<Coupon>>>() {
                }.getType();
            }
        });
    }

    private static void showCouponDialog(final Activity activity, final PayOrder order, final Page<Coupon> page, final PayListener listener) {
        // The listener is attached before show so that the popup's pay and close taps reach the
        // caller.
        CouponPopupWindow couponPopupWindow = new CouponPopupWindow(activity, order, page.getList());
        couponPopupWindow.setCouponListener(listener);
        couponPopupWindow.show(activity);
    }

}
