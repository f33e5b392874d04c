/*
 * Base for presenters bound to one ConnectionChannel subtype: the constructor stores the wrapped
 * channel, and each subclass defines start, which receives an action listener and a Handler.
 */
package jaldalix.optional.cloudgame;

import android.os.Handler;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public abstract class AbstractChannelPresenter<T extends ConnectionChannel> implements ChannelListener {

    protected T channel;

    public AbstractChannelPresenter(T receivedChannel) {
        this.channel = (T) ZeusTransformUtils.wrapperContextForParams(receivedChannel, ConnectionChannel.class, "jaldalix.plugin.cloudgame");
    }

    public abstract void start(ChannelActionListener listener, Handler handler);
}
