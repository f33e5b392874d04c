package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

/**
 * A custom message between the game and the launcher: its type and its data (usually JSON).
 */
public class GameCustomMessage {

    private final String type;
    private final String data;

    public GameCustomMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "GameCustomMessage{type='" + type + "', data='" + data + "'}";
    }
}
