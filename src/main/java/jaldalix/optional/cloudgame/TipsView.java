/*
 * Custom RelativeLayout for a tip screen. Construction inflates layout_tips into this view and
 * caches a title, a description, a main image, a back image and an action button. The setters fill
 * these after construction. Null or empty text and a non-positive image id keep what the layout
 * already shows. setImageBackAction is the only setter that applies its listener unconditionally,
 * so it can also replace an earlier back handler with null.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

public class TipsView extends RelativeLayout {

    public LayoutInflater mInflater;
    private TextView titleView;
    private TextView desView;
    private ImageView imageBack;
    private ImageView image;
    private TextView button;

    public TipsView(Context context) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), null);
    }

    public TipsView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "jaldalix.plugin.cloudgame"));

        // The inflater is created before initViews, which needs it to inflate the layout.
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        mInflater = LayoutInflater.from(wrappedContext);
        initViews();
    }

    public void initViews() {
        // The lookups below search the views inflated into this layout; an id absent from
        // layout_tips leaves its field null.
        ZeusTransformUtils.inflate(mInflater, ZeusTransformUtils.mapRes(R.layout.layout_tips, "layout", "layout_tips"), this, "jaldalix.plugin.cloudgame");
        titleView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_tip_title, "id", "dg_tip_title")), TextView.class, "jaldalix.plugin.cloudgame");
        desView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_tip_des, "id", "dg_tip_des")), TextView.class, "jaldalix.plugin.cloudgame");
        image = (ImageView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_tip_img, "id", "dg_tip_img")), ImageView.class, "jaldalix.plugin.cloudgame");
        imageBack = (ImageView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_tip_img_back, "id", "dg_tip_img_back")), ImageView.class, "jaldalix.plugin.cloudgame");
        button = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_tip_btn, "id", "dg_tip_btn")), TextView.class, "jaldalix.plugin.cloudgame");
    }

    public void setTips(String title, String des, int imageId) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(des)) {
            desView.setText(des);
        }
        // Resource ids are positive, so 0 leaves the image unchanged. For example, setTips("Hi",
        // null, 0) changes only the title.
        if (imageId > 0) {
            image.setImageResource(imageId);
        }
    }

    /**
     * Visibility follows the flag. The listener is set even when it is null, so this call can
     * clear a previous back handler.
     */
    public void setImageBackAction(boolean hasBackButton, OnClickListener listener) {
        listener = (OnClickListener) ZeusTransformUtils.wrapperContextForParams(listener, OnClickListener.class, "jaldalix.plugin.cloudgame");
        imageBack.setVisibility(hasBackButton ? VISIBLE : GONE);
        imageBack.setOnClickListener(listener);
    }

    /**
     * Sets only the button's label; its click listener must come from setButton.
     */
    public void setTipsWithButton(String title, String des, int imageId, String text) {
        setTips(title, des, imageId);
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
    }

    /**
     * Empty text keeps the current label, and a null listener keeps the current handler.
     */
    public void setButton(String text, OnClickListener listener) {
        listener = (OnClickListener) ZeusTransformUtils.wrapperContextForParams(listener, OnClickListener.class, "jaldalix.plugin.cloudgame");
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        if (listener != null) {
            button.setOnClickListener(listener);
        }
    }


}
