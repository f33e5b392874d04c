/*
 * Builds and shows the plugin's themed Android dialogs from DialogInfo objects. Each preset show
 * method fills the info's text, icon and button fields with strings loaded through getStringByRes.
 * It then hands the info to one of four generic builders: showTipsDialog, showCancelDialog,
 * showProtocolDialog or showRealNameInputDialog. Each builder creates a dialog in the
 * Jaldalix_dialog style, copies the info fields into a custom view, routes clicks to the info's
 * callbacks, shows the dialog and returns it. The info instance is shared state: builders write
 * checkbox and input values back into it, so callbacks read the user's choices from that same
 * object.
 */
package jaldalix.optional.cloudgame;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.bytedance.cloudplay.gamesdk.impl.dialog.view.LinkTextView;
import com.bytedance.cloudplay.gamesdk.impl.scene.RealNameVerifyScene;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

public class DialogUtil {
    public static final String TAG = "DialogUtil";

    /**
     * Ignores null and dialogs that are not showing, so callers need not check the dialog's state
     * first.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Sets the confirm icon, a title and an acknowledge button, and leaves contentRes as the
     * caller set it. The info must be non-null, because its fields are written straight away.
     */
    public static Dialog showVerifyCompleteDialog(Context context, final DialogInfo.TipsDialogInfo info) {
        // Wraps the caller's context through ZeusTransformUtils with the plugin package name. The
        // wrapped context is used for every string lookup and for the dialog itself.
        Context pluginContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        // Each R id goes through mapRes together with its resource type and entry name, and the
        // mapped id is what the view receives.
        info.tipsResId = ZeusTransformUtils.mapRes(R.drawable.ic_confirm, "drawable", "ic_confirm");
        info.btnRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.i_know, "string", "i_know"));
        info.titleRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.verify_complete, "string", "verify_complete"));
        return showTipsDialog(pluginContext, info);
    }

    /**
     * Unlike the other tips presets, this one also sets content text and turns on showBack, so the
     * back callback onTipsBackClick is wired to a visible control.
     */
    public static Dialog showExitWarningDialog(Context context, final DialogInfo.TipsDialogInfo info) {
        Context pluginContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        info.tipsResId = ZeusTransformUtils.mapRes(R.drawable.ic_warning, "drawable", "ic_warning");
        info.btnRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.exit_game, "string", "exit_game"));
        info.titleRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.verify_fail, "string", "verify_fail"));
        info.contentRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.delete_guardian_info, "string", "delete_guardian_info"));
        info.showBack = true;
        return showTipsDialog(pluginContext, info);
    }

    /**
     * Sets only the icon and the exit button, so the title and content come from whatever the
     * caller already put in info.
     */
    public static Dialog showRemindExitDialog(Context context, final DialogInfo.TipsDialogInfo info) {
        Context pluginContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        info.tipsResId = ZeusTransformUtils.mapRes(R.drawable.ic_remind, "drawable", "ic_remind");
        info.btnRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.exit_game, "string", "exit_game"));
        return showTipsDialog(pluginContext, info);
    }

    /**
     * Same as showRemindExitDialog except that the button label comes from the i_know string
     * instead of exit_game.
     */
    public static Dialog showRemindKnowDialog(Context context, final DialogInfo.TipsDialogInfo info) {
        Context pluginContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        info.tipsResId = ZeusTransformUtils.mapRes(R.drawable.ic_remind, "drawable", "ic_remind");
        info.btnRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.i_know, "string", "i_know"));
        return showTipsDialog(pluginContext, info);
    }

    public static Dialog showChildProtocolDialog(Context context, final DialogInfo.ProtocolDialogInfo info) {
        Context pluginContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        // A null info makes this return null without showing anything, so callers of these presets
        // must handle a null dialog.
        if (info == null) {
            Log.d(TAG, "showCancelRealNameDialog dialogInfo is null");
            return null;
        }
        info.rightBtnRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.agree, "string", "agree"));
        info.leftBtnRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.un_agree, "string", "un_agree"));
        info.titleRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.guardian_confirm_title, "string", "guardian_confirm_title"));
        info.contentRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.guardian_confirm_content, "string", "guardian_confirm_content"));
        // Uses protocol_child as a format template and substitutes the child protocol constant
        // into it. The resulting hint goes to setProtocol together with a link listener, which
        // reports clicks back through onLinkClicked(v, name).
        info.protocolHint = String.format(getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.protocol_child, "string", "protocol_child")), RealNameVerifyScene.CHILD_PROTOCOL);
        return showProtocolDialog(pluginContext, info);
    }

    /**
     * The exit_game label goes on the left and back_guardian on the right. showCancelDialog binds
     * onLeftBtnClick and onRightBtnClick by position, so swapping the two labels would swap the
     * callbacks the user reaches.
     */
    public static Dialog showGuardianCancelDialog(Context context, final DialogInfo.CancelDialogInfo info) {
        Context pluginContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        if (info == null) {
            Log.d(TAG, "showCancelRealNameDialog dialogInfo is null");
            return null;
        }
        info.rightBtnRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.back_guardian, "string", "back_guardian"));
        info.leftBtnRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.exit_game, "string", "exit_game"));
        info.titleRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.guardian_cancel_title, "string", "guardian_cancel_title"));
        info.contentRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.guardian_cancel_content, "string", "guardian_cancel_content"));
        return showCancelDialog(pluginContext, info);
    }

    /**
     * Same shape as showGuardianCancelDialog, but with verify-specific title, content and
     * right-button label.
     */
    public static Dialog showVerifyCancelDialog(Context context, final DialogInfo.CancelDialogInfo info) {
        Context pluginContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        if (info == null) {
            Log.d(TAG, "showCancelRealNameDialog dialogInfo is null");
            return null;
        }
        info.rightBtnRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.back_verify, "string", "back_verify"));
        info.leftBtnRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.exit_game, "string", "exit_game"));
        info.titleRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.verify_cancel_title, "string", "verify_cancel_title"));
        info.contentRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.verify_cancel_content, "string", "verify_cancel_content"));
        return showCancelDialog(pluginContext, info);
    }

    public static ContentDialog<VerifyDialogView> showGuardianDialog(Context context, final DialogInfo.RealNameDialogInfo info) {
        Context pluginContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        if (info == null) {
            Log.d(TAG, "showGuardianDialog dialogInfo is null");
            return null;
        }
        info.titleRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.guardian_title, "string", "guardian_title"));
        info.contentRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.guardian_content, "string", "guardian_content"));
        info.edTopHintContent = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.guardian_hint_real_name, "string", "guardian_hint_real_name"));
        info.edBottomHintContent = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.guardian_hint_real_id, "string", "guardian_hint_real_id"));
        info.btnRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.verify_now, "string", "verify_now"));
        // Forced to false even if the caller set it, and protocolHint is left as the caller had
        // it; this is the guardian counterpart to showRealNameDialog.
        info.showProtocolHintLayout = false;
        return showRealNameInputDialog(pluginContext, info);
    }

    public static ContentDialog<VerifyDialogView> showRealNameDialog(Context context, final DialogInfo.RealNameDialogInfo info) {
        Context pluginContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        if (info == null) {
            Log.d(TAG, "showRealNameDialog dialogInfo is null");
            return null;
        }
        info.titleRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.verify_title, "string", "verify_title"));
        info.contentRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.verify_content, "string", "verify_content"));
        info.edTopHintContent = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.verify_hint_real_name, "string", "verify_hint_real_name"));
        info.edBottomHintContent = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.verify_hint_real_id, "string", "verify_hint_real_id"));
        info.btnRes = getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.verify_now, "string", "verify_now"));
        // Forced to true here, so the protocol state passed to setProtocolState includes the hint
        // built on the next line.
        info.showProtocolHintLayout = true;
        // Substitutes three protocol constants into the protocol_real_name template, in order.
        // String.format throws if the template has more specifiers than the three arguments, and
        // silently ignores any arguments beyond its specifiers.
        info.protocolHint = String.format(getStringByRes(pluginContext, ZeusTransformUtils.mapRes(R.string.protocol_real_name, "string", "protocol_real_name")), RealNameVerifyScene.IDENTIFICATION_PROTOCOL, RealNameVerifyScene.USER_PROTOCOL, RealNameVerifyScene.PRIVATE_PROTOCOL);
        return showRealNameInputDialog(pluginContext, info);
    }

    /**
     * Generic tips builder behind the four tips presets. It can also be called directly with a
     * fully populated info object.
     */
    public static Dialog showTipsDialog(Context context, final DialogInfo.TipsDialogInfo info) {
        Context pluginContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        final Dialog dialog = new Dialog(pluginContext, ZeusTransformUtils.mapRes(R.style.Jaldalix_dialog, "style", "Jaldalix_dialog"));
        TipsView dialogView = new TipsView(pluginContext);
        dialog.setContentView(dialogView);
        // Both flags default to false in BaseDialogInfo. Nothing in the listeners below dismisses
        // the dialog, so the callbacks or the caller must close it, for example through
        // dismissDialog.
        dialog.setCanceledOnTouchOutside(info.cancelOnTouchOutside);
        dialog.setCancelable(info.cancelable);

        // The back listener is attached even when showBack is false; the flag is passed alongside
        // it to TipsView.
        dialogView.setImageBackAction(info.showBack, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.onTipsBackClick();
            }
        });

        dialogView.setTipsWithButton(info.titleRes, info.contentRes, info.tipsResId, info.btnRes);
        // btnRes is passed here a second time, after setTipsWithButton. This call is the one that
        // attaches the listener forwarding to onTipsBtnClick.
        dialogView.setButton(info.btnRes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.onTipsBtnClick();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Two-button builder. The left listener calls onLeftBtnClick and the right calls
     * onRightBtnClick, and neither dismisses the dialog.
     */
    public static Dialog showCancelDialog(Context context, final DialogInfo.CancelDialogInfo info) {
        Context pluginContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        final Dialog dialog = new Dialog(pluginContext, ZeusTransformUtils.mapRes(R.style.Jaldalix_dialog, "style", "Jaldalix_dialog"));
        ConfirmDialogView dialogView = new ConfirmDialogView(pluginContext);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(info.cancelOnTouchOutside);
        dialog.setCancelable(info.cancelable);

        dialogView.setTitle(info.titleRes);
        dialogView.setContent(info.contentRes);
        dialogView.setButtons(info.leftBtnRes, info.rightBtnRes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.onLeftBtnClick();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.onRightBtnClick();
            }
        });
        dialog.show();
        return dialog;
    }

    public static Dialog showProtocolDialog(Context context, final DialogInfo.ProtocolDialogInfo info) {
        Context pluginContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        final Dialog dialog = new Dialog(pluginContext, ZeusTransformUtils.mapRes(R.style.Jaldalix_dialog, "style", "Jaldalix_dialog"));
        final AgreeView dialogView = new AgreeView(pluginContext);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(info.cancelOnTouchOutside);
        dialog.setCancelable(info.cancelable);

        dialogView.setTitle(info.titleRes);
        dialogView.setContent(info.contentRes);
        // The link listener only forwards the clicked view and link name to info.onLinkClicked.
        dialogView.setProtocol(false, info.protocolHint, new LinkTextView.OnLinkClickListener() {
            @Override
            public void onLinkClick(View v, String name) {
                info.onLinkClicked(v, name);
            }
        });
        // Mirrors the checkbox into info.isChecked on every change, so a button callback can tell
        // whether the user agreed at the moment of the click.
        dialogView.setProtocolCheckedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                info.isChecked = isChecked;
            }
        });
        // Both button callbacks receive the same info instance, which carries the latest checkbox
        // state.
        dialogView.setButtons(info.leftBtnRes, info.rightBtnRes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.onLeftBtnClick(info);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.onRightBtnClick(info);
            }
        });
        dialog.show();
        return dialog;
    }

    public static ContentDialog<VerifyDialogView> showRealNameInputDialog(Context context, final DialogInfo.RealNameDialogInfo info) {
        Context pluginContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        // Returned typed as ContentDialog<VerifyDialogView>, and the view is attached with
        // setContent instead of setContentView.
        final ContentDialog<VerifyDialogView> dialog = new ContentDialog<>(pluginContext, ZeusTransformUtils.mapRes(R.style.Jaldalix_dialog, "style", "Jaldalix_dialog"));
        final VerifyDialogView dialogView = new VerifyDialogView(pluginContext);
        dialog.setContent(dialogView);
        dialog.setCanceledOnTouchOutside(info.cancelOnTouchOutside);
        dialog.setCancelable(info.cancelable);

        dialogView.setTitle(info.titleRes);
        dialogView.setContent(info.contentRes);
        dialogView.setEdTopHint(info.edTopHintContent);
        dialogView.setEdBottomHint(info.edBottomHintContent);
        // Prefills the inputs from info. Re-showing with an info already filled by an earlier
        // confirm therefore restores what the user had typed.
        dialogView.setEdTopContent(info.edTopContent);
        dialogView.setEdBottomContent(info.edBottomContent);

        // The clear icons only empty the view's field. info keeps its old text until the confirm
        // button copies the fields back.
        dialogView.setTopCloseImgListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.setEdTopContent("");
            }
        });

        dialogView.setBottomCloseImgListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.setEdBottomContent("");
            }
        });

        // Unlike showProtocolDialog, the initial checked state comes from info.isChecked, along
        // with the showProtocolHintLayout flag.
        dialogView.setProtocolState(info.showProtocolHintLayout, info.isChecked, info.protocolHint, new LinkTextView.OnLinkClickListener() {
            @Override
            public void onLinkClick(View v, String name) {
                info.onLinkClicked(v, name);
            }
        });
        dialogView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.onCloseBtnClick();
            }
        });
        // the confirm button starts active only when both fields are already filled
        boolean isActivated = !(TextUtils.isEmpty(info.edTopContent) || TextUtils.isEmpty(info.edBottomContent));
        // Example: edTopContent "Li" with edBottomContent "" makes isEmpty true for the bottom
        // field, so isActivated is false. The default pair of empty strings also gives false, and
        // only two non-empty values give true.
        dialogView.setConfirmButton(info.btnRes, isActivated, info.btnResDrawable, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the current text into info before calling onBtnClick, so the callback
                // reads the typed values from info and a later re-show prefills them.
                info.edTopContent = dialogView.getEdTopContent();
                info.edBottomContent = dialogView.getEdBottomContent();
                info.onBtnClick(info);
            }
        });
        // Same mirroring as in showProtocolDialog, so onBtnClick(info) sees the checkbox state as
        // of the click.
        dialogView.setProtocolCheckedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                info.isChecked = isChecked;
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Looks up the string through the Resources that ZeusTransformUtils returns for the plugin
     * package. Resources.getString throws NotFoundException for an id with no string, so a bad
     * mapped id fails here rather than yielding empty text.
     */
    public static String getStringByRes(Context context, int resId) {
        Context pluginContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        Resources res = ZeusTransformUtils.getResources(pluginContext, "jaldalix.plugin.cloudgame");
        String result = res.getString(resId);
        // A null or empty result is normalized to "", so callers never receive null from this
        // method.
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return "";
    }

}
