/*
 * Pairs a ChannelMessage with the callback that should hear its send result; the message goes to
 * the superclass constructor and is also kept for getMessage.
 */
package jaldalix.optional.cloudgame;

import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * Wraps a message together with its send result callback
 */
public final class CallbackMessage extends ChannelMessage {

    private final ChannelMessage message;
    private final SendResultCallback callback;

    CallbackMessage(ChannelMessage message, SendResultCallback callback) {
        super(message);
        // The stored callback is whatever ZeusTransformUtils returns for the argument, so
        // getCallback hands back that result.
        SendResultCallback wrapper = (SendResultCallback) ZeusTransformUtils.wrapperContextForParams(callback, SendResultCallback.class, "jaldalix.plugin.cloudgame");

        this.message = message;
        this.callback = wrapper;
    }

    ChannelMessage getMessage() {
        return message;
    }

    public SendResultCallback getCallback() {
        return callback;
    }
}
