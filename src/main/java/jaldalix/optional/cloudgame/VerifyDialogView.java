/*
 * A verification view with these parts: a close button, a title, content text, two input fields
 * each with its own close image, a confirm area with a progress bar, and an optional protocol row
 * with a checkbox and a link hint. Construction inflates layout_verify into this view, binds every
 * child and registers the view as the text watcher of both inputs. From then on, the confirm area
 * is enabled exactly when both inputs hold text. setConfirmButton can also set enablement, but the
 * next edit overrides it. Setters ignore empty strings and null listeners, so they only change
 * what is supplied. getDialogView returns this view itself.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.impl.dialog.view.LinkTextView;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

/**
 * 验证对话框视图
 * */
public class VerifyDialogView extends RelativeLayout implements TextWatcher, DialogViewProvider {

    /**
     * Built from this view's context in the constructor and used by initViews to inflate the
     * layout.
     */
    public LayoutInflater mInflater;

    private EditText topEditText;
    private EditText bottomEditText;
    private ProgressBar progressBar;

    private ImageView closeButton;
    private TextView titleText;
    private TextView contentText;
    private ImageView topCloseImage;
    private ImageView bottomCloseImage;
    private RelativeLayout confirmLayout;
    private TextView confirmText;

    private CheckBox protocolCheckBox;
    private RelativeLayout protocolLayout;
    private LinkTextView protocolHintText;

