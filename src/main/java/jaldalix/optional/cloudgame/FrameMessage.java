/*
 * Mutable holder of one channel frame with no checks. A new frame has zero ids, service and
 * method, and null headers, encoding, type and payload until its setters run. Getters and setters
 * pass the list and the byte array by reference, so later changes made through either side show in
 * the frame.
 */
package jaldalix.optional.cloudgame;

import java.util.List;

/**
 * One frame of a websocket channel as the channel code sees it: ids, service and method, headers,
 * and a payload with its encoding and type. FrameConverter turns it into wire bytes and back.
 */
public class FrameMessage {

    private long logId;
    private long seqId;
    private int service;
    private int method;
    /**
     * Kept in the order given, and may hold the same key more than once; null until setHeaders.
     */
    private List<MessageHeader> headers;
    private String payloadEncoding;
    private String payloadType;
    /**
     * The same array the caller passed in, not a copy.
     */
    private byte[] payload;

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public long getSeqId() {
        return seqId;
    }

    public void setSeqId(long seqId) {
        this.seqId = seqId;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public List<MessageHeader> getHeaders() {
        return headers;
    }

    public void setHeaders(List<MessageHeader> headers) {
        this.headers = headers;
    }

    public String getPayloadEncoding() {
        return payloadEncoding;
    }

    public void setPayloadEncoding(String payloadEncoding) {
        this.payloadEncoding = payloadEncoding;
    }

    public String getPayloadType() {
        return payloadType;
    }

    public void setPayloadType(String payloadType) {
        this.payloadType = payloadType;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * The array is stored as is; changing it afterwards changes this frame's payload.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /** One key/value header of a frame. */
    public static class MessageHeader {
        /**
         * Key and value are null until set, and nothing here rejects null.
         */
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
