/*
 * Stand-in for the vendor cloud-phone message SDK's message entity: an id and its text.
 */
package com.cloudplay.messagesdk.entity;

public class MessageInfo {

    private final String mid;
    private final String payload;

    public MessageInfo(String mid, String payload) {
        this.mid = mid;
        this.payload = payload;
    }

    public String getMid() {
        return mid;
    }

    public String getPayload() {
        return payload;
    }
}