    public VerifyDialogView(Context context) {
        // Passes null attributes and delegates to the two-argument constructor.
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), null);
    }

    public VerifyDialogView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "jaldalix.plugin.cloudgame"));
        mInflater = LayoutInflater.from(getContext());
        // Binds every child during construction, so all setters can rely on non-null fields.
        initViews();
    }

    public void initViews() {
        // The lookups below search this view's children, so they depend on the layout having been
        // inflated here first.
        ZeusTransformUtils.inflate(mInflater,
                ZeusTransformUtils.mapRes(R.layout.layout_verify, "layout", "layout_verify"), this, "jaldalix.plugin.cloudgame"
        );

        closeButton = (ImageView)ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.dg_verify_img_close, "id", "dg_verify_img_close")
        ), ImageView.class, "jaldalix.plugin.cloudgame");
        titleText = (TextView)ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.dg_verify_title, "id", "dg_verify_title")
        ), TextView.class, "jaldalix.plugin.cloudgame");
        contentText = (TextView)ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.dg_verify_content, "id", "dg_verify_content")
        ), TextView.class, "jaldalix.plugin.cloudgame");

        topEditText = (EditText)ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.dg_verify_ed_top, "id", "dg_verify_ed_top")
        ), EditText.class, "jaldalix.plugin.cloudgame");
        // Both inputs share this one watcher, so an edit in either field re-checks both.
        topEditText.addTextChangedListener(this);
        bottomEditText = (EditText)ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.dg_verify_ed_bottom, "id", "dg_verify_ed_bottom")
        ), EditText.class, "jaldalix.plugin.cloudgame");
        bottomEditText.addTextChangedListener(this);

        topCloseImage = (ImageView)ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.dg_verify_close_top, "id", "dg_verify_close_top")
        ), ImageView.class, "jaldalix.plugin.cloudgame");
        bottomCloseImage = (ImageView)ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.dg_verify_close_bottom, "id", "dg_verify_close_bottom")
        ), ImageView.class, "jaldalix.plugin.cloudgame");

        confirmLayout = (RelativeLayout)ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.dg_verify_layout4, "id", "dg_verify_layout4")
        ), RelativeLayout.class, "jaldalix.plugin.cloudgame");
        confirmText = (TextView)ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.dg_verify_tv, "id", "dg_verify_tv")
        ), TextView.class, "jaldalix.plugin.cloudgame");
        progressBar = (ProgressBar)ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.dg_verify_progress, "id", "dg_verify_progress")
        ), ProgressBar.class, "jaldalix.plugin.cloudgame");

        protocolCheckBox = (CheckBox)ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.dg_verify_cb, "id", "dg_verify_cb")
        ), CheckBox.class, "jaldalix.plugin.cloudgame");
        protocolHintText = (LinkTextView)ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.dg_verify_hint, "id", "dg_verify_hint")
        ), LinkTextView.class, "jaldalix.plugin.cloudgame");
        protocolLayout = (RelativeLayout)ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.dg_verify_layout5, "id", "dg_verify_layout5")
        ), RelativeLayout.class, "jaldalix.plugin.cloudgame");
    }

    /**
     * A null listener leaves the current one in place.
     */
    public void setCloseListener(OnClickListener listener) {
        final OnClickListener ls = (OnClickListener) ZeusTransformUtils.wrapperContextForParams(listener, OnClickListener.class, "jaldalix.plugin.cloudgame");
        if (ls != null) {
            closeButton.setOnClickListener(ls);
        }
    }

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

    public void setEdTopHint(String hint) {
        if (!TextUtils.isEmpty(hint)) {
            topEditText.setHint(hint);
        }
    }

    /**
     * Returns the field's current text, which is "" for an empty field.
     */
    public String getEdTopContent() {
        return topEditText.getText().toString();
    }

    /**
     * setText notifies the registered watcher, so setting content here also re-evaluates whether
     * the confirm area is enabled.
     */
    public void setEdTopContent(String content) {
        topEditText.setText(content);
    }

    public void setEdBottomHint(String hint) {
        if (!TextUtils.isEmpty(hint)) {
            bottomEditText.setHint(hint);
        }
    }

    public String getEdBottomContent() {
        return bottomEditText.getText().toString();
    }

    public void setEdBottomContent(String content) {
        bottomEditText.setText(content);
    }

    /**
     * The same null rule applies as in setCloseListener: only a non-null listener replaces the
     * current one.
     */
    public void setTopCloseImgListener(OnClickListener listener) {
        final OnClickListener ls = (OnClickListener) ZeusTransformUtils.wrapperContextForParams(listener, OnClickListener.class, "jaldalix.plugin.cloudgame");
        if (ls != null) {
            topCloseImage.setOnClickListener(ls);
        }
    }

    public void setBottomCloseImgListener(OnClickListener listener) {
        final OnClickListener ls = (OnClickListener) ZeusTransformUtils.wrapperContextForParams(listener, OnClickListener.class, "jaldalix.plugin.cloudgame");
        if (ls != null) {
            bottomCloseImage.setOnClickListener(ls);
        }
    }

    /**
     * Only the sign of progress matters. For example, 1 and 50 both show the bar, while 0 or -1
     * hide it. INVISIBLE keeps the bar's space in the layout.
     */
    public void setConfirmButton(String title, boolean enable, int progress, OnClickListener listener) {
        final OnClickListener ls = (OnClickListener) ZeusTransformUtils.wrapperContextForParams(listener, OnClickListener.class, "jaldalix.plugin.cloudgame");

        if (!TextUtils.isEmpty(title)) {
            confirmText.setText(title);
        }
        // This enablement lasts only until the next edit in either input, when onTextChanged sets
        // it again from the field contents.
        confirmLayout.setEnabled(enable);
        if (progress > 0) {
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(INVISIBLE);
        }
        if (ls != null) {
            confirmLayout.setOnClickListener(ls);
        }
    }

    /**
     * Passes a null listener, so the confirm area keeps the click listener it already has.
     */
    public void setConfirmButton(String title, boolean enable, int progress) {
        setConfirmButton(title, enable, progress, null);
    }

    @Override
    public View getDialogView() {
        return this;
    }

    public void setProtocolState(boolean show, boolean checked, String hint, LinkTextView.OnLinkClickListener hintClickListener) {
        final LinkTextView.OnLinkClickListener ls = (LinkTextView.OnLinkClickListener) ZeusTransformUtils.wrapperContextForParams(hintClickListener, LinkTextView.OnLinkClickListener.class, "jaldalix.plugin.cloudgame");

        // GONE removes the protocol row from the layout entirely, not just from view.
        if (show) {
            protocolLayout.setVisibility(VISIBLE);
        } else {
            protocolLayout.setVisibility(GONE);
        }
        // If the state changes, setChecked notifies any listener already set through
        // setProtocolCheckedListener.
        protocolCheckBox.setChecked(checked);
        // An empty hint keeps the previous link text, and the link listener is not applied in that
        // case.
        if (!TextUtils.isEmpty(hint)) {
            protocolHintText.setLinkText(hint, ls);
        }
    }

    public void setProtocolCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        final CompoundButton.OnCheckedChangeListener ls = (CompoundButton.OnCheckedChangeListener) ZeusTransformUtils.wrapperContextForParams(listener, CompoundButton.OnCheckedChangeListener.class, "jaldalix.plugin.cloudgame");
        if (ls != null) {
            protocolCheckBox.setOnCheckedChangeListener(ls);
        }
    }

    /**
     * 设置编辑框是否可操作
     * @param enable true - 可以点击编辑框
     * */
    public void setEditEnable(boolean enable) {
        // The close images are toggled together with the inputs, so they cannot be used while the
        // inputs are locked.
        topEditText.setEnabled(enable);
        bottomEditText.setEnabled(enable);
        topCloseImage.setEnabled(enable);
        bottomCloseImage.setEnabled(enable);
    }

    /**
     * Only onTextChanged affects the view's state; the other two watcher methods change nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        ZeusTransformUtils.wrapperContextForParams(s, CharSequence.class, "jaldalix.plugin.cloudgame");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ZeusTransformUtils.wrapperContextForParams(s, CharSequence.class, "jaldalix.plugin.cloudgame");
        // Reads both fields rather than s, because either field can trigger this. For example,
        // "abc" above and "" below disables the confirm area, and typing "1" below then enables
        // it.
        if((!TextUtils.isEmpty(topEditText.getText().toString()))
                &&(!TextUtils.isEmpty(bottomEditText.getText().toString()))) {
            confirmLayout.setEnabled(true);
        } else {
            confirmLayout.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        ZeusTransformUtils.wrapperContextForParams(s, Editable.class, "jaldalix.plugin.cloudgame");
    }
}
