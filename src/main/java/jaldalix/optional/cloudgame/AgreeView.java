/*
 * Custom RelativeLayout for an agreement prompt. Construction inflates layout_agree into this view
 * and caches the title, the content, two button labels, a protocol checkbox and a link hint.
 * Callers fill these through the setters. A null or empty string keeps the layout's own text, and
 * a null listener keeps the one already set. setProtocol and setProtocolCheckedListener both act
 * on the checkbox, so their call order decides whether the check listener sees the initial state.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.impl.dialog.view.LinkTextView;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

public class AgreeView extends RelativeLayout {

    /**
     * Built in the two-argument constructor from the wrapped context and used by initViews; it is
     * public, so it stays reachable after construction.
     */
    public LayoutInflater mInflater;
    private TextView titleView;
    private TextView contentView;

    private TextView unAgreeView;
    private TextView agreeView;

    private CheckBox protocolCheckBox;
    private LinkTextView hintView;

    public AgreeView(Context context) {
        // Passes null attributes so that both constructors end in the same inflation path.
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), null);
    }

    public AgreeView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "jaldalix.plugin.cloudgame"));

        // The inflater must exist before initViews runs, because initViews reads mInflater;
        // swapping these lines would inflate with a null inflater.
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        mInflater = LayoutInflater.from(wrappedContext);
        initViews();
    }

    public void initViews() {
        // Passes this as the parent, and the lookups below rely on the layout's views being
        // children of this view. An id missing from layout_agree leaves its field null, and the
        // matching setter then fails.
        ZeusTransformUtils.inflate(mInflater, ZeusTransformUtils.mapRes(R.layout.layout_agree, "layout", "layout_agree"), this, "jaldalix.plugin.cloudgame");
        titleView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_agree_title, "id", "dg_agree_title")), TextView.class, "jaldalix.plugin.cloudgame");
        contentView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_agree_content, "id", "dg_agree_content")), TextView.class, "jaldalix.plugin.cloudgame");
        unAgreeView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_un_agree_tv, "id", "dg_un_agree_tv")), TextView.class, "jaldalix.plugin.cloudgame");
        agreeView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_agree_tv, "id", "dg_agree_tv")), TextView.class, "jaldalix.plugin.cloudgame");

        protocolCheckBox = (CheckBox) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_agree_cb, "id", "dg_agree_cb")), CheckBox.class, "jaldalix.plugin.cloudgame");
        hintView = (LinkTextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_agree_hint, "id", "dg_agree_hint")), LinkTextView.class, "jaldalix.plugin.cloudgame");
    }

    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
    }

    /**
     * Labels and listeners are handled separately. For example, setButtons(null, "OK", null, l)
     * changes only the agree label and the agree click handler; the other label and listener stay
     * as they were.
     */
    public void setButtons(String unAgree, String agree, OnClickListener unAgreeListener, OnClickListener agreeListener) {
        unAgreeListener = (OnClickListener) ZeusTransformUtils.wrapperContextForParams(unAgreeListener, OnClickListener.class, "jaldalix.plugin.cloudgame");
        agreeListener = (OnClickListener) ZeusTransformUtils.wrapperContextForParams(agreeListener, OnClickListener.class, "jaldalix.plugin.cloudgame");
        if (!TextUtils.isEmpty(unAgree)) {
            unAgreeView.setText(unAgree);
        }
        if (!TextUtils.isEmpty(agree)) {
            agreeView.setText(agree);
        }

        if (unAgreeListener != null) {
            unAgreeView.setOnClickListener(unAgreeListener);
        }
        if (agreeListener != null) {
            agreeView.setOnClickListener(agreeListener);
        }
    }

    /**
     * A null listener is ignored and does not clear an existing one.
     */
    public void setProtocolCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        listener = (CompoundButton.OnCheckedChangeListener) ZeusTransformUtils.wrapperContextForParams(listener, CompoundButton.OnCheckedChangeListener.class, "jaldalix.plugin.cloudgame");
        if (listener != null) {
            protocolCheckBox.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * setChecked runs first and notifies any listener set through setProtocolCheckedListener when
     * the state changes. An empty hint leaves the hint view untouched, and the link listener is
     * then unused.
     */
    public void setProtocol(boolean isChecked, String hint, LinkTextView.OnLinkClickListener listener) {
        listener = (LinkTextView.OnLinkClickListener) ZeusTransformUtils.wrapperContextForParams(listener, LinkTextView.OnLinkClickListener.class, "jaldalix.plugin.cloudgame");
        protocolCheckBox.setChecked(isChecked);
        if (!TextUtils.isEmpty(hint)) {
            hintView.setLinkText(hint, listener);
        }
    }
}
