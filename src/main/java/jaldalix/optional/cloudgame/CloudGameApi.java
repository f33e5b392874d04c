package jaldalix.optional.cloudgame;

import android.content.Context;

import jaldalix.optional.cloudgame.CloudGameConstants.MessageTarget;

/**
 * Public surface of cloud-game messaging. init binds the service and destroy releases it.
 */
public interface CloudGameApi {
    void init(Context context, String str, String str2);

    int send(MessageTarget target, MessageInfo<? extends Message> message);

    void setCallback(CloudGameListener cloudGameListener);

    void destroy(Context context);

    String getStringValue(int i);

    int sendData(String str, byte[] bArr, int i, int i2);

    void closeChannel(String str);

    void registerChannel(String str, DataListener channelListener);
}
