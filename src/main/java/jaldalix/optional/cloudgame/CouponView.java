/*
 * Checkable coupon card. The constructor inflates layout_coupon into this RelativeLayout, looks up
 * its child views and fills them from a Coupon through setCoupon, which can be called again to
 * rebind. setCoupon converts amount and threshold from hundredths to whole units and shows the VIP
 * icon by coupon type. It switches between a gradient, enabled look and a plain, disabled look
 * according to isUsable. The checked state is held by the inner CheckBox, to which the Checkable
 * methods forward.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.impl.model.Coupon;
import com.bytedance.cloudplay.gamesdk.impl.model.CouponType;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

public class CouponView extends RelativeLayout implements Checkable {
    private final LayoutInflater mInflater;
    private final RelativeLayout couponLayout;
    private final TextView amountText;
    private final TextView thresholdText;
    private final TextView nameText;
    private final TextView validDaysText;
    private final View vipIcon;
    private final View dashView;
    private final CheckBox checkBox;
    /**
     * Coupon currently shown; replaced by each setCoupon call and returned unchanged by getCoupon.
     */
    private Coupon coupon;
    private boolean checked;

    public CouponView(Context context, Coupon coupon) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context,Context.class,"jaldalix.plugin.cloudgame"), null, coupon);
    }

    public CouponView(Context context, AttributeSet attrs, Coupon coupon) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context,Context.class,"jaldalix.plugin.cloudgame"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs,AttributeSet.class,"jaldalix.plugin.cloudgame"));
        // the view's context is the wrapped plugin context passed to super
        mInflater = LayoutInflater.from(getContext());
        // Inflates with this view as the root. The findViewById lookups below find children only
        // after this has run, and every resource id goes through ZeusTransformUtils.mapRes.
        ZeusTransformUtils.inflate(mInflater,ZeusTransformUtils.mapRes(R.layout.layout_coupon,"layout","layout_coupon"),this,"jaldalix.plugin.cloudgame");
        couponLayout = (RelativeLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.coupon,"id","coupon")),RelativeLayout.class,"jaldalix.plugin.cloudgame");
        amountText = (TextView)ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.coupon_text_amount,"id","coupon_text_amount")),TextView.class,"jaldalix.plugin.cloudgame");
        thresholdText = (TextView)ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.coupon_text_threshold,"id","coupon_text_threshold")),TextView.class,"jaldalix.plugin.cloudgame");
        nameText = (TextView)ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.coupon_text_name,"id","coupon_text_name")),TextView.class,"jaldalix.plugin.cloudgame");
        validDaysText = (TextView)ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.coupon_text_valid_days,"id","coupon_text_valid_days")),TextView.class,"jaldalix.plugin.cloudgame");
        vipIcon = findViewById(ZeusTransformUtils.mapRes(R.id.coupon_icon_vip,"id","coupon_icon_vip"));
        dashView = findViewById(ZeusTransformUtils.mapRes(R.id.coupon_dash,"id","coupon_dash"));
        checkBox = (CheckBox)ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.coupon_check_select,"id","coupon_check_select")),CheckBox.class,"jaldalix.plugin.cloudgame");
        checked = false;
        // Called last because setCoupon writes to every view field assigned above; the coupon must
        // be non-null, since setCoupon dereferences it at once.
        setCoupon(coupon);
    }

    /**
     * Horizontal gradient from x = 0 to the width of the view's text, which is known before the
     * view is measured.
     */
    private void setLinearGradient(TextView textView){
        // Colours run from coupon_amount_start at x = 0 to coupon_amount_end at the text's desired
        // width, and are clamped beyond it. Because the current text is measured, the gradient
        // must be built after setText, as setCoupon does.
        LinearGradient lg = new LinearGradient(0, 0, Layout.getDesiredWidth(textView.getText(), textView.getPaint()), 0, ZeusTransformUtils.getResources(this,"jaldalix.plugin.cloudgame").getColor(ZeusTransformUtils.mapRes(
                R.color.coupon_amount_start,"color","coupon_amount_start")),
                ZeusTransformUtils.getResources(this,"jaldalix.plugin.cloudgame").getColor(ZeusTransformUtils.mapRes(R.color.coupon_amount_end,"color","coupon_amount_end")),
                Shader.TileMode.CLAMP);
        // A shader on the paint draws in place of the text colour until it is set back to null,
        // which the unusable branch of setCoupon does.
        textView.getPaint().setShader(lg);
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
        // Icon visibility depends only on the coupon type matching CouponType.VIP's value; GONE
        // also removes the icon from layout.
        if(this.coupon.getCouponType()== CouponType.VIP.getValue()){
            vipIcon.setVisibility(VISIBLE);
        } else {
            vipIcon.setVisibility(GONE);
        }
        Object[] objects1 = new Object[1];
        // Integer division by 100L drops the remainder: an amount of 1999 is formatted as 19.
        objects1[0] = this.coupon.getAmount() / 100L;
        SpannableString amount = new SpannableString(String.format(ZeusTransformUtils.getResources(this,"jaldalix.plugin.cloudgame").getString(ZeusTransformUtils.mapRes(
                R.string.coupon_amount,"string","coupon_amount")), objects1));
        // The first character of the formatted amount gets the prefix size and the rest get the
        // amount size, so the string must be at least one character long. For a 3-character
        // result, index 0 gets the prefix size and indices 1 to 2 the amount size.
        amount.setSpan(new AbsoluteSizeSpan(ZeusTransformUtils.getResources(this,"jaldalix.plugin.cloudgame").getDimensionPixelSize( ZeusTransformUtils.mapRes(
                        R.dimen.coupon_amount_prefix_size,"dimen","coupon_amount_prefix_size"))),
                0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        amount.setSpan(new AbsoluteSizeSpan(ZeusTransformUtils.getResources(this,"jaldalix.plugin.cloudgame").getDimensionPixelSize(
                ZeusTransformUtils.mapRes(R.dimen.coupon_amount_size,"dimen","coupon_amount_size"))),
                1, amount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        amountText.setText(amount);
        Object[] objects = new Object[1];
        // Threshold is scaled the same way: 5000 becomes 50.
        objects[0] = this.coupon.getThreshold() / 100L;
        thresholdText.setText(String.format(ZeusTransformUtils.getResources(this,"jaldalix.plugin.cloudgame").getString(ZeusTransformUtils.mapRes(
                R.string.coupon_threshold,"string","coupon_threshold")),objects));
        nameText.setText(this.coupon.getCouponName());
        // Valid days are formatted as returned, with no scaling.
        validDaysText.setText(String.format(ZeusTransformUtils.getResources(this,"jaldalix.plugin.cloudgame").getString(
                ZeusTransformUtils.mapRes(R.string.coupon_valid_days,"string","coupon_valid_days")), this.coupon.getValidDays()));
        // Usable coupons get the gradient and enabled views. Unusable ones lose the shader and are
        // disabled, so a view rebound from a usable to an unusable coupon does not keep the old
        // gradient.
        if(this.coupon.isUsable()){
            couponLayout.setEnabled(true);
            dashView.setEnabled(true);
            vipIcon.setEnabled(true);

            setLinearGradient(amountText);
            setLinearGradient(thresholdText);
            amountText.setEnabled(true);
            thresholdText.setEnabled(true);
            nameText.setEnabled(true);
            validDaysText.setEnabled(true);
        } else {
            couponLayout.setEnabled(false);
            dashView.setEnabled(false);
            vipIcon.setEnabled(false);

            amountText.getPaint().setShader(null);
            thresholdText.getPaint().setShader(null);
            amountText.setEnabled(false);
            thresholdText.setEnabled(false);
            nameText.setEnabled(false);
            validDaysText.setEnabled(false);
        }
    }

    public Coupon getCoupon(){
        return this.coupon;
    }

    /**
     * The checked state lives in checkBox, and these three methods only forward to it.
     */
    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void toggle() {
        checkBox.toggle();
    }

}
