/*
 * Hosts a CouponDialog in a focusable popup centered on the activity. The popup closes through the
 * back key or the dialog's own buttons. The constructor builds the dialog and sets the key and
 * touch handling. setCouponListener wraps the caller's listener so the popup dismisses itself
 * after forwarding pay or close. show reports a display event before placing the popup.
 */
package jaldalix.optional.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bytedance.cloudplay.gamesdk.api.model.PayOrder;
import com.bytedance.cloudplay.gamesdk.impl.model.Coupon;

import java.util.List;

public class CouponPopupWindow extends PopupWindow {

    private static final String TAG = "CouponPopupWindow";
    private final CouponDialog dialogView;
    private PayListener couponListener;

    public CouponPopupWindow(Context context, PayOrder order, List<Coupon> coupons) {
        this(context, null, order, coupons);
    }

    public CouponPopupWindow(Context context, AttributeSet attrs, PayOrder order, List<Coupon> coupons) {
        super(context, attrs);
        dialogView = new CouponDialog(context, order, coupons);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Color 0 is fully transparent, so only the dialog's own layout is visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(dialogView);
        setFocusable(true);
        setOutsideTouchable(false);
        // The content must be focusable in touch mode to receive the back key through its key
        // listener.
        getContentView().setFocusable(true);
        getContentView().setFocusableInTouchMode(true);
        getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back dismisses the popup without calling the listener, so neither onPay nor
                    // onClose fires in this case.
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        // Swallow touches outside the content so the popup is not dismissed by them
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Touch coordinates are relative to the content, so a down event at a negative
                // position or beyond the measured size lies outside it and is consumed here.
                if (event.getAction() == MotionEvent.ACTION_DOWN && (x < 0
                        || x >= getContentView().getMeasuredWidth() || y < 0
                        || y >= getContentView().getMeasuredHeight())) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });
    }

    public void setCouponListener(PayListener listener) {
        this.couponListener = listener;
        // The popup dismisses itself only when a caller listener is set; with none, pay and close
        // taps leave it open.
        dialogView.setCouponListener(new PayListener() {
            @Override
            public void onPay(PayOrder order, Coupon coupon) {
                if (null != CouponPopupWindow.this.couponListener) {
                    CouponPopupWindow.this.couponListener.onPay(order, coupon);
                    dismiss();
                }
            }

            @Override
            public void onClose(PayOrder order) {
                if (null != CouponPopupWindow.this.couponListener) {
                    CouponPopupWindow.this.couponListener.onClose(order);
                    dismiss();
                }
            }
        });
    }

    public void show(Activity activity) {
        CouponEventReporter.reportDialogShow(String.valueOf(System.currentTimeMillis()));
        // Gravity.CENTER with offsets 0,0 places the popup in the middle of the activity window.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

}
