/*
 * Stand-in for the vendor cloud-phone message SDK, the library of one kind of cloud device. This
 * machine is not such a device, so isRunningCloud() is false and the message runtime moves on to
 * the next one; nothing is ever delivered.
 */
package com.cloudplay.messagesdk;

import com.cloudplay.messagesdk.entity.MessageInfo;

import jaldalix.optional.cloudgame.MessageHandler;
import jaldalix.optional.cloudgame.ResultListener;

import java.util.UUID;

public class MessageSDK {

    private MessageSDK() {
    }

    public static MessageSDK getInstance(String packageName, String appId) {
        return new MessageSDK();
    }

    public boolean isRunningCloud() {
        return false;
    }

    public void setMessageHandler(MessageHandler handler) {
    }

    /** With no device service the message cannot go out: the callback hears that it failed. */
    public MessageInfo sendMessage(String payload, ResultListener callback) {
        MessageInfo info = new MessageInfo(UUID.randomUUID().toString(), payload);
        if (callback != null) {
            callback.onResult(false, info.getMid());
        }
        return info;
    }

    public void setDebug(boolean debug) {
    }

    public void disConnect() {
    }

    /** No launch configuration exists off the device. */
    public String getConfigInfo() {
        return null;
    }
}
