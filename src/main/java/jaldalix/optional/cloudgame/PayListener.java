/*
 * Callback for a payment flow: onPay receives an order with a coupon, and onClose receives only
 * the order.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.cloudplay.gamesdk.api.model.PayOrder;
import com.bytedance.cloudplay.gamesdk.impl.model.Coupon;

public interface PayListener {

    void onPay(PayOrder order, Coupon coupon);

    void onClose(PayOrder order);
}
