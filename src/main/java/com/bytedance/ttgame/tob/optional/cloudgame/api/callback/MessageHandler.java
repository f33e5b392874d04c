package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

/**
 * Receives the custom messages that the launcher sends to the game.
 */
public interface MessageHandler {

    void onMessage(GameCustomMessage message);
}
