/*
 * Robolectric tests that show each dialog helper's dialogs on a live Activity, check the texts
 * those dialogs put into their views, and click their views to fire the matching callbacks. Every
 * callback appends a short tag to the shared calls list. The first test can therefore check the
 * order and number of all callbacks from many dialogs with one comparison at its end. The info
 * builders give each dialog a fresh listener object. Only the tips builder sets caller texts, so
 * the assertions show which presets keep those texts and which replace them with resource strings.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.impl.scene.RealNameVerifyScene;

import jaldalix.plugin.cloudgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {
    /**
     * setup() takes the activity through create, start and resume, so dialogs shown on it are
     * displayed and their views can be looked up.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * JUnit makes a new test-class instance for each test method, so this log starts empty in
     * every test.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * The view is cast to TextView, so only text-view ids work here; an id the dialog lacks makes
     * findViewById return null and getText throw.
     */
    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Resolves the same resource the dialog uses, so the assertions do not hard-code the displayed
     * strings.
     */
    private String str(int id) {
        return activity.getString(id);
    }

    /**
     * The title and content are plain strings, not resources. Remind-exit keeps the title and
     * remind-know keeps the content, while the other presets show resource text instead.
     */
    private DialogInfo.TipsDialogInfo tipsInfo() {
        DialogInfo.TipsDialogInfo info = new DialogInfo.TipsDialogInfo() {
            @Override
            public void onTipsBtnClick() {
                calls.add("button");
            }

            @Override
            public void onTipsBackClick() {
                calls.add("back");
            }
        };
        info.titleRes = "Title";
        info.contentRes = "Content";
        return info;
    }

    /**
     * No texts are set here, so every title and button label asserted for cancel dialogs comes
     * from the preset itself.
     */
    private DialogInfo.CancelDialogInfo cancelInfo() {
        return new DialogInfo.CancelDialogInfo() {
            @Override
            public void onRightBtnClick() {
                calls.add("right");
            }

            @Override
            public void onLeftBtnClick() {
                calls.add("left");
            }
        };
    }

    @Test
    public void eachPresetShowsItsStringsAndItsButtonsAnswer() {
        // Clicking the button adds the first "button" tag to the log.
        Dialog d = DialogUtil.showVerifyCompleteDialog(activity, tipsInfo());
        assertTrue(d.isShowing());
        assertEquals(str(R.string.verify_complete), text(d, R.id.dg_tip_title));
        assertEquals(str(R.string.i_know), text(d, R.id.dg_tip_btn));
        d.findViewById(R.id.dg_tip_btn).performClick();

        // Clicking the back image, not the button, logs "back" second.
        d = DialogUtil.showExitWarningDialog(activity, tipsInfo());
        assertEquals(str(R.string.verify_fail), text(d, R.id.dg_tip_title));
        assertEquals(str(R.string.delete_guardian_info), text(d, R.id.dg_tip_des));
        assertEquals(str(R.string.exit_game), text(d, R.id.dg_tip_btn));
        d.findViewById(R.id.dg_tip_img_back).performClick();

        // Here the back image is GONE and nothing is clicked, so this dialog adds nothing to the
        // log.
        d = DialogUtil.showRemindExitDialog(activity, tipsInfo());
        assertEquals("Title", text(d, R.id.dg_tip_title));
        assertEquals(str(R.string.exit_game), text(d, R.id.dg_tip_btn));
        assertEquals(View.GONE, d.findViewById(R.id.dg_tip_img_back).getVisibility());

        d = DialogUtil.showRemindKnowDialog(activity, tipsInfo());
        assertEquals("Content", text(d, R.id.dg_tip_des));
        assertEquals(str(R.string.i_know), text(d, R.id.dg_tip_btn));
        // Adds the second "button" tag.
        d.findViewById(R.id.dg_tip_btn).performClick();

        d = DialogUtil.showGuardianCancelDialog(activity, cancelInfo());
        assertEquals(str(R.string.guardian_cancel_title), text(d, R.id.dg_confirm_title));
        assertEquals(str(R.string.exit_game), text(d, R.id.dg_confirm_left_btn));
        assertEquals(str(R.string.back_guardian), text(d, R.id.dg_confirm_right_btn));
        // The right button logs "right"; on the verify-cancel dialog below, the left button logs
        // "left".
        d.findViewById(R.id.dg_confirm_right_btn).performClick();

        d = DialogUtil.showVerifyCancelDialog(activity, cancelInfo());
        assertEquals(str(R.string.verify_cancel_content), text(d, R.id.dg_confirm_content));
        assertEquals(str(R.string.back_verify), text(d, R.id.dg_confirm_right_btn));
        d.findViewById(R.id.dg_confirm_left_btn).performClick();

        // The right-button callback receives the info object, so it can read isChecked at the
        // moment the agree text is clicked.
        DialogInfo.ProtocolDialogInfo protocol = new DialogInfo.ProtocolDialogInfo() {
            @Override
            public void onRightBtnClick(DialogInfo.ProtocolDialogInfo info) {
                calls.add("agree " + info.isChecked);
            }

            @Override
            public void onLeftBtnClick(DialogInfo.ProtocolDialogInfo info) {
                calls.add("disagree");
            }

            @Override
            public void onLinkClicked(View v, String name) {
                calls.add("link " + name);
            }
        };
        d = DialogUtil.showChildProtocolDialog(activity, protocol);
        assertEquals(str(R.string.guardian_confirm_title), text(d, R.id.dg_agree_title));
        assertEquals(str(R.string.agree), text(d, R.id.dg_agree_tv));
        TextView hint = d.findViewById(R.id.dg_agree_hint);
        // The hint is a Spanned string whose ClickableSpans act as links; the test expects the
        // first one to report the child protocol name to onLinkClicked.
        ClickableSpan[] links = ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class);
        links[0].onClick(hint);
        // The checkbox is clicked before the agree text, so the state read there is "true"; in the
        // reverse order the log would hold whatever the box held before.
        d.findViewById(R.id.dg_agree_cb).performClick();
        d.findViewById(R.id.dg_agree_tv).performClick();

        // The guardian dialog reuses the verify layout with the guardian title and hides layout5,
        // which the real-name dialog shows. Its close image logs "close".
        ContentDialog<VerifyDialogView> guardian = DialogUtil.showGuardianDialog(activity, realNameInfo());
        assertEquals(str(R.string.guardian_title), text(guardian, R.id.dg_verify_title));
        assertEquals(View.GONE, guardian.findViewById(R.id.dg_verify_layout5).getVisibility());
        guardian.findViewById(R.id.dg_verify_img_close).performClick();

        // Dialogs that were not clicked add nothing, so eight clicks give exactly these eight tags
        // in click order.
        assertEquals(List.of("button", "back", "button", "right", "left",
                "link " + RealNameVerifyScene.CHILD_PROTOCOL, "agree true", "close"), calls);
    }

    /**
     * The confirm callback joins the top and bottom field contents with "/", which shows which
     * value went into which field.
     */
    private DialogInfo.RealNameDialogInfo realNameInfo() {
        return new DialogInfo.RealNameDialogInfo() {
            @Override
            public void onCloseBtnClick() {
                calls.add("close");
            }

            @Override
            public void onBtnClick(DialogInfo.RealNameDialogInfo info) {
                calls.add(info.edTopContent + "/" + info.edBottomContent);
            }
        };
    }

    @Test
    public void realNameConfirmNeedsNameAndIdAndHandsThemOn() {
        // The confirm view (layout4) starts disabled; the next steps show that it stays disabled
        // with only the bottom field filled and enables once both are filled.
        ContentDialog<VerifyDialogView> d = DialogUtil.showRealNameDialog(activity, realNameInfo());
        assertEquals(str(R.string.verify_title), text(d, R.id.dg_verify_title));
        assertEquals(View.VISIBLE, d.findViewById(R.id.dg_verify_layout5).getVisibility());
        assertTrue(text(d, R.id.dg_verify_hint).contains(RealNameVerifyScene.USER_PROTOCOL));
        View confirm = d.findViewById(R.id.dg_verify_layout4);
        assertFalse(confirm.isEnabled());

        d.content.setEdBottomContent("110101199001011234");
        assertFalse(confirm.isEnabled());
        d.content.setEdTopContent("Zhang San");
        assertTrue(confirm.isEnabled());
        // The click passes both field values on, giving one entry: the name, a slash, then the
        // number typed into the bottom field.
        confirm.performClick();
        assertEquals(List.of("Zhang San/110101199001011234"), calls);
    }

    @Test
    public void simpleDialogShowsItsTextsAndRunsTheButtonAction() {
        // Texts and the button are set before show(). No left button is set, so the left view
        // stays GONE.
        CloudGameSimpleDialog d = new CloudGameSimpleDialog(activity);
        d.setTitleText("Update");
        d.setDesc("A new version is ready");
        // The action is a Kotlin function returning Unit, so the Java lambda has to return
        // Unit.INSTANCE.
        d.setRightButton("OK", () -> {
            calls.add("ok");
            return kotlin.Unit.INSTANCE;
        });
        d.show();
        assertEquals("Update", text(d, R.id.tv_title));
        assertEquals("A new version is ready", text(d, R.id.tv_desc));
        assertEquals(View.GONE, d.findViewById(R.id.tv_left_btn).getVisibility());
        d.findViewById(R.id.tv_right_btn).performClick();
        assertEquals(List.of("ok"), calls);
    }
}
