/*
 * Declares the calls a game makes on the shared SDK instance: start-up for cloud and local runs,
 * environment and version queries, messages to the client, asynchronous queries answered through
 * Scene.CallBack, scene lookup by interface class, and shutdown.
 */
package com.bytedance.cloudplay.gamesdk.api;

import android.content.Context;

import com.bytedance.cloudplay.gamesdk.api.base.CloudGameConfig;
import com.bytedance.cloudplay.gamesdk.api.base.InitCallBack;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.RoomInfo;
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.api.scene.Scene;

import org.json.JSONObject;

/**
 * What a game calls on the SDK, through {@link ByteCloudGameSdk#inst()}.
 */
public interface ByteCloudGameSdkApi {

    /**
     * In the example it is called twice on the same instance, once before and once after the cloud
     * pieces exist; the outcome arrives through the callback.
     */
    void init(Context appContext, String appId, String identifyId, InitCallBack callBack);

    void initEnv(Context appContext, String identifyId, InitCallBack callBack);

    void initCloudScene(String appId, InitCallBack callBack);

    void initLocalScene(String appId, InitCallBack callBack);

    boolean isRunningCloud();

    void sendToClient(String message);

    Context getAppContext();

    SdkConfig getSdkConfig();

    void getGameExtra(Scene.CallBack<JSONObject> callBack);

    void getRoomInfo(Scene.CallBack<RoomInfo> callBack);

    /**
     * In the example the result comes only after the client's cloud_info_transmit_result for exit
     * arrives.
     */
    void exitCloud(Scene.CallBack<Result> callBack);

    <T extends Scene<?>> T getScene(Class<? extends T> clazz);

    void destroy();

    void setGameConfig(CloudGameConfig cloudGameConfig);

    String getBuildVersion();

    int getSdkVersionCode();

    String getSdkVersionName();

    /**
     * Deprecated report calls, kept alongside the rest of the interface.
     */
    @Deprecated
    void reportLoginResult(Result result);

    @Deprecated
    void reportLoginResult(Result result, String message);

    @Deprecated
    void reportOrderRequest(String orderId, Result result);

    @Deprecated
    void reportOrderRequest(String orderId, Result result, String message);
}
