/*
 * A two-button confirmation view. Construction inflates layout_confirm into this view and binds
 * the title, content and two button text views. The setters fill those views afterwards. A null or
 * empty string leaves the current text unchanged, and so does a null listener. Because of this,
 * repeated calls only change what is supplied.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

/**
 * 确认对话框视图
 * */
public class ConfirmDialogView extends RelativeLayout {
    /**
     * Created from this view's own context in the constructor, and used once by initViews to
     * inflate the layout.
     */
    public LayoutInflater mInflater;

    private TextView leftButton;
    private TextView rightButton;
    private TextView contentText;
    private TextView titleText;

    public ConfirmDialogView(Context context) {
        // Passes null attributes, so the view takes only what the layout defines.
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), null);
    }

    public ConfirmDialogView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "jaldalix.plugin.cloudgame"));
        mInflater = LayoutInflater.from(getContext());
        // Runs during construction, so all four text views are bound before any setter can be
        // called. A setter called before this would hit null fields.
        initViews();
    }

    public void initViews() {
        // The findViewById lookups below search this view's children, so they only succeed after
        // the layout has been inflated here.
        ZeusTransformUtils.inflate(mInflater,
                ZeusTransformUtils.mapRes(R.layout.layout_confirm, "layout", "layout_confirm"), this, "jaldalix.plugin.cloudgame"
        );

        titleText = (TextView)ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.dg_confirm_title, "id", "dg_confirm_title")
        ), TextView.class, "jaldalix.plugin.cloudgame");
        contentText = (TextView)ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.dg_confirm_content, "id", "dg_confirm_content")
        ), TextView.class, "jaldalix.plugin.cloudgame");

        leftButton = (TextView)ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.dg_confirm_left_btn, "id", "dg_confirm_left_btn")
        ), TextView.class, "jaldalix.plugin.cloudgame");
        rightButton = (TextView)ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.dg_confirm_right_btn, "id", "dg_confirm_right_btn")
        ), TextView.class, "jaldalix.plugin.cloudgame");
    }

    /**
     * Ignores an empty title, so the text from the layout stays in place instead of being blanked.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    public void setContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
    }

    /**
     * The left button takes the cancel listener and the right one takes the confirm listener.
     * Passing null for either text or listener keeps whatever that button already shows or does.
     */
    public void setButtons(String left, String right, OnClickListener cancelListener, OnClickListener confirmListener) {
        final OnClickListener cancel = (OnClickListener) ZeusTransformUtils.wrapperContextForParams(cancelListener, OnClickListener.class, "jaldalix.plugin.cloudgame");
        final OnClickListener confirm = (OnClickListener) ZeusTransformUtils.wrapperContextForParams(confirmListener, OnClickListener.class, "jaldalix.plugin.cloudgame");

        if (!TextUtils.isEmpty(left)) {
            leftButton.setText(left);
        }
        if (!TextUtils.isEmpty(right)) {
            rightButton.setText(right);
        }
        if (cancel != null) {
            leftButton.setOnClickListener(cancel);
        }
        if (confirm != null) {
            rightButton.setOnClickListener(confirm);
        }
    }
}
