/*
 * Dialog, generic over a DialogViewProvider, whose provided view becomes the dialog's content.
 * Each constructor passes its Context, and the cancel listener where one is given, through
 * ZeusTransformUtils.wrapperContextForParams before handing it to Dialog.
 */
package jaldalix.optional.cloudgame;

import android.app.Dialog;
import android.content.Context;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public class ContentDialog <T extends DialogViewProvider> extends Dialog {
    public T content;
    public ContentDialog(Context context) {
        super( (Context) ZeusTransformUtils.wrapperContextForParams(context,Context.class,"jaldalix.plugin.cloudgame"));
    }

    public ContentDialog(Context context, int themeResId) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context,Context.class,"jaldalix.plugin.cloudgame"), themeResId);
    }

    public ContentDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context,Context.class,"jaldalix.plugin.cloudgame"),
                cancelable, (OnCancelListener) ZeusTransformUtils.wrapperContextForParams(cancelListener,OnCancelListener.class,"jaldalix.plugin.cloudgame"));

    }

    /**
     * The wrapped content is stored in the public field and then asked for its view, so it must be
     * non-null; calling this again replaces the dialog's content view.
     */
    public void setContent(T content) {
        final T wrappedContent = (T) ZeusTransformUtils.wrapperContextForParams(content,DialogViewProvider.class,"jaldalix.plugin.cloudgame");
        this.content = wrappedContent;
        setContentView(this.content.getDialogView());
    }
}
