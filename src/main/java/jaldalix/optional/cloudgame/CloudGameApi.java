/*
 * Operations a host uses for cloud messaging, implemented by CloudGameManager: start and stop with
 * a Context, send messages to a target, read values by index, and move raw bytes over named
 * channels.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import jaldalix.optional.cloudgame.CloudGameConstants.MessageTarget;

public interface CloudGameApi {
    void init(Context context, String accessKey, String appId);

    int send(MessageTarget target, MessageInfo<? extends Message> message);

    void setCallback(CloudGameListener cloudGameListener);

    void destroy(Context context);

    String getStringValue(int index);

    int sendData(String channel, byte[] data, int offset, int length);

    void closeChannel(String channel);

    void registerChannel(String channel, DataListener listener);
}
