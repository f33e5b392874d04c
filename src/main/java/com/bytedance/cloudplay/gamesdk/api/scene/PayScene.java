/*
 * Sends a game's pay orders and reports them back to one listener.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.PayOrder;

/**
 * 支付场景: sends pay orders and reports their results.
 */
public interface PayScene extends Scene<PayScene.SceneListener> {
    String SCENE_NAME = "PayScene";

    interface SceneListener extends Scene.Listener {
        /**
         * The send's outcome for the order's id.
         */
        void onSendPayOrderResult(Result result, String orderId);

        /**
         * The client's later payment notice for an order id.
         */
        void onClientPayResult(Result result, String orderId);
    }

    void sendPayOrder(PayOrder order);
}
