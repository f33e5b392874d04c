package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

import java.util.List;

import org.json.JSONException;

/**
 * 多人场景
 */
public interface MultiplayerScene extends Scene<MultiplayerScene.SceneListener> {
    String SCENE_NAME = "MultiplayerScene";

    /**
     * 场景监听器
     */
    interface SceneListener extends Scene.Listener {
        /**
         * 房间内成员发起进入
         * @param roomIndex 房间号
         * @param rtcUserId rtcUserId
         * @param type 进入类型
         */
        void onPlayerJoin(int roomIndex, String rtcUserId, Result type);

        /**
         * 房间内成员发起退出
         * @param roomIndex 房间号
         * @param rtcUserId rtcUserId
         * @param type 退出类型
         */
        void onPlayerExit(int roomIndex, String rtcUserId, Result type);

        /**
         * 房间内成员执行操作
         * @param roomIndex 房间号
         * @param opt 操作指令
         */
        @kotlin.Deprecated(message = "use  onPlayerOperate(int roomIndex, String rtcUserId, String opt) replace")
        default void onPlayerOperate(int roomIndex, String opt) {

        }

        /**
         * This abstract form replaces the deprecated two-argument one. That form's default body is
         * empty and does not forward here, so the handling belongs in this method.
         */
        void onPlayerOperate(int roomIndex, String rtcUserId, String opt);

        /**
         * 开始游戏
         * @param rtcUserIds rtcUserIds
         */
        void onGameStart(List<String> rtcUserIds);

        /**
         * 查询房间信息结果回调
         * @param roomIndex 房间号
         * @param type 查询结果
         * @param extInfo 额外信息
         */
        @kotlin.Deprecated(message = "use onQueryRoomInfoResult(int roomIndex, String rtcUserId, String queryId, Result result, String extra) replace")
        default void onQueryRoomInfoResult(int roomIndex, Result type, String extInfo) {

        }

        /**
         * Same pattern as above. The deprecated three-argument default is empty. This form adds
         * rtcUserId and a queryId next to the result, and the id returned by queryRoomInfo(int,
         * String) identifies each query.
         */
        void onQueryRoomInfoResult(int roomIndex, String rtcUserId, String queryId, Result type, String extInfo);

        /**
         * 收到自定义消息
         * @param roomIndex 房间号
         * @param message 消息
         */
        @kotlin.Deprecated(message = "use onReceiveCustomMessage(int roomIndex, String rtcUserId, String messageId, String message) replace")
        default void onReceiveCustomMessage(int roomIndex, String rtcUserId, String message) {

        }

        /**
         * This abstract form replaces the deprecated three-argument one and adds messageId. The
         * old default is empty and is not forwarded here.
         */
        void onReceiveCustomMessage(int roomIndex, String rtcUserId, String messageId, String message);

        /**
         * 发送自定义消息结果回调
         * @param type 发送结果
         */
        void onSendCustomMessageResult(Result type, String messageId);

        /**
         * 收到文本框内容事件
         */
        void onPlayerInput(InputEventResponse response);
    }
    /**
     * Plain holder with public fields and no checks. input and rtcUserId may be null, and
     * roomIndex stays 0 when unset.
     */
    class InputEventResponse {
        public String input;
        public int roomIndex;
        public String rtcUserId;
    }

    /**
     * Argument of sendFocusEvent. command is a raw int with no constants declared in this
     * interface. Both fields start as 0 and null.
     */
    class InputEventRequest {
        public int command;
        public String currentText;
    }

    /**
     * 场景初始化
     * @return 初始化成功/失败
     */
    boolean init();

    /**
     * 释放资源，断开连接
     */
    void release();

    /**
     * 发送房间信息查询请求,查询完毕回调{@link MultiplayerScene.SceneListener#onQueryRoomInfoResult}返回查询结果
     * @param roomIndex 房间号
     * @param rtcUserId rtcUserId
     * @return 查询信息唯一标识
     */
    String queryRoomInfo(int roomIndex, String rtcUserId);

    /**
     * 发送房间信息查询请求
     * @param roomIndex 房间号
     */
    @kotlin.Deprecated(message = "use queryRoomInfo(int roomIndex, String rtcUserId) replace")
    void queryRoomInfo(int roomIndex);

    /**
     * 尝试发送指令,执行成功回调{@link MultiplayerScene.SceneListener#onSendCustomMessageResult}
     * @param roomIndex 房间号
     * @param rtcUserId rtcUserId
     * @return 消息id
     */
    @kotlin.Deprecated(message = "use sendCustomMessage(int roomIndex, String rtcUserId, String message) replace")
    String sendCustomMessage(int roomIndex, String rtcUserId);

    /**
     * 尝试发送指令,执行成功回调{@link MultiplayerScene.SceneListener#onSendCustomMessageResult}
     * @param roomIndex 房间号
     * @param rtcUserId rtcUserId
     * @param message extra后附带的参数
     * @return 消息id
     */
    String sendCustomMessage(int roomIndex, String rtcUserId, String message);

    /**
     * 发送高频消息
     * @param roomIndex 房间号
     * @param rtcUserId rtcUserId
     * @param message extra后附带的参数
     */
    void sendFrequentMessage(int roomIndex, String rtcUserId, String message);

    /**
     * 告知云端操作者全局焦点变化
     */
    void sendFocusEvent(int roomIndex, String rtcUserId, InputEventRequest request);

    /**
     * 发送自定义sei消息
     * @param roomIndex 房间号
     * @param sei sei内容
     */
    void setSei(int roomIndex, String sei) throws JSONException;

    /**
     * 远端纹理
     * @param roomIndex 房间号
     * @param textureId opengl 纹理id
     */
    void updateTexture(int roomIndex, int textureId);

    /**
     * 设置是否接收音频
     * @param roomIndex 房间号
     * @param enable 是否允许接受音频
     */
    void setAudioEnabled(int roomIndex, boolean enable) throws JSONException;

    /**
     * 玩家退出多人房间
     */
    void sendPodQuit();

    /**
     * Per-call callback for the three-argument queryRoomInfo, separate from the listener-wide
     * onQueryRoomInfoResult. It carries no queryId, because each callback already belongs to its
     * own request.
     */
    interface QueryRoomInfoCallback {
        void onResult(int roomIndex, String rtcUserId, Result result, String extInfo);
    }
    /**
     * 发送房间信息查询请求,查询完毕回调callback返回查询结果
     * @param roomIndex 房间号
     * @param rtcUserId rtcUserId
     * @param callback 回调
     */
    void queryRoomInfo(int roomIndex, String rtcUserId, QueryRoomInfoCallback callback);


}
