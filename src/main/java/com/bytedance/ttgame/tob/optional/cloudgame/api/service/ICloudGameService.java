package com.bytedance.ttgame.tob.optional.cloudgame.api.service;

import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameLoginData;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo;

/**
 * The cloud-game plug-in's service, found through the host's ServiceManager.
 */
public interface ICloudGameService {

    /** The session token of the logged-in cloud-game account, or null before login. */
    String getAccessToken();

    boolean isLogin();

    /** The device information for ads attribution, as a JSON string. */
    void getDeviceInfo(CloudGameCallback<String> callback);

    /**
     * Logs the player in to the cloud-game account. With no cloud token in loginInfo (or no
     * loginInfo), the plug-in asks for one.
     */
    void login(CloudGameLoginInfo loginInfo, CloudGameCallback<CloudGameLoginData> callback);
}
