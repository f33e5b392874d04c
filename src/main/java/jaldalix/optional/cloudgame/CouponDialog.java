/*
 * Builds the coupon-choice panel for a pay order. It inflates its layout into itself, shows the
 * order amount and lists coupons through a CouponAdapter. The deduction text and pay button are
 * kept in step with the selected coupon. The first coupon is selected during construction, and
 * every later list tap goes through the adapter's select, whose result becomes selectedCoupon and
 * drives updateSummary. The close, pay and expand controls each report a click carrying the
 * current selection and selectMode, and close and pay then hand the order, plus for pay the
 * possibly null coupon, to the listener from setCouponListener.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.api.model.PayOrder;
import com.bytedance.cloudplay.gamesdk.impl.model.Coupon;

import jaldalix.plugin.cloudgame.R;

import java.util.List;

public class CouponDialog extends RelativeLayout {

    private final RelativeLayout dialogLayout;
    private final Button payButton;
    private final Button closeButton;
    private final TextView titleText;
    private final TextView expandText;
    private final TextView amountText;
    private final ListView couponList;
    private final TextView deductionText;
    private final LayoutInflater mInflater;
    private final View contentView;
    private final PayOrder order;
    /**
     * Null means no coupon is chosen: the pay button then passes null to onPay and the click
     * report sends "no" as the used flag.
     */
    private Coupon selectedCoupon;
    private PayListener couponListener;
    /**
     * Starts as "default_option" and becomes "reselect" on the first list tap, so click reports
     * tell the preselection apart from the user's own choice.
     */
    private String selectMode = "default_option";

    public CouponDialog(Context context, AttributeSet attrs, PayOrder order, List<Coupon> coupons) {
        super(context, attrs);
        this.order = order;
        this.selectedCoupon = null;
        mInflater = LayoutInflater.from(getContext());
        contentView = mInflater.inflate(R.layout.layout_coupon_dialog, this);
        dialogLayout = contentView.findViewById(R.id.coupon_dialog);
        titleText = contentView.findViewById(R.id.coupon_dialog_text_title);
        closeButton = contentView.findViewById(R.id.coupon_dialog_button_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponEventReporter.reportDialogClick(String.valueOf(System.currentTimeMillis()), "close", selectedCoupon == null ? null : selectedCoupon.getCouponId(), selectedCoupon == null ? null : selectedCoupon.getCouponName(), selectedCoupon == null ? "no" : "yes", selectMode);
                if (null != couponListener) {
                    couponListener.onClose(CouponDialog.this.order);
                }
            }
        });
        amountText = contentView.findViewById(R.id.coupon_dialog_text_amount);
        // Amounts are in hundredths of a unit, so an order amount of 1999 is formatted as 19.99.
        amountText.setText(String.format(getResources().getString(R.string.coupon_dialog_amount), order.getOrderAmount() / 100d));
        deductionText = contentView.findViewById(R.id.coupon_dialog_text_deduction);
        // These starting texts are overwritten by the updateSummary call near the end of the
        // constructor.
        deductionText.setText(Html.fromHtml(String.format(getResources().getString(R.string.coupon_dialog_deduction), 0.0d)));
        payButton = contentView.findViewById(R.id.coupon_dialog_button_pay);
        payButton.setText(String.format(getResources().getString(R.string.coupon_dialog_pay), order.getOrderAmount() / 100d));
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponEventReporter.reportDialogClick(String.valueOf(System.currentTimeMillis()), "continue_to_pay", selectedCoupon == null ? null : selectedCoupon.getCouponId(), selectedCoupon == null ? null : selectedCoupon.getCouponName(), selectedCoupon == null ? "no" : "yes", selectMode);
                if (null != couponListener) {
                    couponListener.onPay(CouponDialog.this.order, selectedCoupon);
                }
            }
        });
        couponList = contentView.findViewById(R.id.coupon_dialog_list_coupon);
        final CouponAdapter adapter = new CouponAdapter(couponList.getContext(), coupons);
        couponList.setAdapter(adapter);
        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already selected row makes select return null, so this clears the
                // selection and the summary falls back to the full price.
                selectMode = "reselect";
                selectedCoupon = adapter.select(position);
                updateSummary(selectedCoupon);
            }
        });
        // The first coupon is preselected
        selectedCoupon = adapter.select(0);
        // Runs after the deduction and pay views are looked up, since updateSummary writes to both
        // of them.
        updateSummary(selectedCoupon);
        expandText = contentView.findViewById(R.id.coupon_dialog_text_expand);
        // With one coupon or none, the collapsed list already shows everything, so the expand link
        // is hidden.
        if (coupons.size() <= 1) {
            expandText.setVisibility(View.GONE);
        }
        expandText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponEventReporter.reportDialogClick(String.valueOf(System.currentTimeMillis()), "check_out_more_vouchers", selectedCoupon == null ? null : selectedCoupon.getCouponId(), selectedCoupon == null ? null : selectedCoupon.getCouponName(), selectedCoupon == null ? "no" : "yes", selectMode);
                expandText.setVisibility(View.GONE);
                ((CouponAdapter)couponList.getAdapter()).expand();
                // The dialog grows to the expanded height because the list now shows every coupon
                // instead of a single row.
                dialogLayout.setLayoutParams(new LayoutParams(getResources().getDimensionPixelSize(R.dimen.coupon_dialog_width), getResources().getDimensionPixelSize(R.dimen.coupon_dialog_height_expand)));
            }
        });
    }

    public CouponDialog(Context context, PayOrder order, List<Coupon> coupons) {
        this(context, null, order, coupons);
    }

    /**
     * With a coupon, the deduction shows its amount and the pay text shows the order amount minus
     * it: an order of 1000 with a coupon of 300 shows 3.0 off and 7.0 to pay. With null, both
     * revert to 0 and the full amount.
     */
    private void updateSummary(Coupon coupon) {
        if (null != coupon) {
            deductionText.setText(Html.fromHtml(String.format(getResources().getString(R.string.coupon_dialog_deduction), coupon.getAmount() / 100d)));
            payButton.setText(String.format(getResources().getString(R.string.coupon_dialog_pay), (order.getOrderAmount() - coupon.getAmount()) / 100d));
        } else {
            deductionText.setText(Html.fromHtml(String.format(getResources().getString(R.string.coupon_dialog_deduction), 0.0d)));
            payButton.setText(String.format(getResources().getString(R.string.coupon_dialog_pay), order.getOrderAmount() / 100d));
        }
    }

    /**
     * Until this is called, the close and pay buttons only report their click and do nothing else.
     */
    public void setCouponListener(PayListener listener) {
        this.couponListener = listener;
    }

}
