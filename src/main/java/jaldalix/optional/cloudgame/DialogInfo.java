/*
 * Holds the mutable settings and click callbacks for four dialog kinds: tips, two-button cancel,
 * real-name input and protocol agreement. Each kind is an abstract class nested in an otherwise
 * empty interface. Callers subclass one, implement its abstract callbacks, and pass it to a
 * DialogUtil show method. That method fills in text fields and wires the view's listeners to these
 * callbacks.
 */
package jaldalix.optional.cloudgame;

import android.text.Spannable;
import android.view.View;

public interface DialogInfo {
    abstract class BaseDialogInfo {
        public String unique;
        public long version = -1;

        /**
         * Both flags default to false, so a dialog built from these settings ignores back presses
         * and outside taps unless a subclass turns them on.
         */
        public boolean cancelable = false;
        public boolean cancelOnTouchOutside = false;

        public boolean widthFollowSystem = true;

        public Spannable contentSpannableRes;
        public String contentRes;

        public String titleRes;

        public int maxContentLines = -1;

        public void disMiss() {

        }
    }

    abstract class TipsDialogInfo extends BaseDialogInfo {
        public int tipsResId;

        public boolean showBack = false;

        public String btnRes;

        public abstract void onTipsBtnClick();

        public void onTipsBackClick() {

        }
    }

    abstract class CancelDialogInfo extends BaseDialogInfo {
        public String rightBtnRes;
        public String leftBtnRes;

        public abstract void onRightBtnClick();

        public abstract void onLeftBtnClick();
    }

    abstract class RealNameDialogInfo extends BaseDialogInfo {
        /**
         * These start as empty strings, not null. DialogUtil reads them to prefill the two inputs
         * and to decide whether the confirm button starts active, then writes the typed text back
         * into them on confirm.
         */
        public String edTopContent = "";
        public String edBottomContent = "";

        public String edTopHintContent;
        public String edBottomHintContent;

        public String protocolHint;

        public int btnResDrawable;
        public String btnRes;

        public boolean showProtocolHintLayout = false;

        /**
         * DialogUtil updates this on every checkbox change, so callbacks can read the current
         * agreement state from the info object.
         */
        public boolean isChecked = false;

        public abstract void onCloseBtnClick();

        public void onLinkClicked(View v, String name) {

        }

        public abstract void onBtnClick(RealNameDialogInfo info);
    }

    abstract class ProtocolDialogInfo extends BaseDialogInfo {
        public String protocolHint;
        public String leftBtnRes;
        public String rightBtnRes;

        public boolean isChecked = false;

        public abstract void onRightBtnClick(ProtocolDialogInfo info);

        public abstract void onLeftBtnClick(ProtocolDialogInfo info);

        public abstract void onLinkClicked(View v, String name);
    }
}
