/*
 * Converts between protobuf bytes of the Wire-generated Frame message and FrameMessage objects.
 * decode parses the bytes, uses Frame defaults or empty values for absent fields, and copies the
 * ids, service, method, headers, payload encoding, payload type and payload bytes into a new
 * FrameMessage. encode goes the other way, through Frame's builder and Frame.ADAPTER. The class
 * holds no state, so one instance serves both directions.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.model.Frame;
import com.squareup.wire.Wire;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jaldalix.optional.cloudgame.FrameMessage.MessageHeader;
import osdk.okio.ByteString;

public class FrameConverter implements FrameCodec {
    /**
     * Package-private, so instances are created only within this package.
     */
    FrameConverter() {
    }

    @Override
    public FrameMessage decode(byte[] data) {
        Frame frame = (Frame) ZeusTransformUtils.preCheckCast(Frame.ADAPTER.decode(data), Frame.class, "jaldalix.plugin.cloudgame");
        // Wire.get returns the field, or the given default when the field is absent. A frame
        // without a seqid therefore yields Frame.DEFAULT_SEQID instead of a null unboxing failure.
        long seqId = (Long) ZeusTransformUtils.preCheckCast(Wire.get(frame.seqid, Frame.DEFAULT_SEQID), Long.class, "jaldalix.plugin.cloudgame");
        long logId = (Long) ZeusTransformUtils.preCheckCast(Wire.get(frame.logid, Frame.DEFAULT_LOGID), Long.class, "jaldalix.plugin.cloudgame");
        int service = (Integer) ZeusTransformUtils.preCheckCast(Wire.get(frame.service, Frame.DEFAULT_SERVICE), Integer.class, "jaldalix.plugin.cloudgame");
        int method = (Integer) ZeusTransformUtils.preCheckCast(Wire.get(frame.method, Frame.DEFAULT_METHOD), Integer.class, "jaldalix.plugin.cloudgame");
        // Absent headers become an empty list, so the result gets an empty header list rather than
        // none.
        List<Frame.ac> headerList = (List) ZeusTransformUtils.preCheckCast(Wire.get(frame.headers, Collections.emptyList()), List.class, "jaldalix.plugin.cloudgame");
        String payloadEncoding = (String) ZeusTransformUtils.preCheckCast(Wire.get(frame.payload_encoding, ""), String.class, "jaldalix.plugin.cloudgame");
        String payloadType = (String) ZeusTransformUtils.preCheckCast(Wire.get(frame.payload_type, ""), String.class, "jaldalix.plugin.cloudgame");
        // The payload ByteString is copied into a plain byte array for FrameMessage.
        byte[] payloadData = ((ByteString) ZeusTransformUtils.preCheckCast(Wire.get(frame.payload, Frame.DEFAULT_PAYLOAD), ByteString.class, "jaldalix.plugin.cloudgame")).toByteArray();
        FrameMessage frameMessage = new FrameMessage();
        frameMessage.setLogId(logId);
        frameMessage.setSeqId(seqId);
        frameMessage.setService(service);
        frameMessage.setMethod(method);
        if (headerList != null) {
            List<MessageHeader> messageHeaderList = new ArrayList();

            // Each header is mapped to a MessageHeader; a missing key or value becomes an empty
            // string.
            for (Object item : headerList) {
                Frame.ac header = (Frame.ac) ZeusTransformUtils.preCheckCast(item, Frame.ac.class, "jaldalix.plugin.cloudgame");
                MessageHeader messageHeader = new MessageHeader();
                messageHeader.setKey((String) ZeusTransformUtils.preCheckCast(Wire.get(header.key, ""), String.class, "jaldalix.plugin.cloudgame"));
                messageHeader.setValue((String) ZeusTransformUtils.preCheckCast(Wire.get(header.value, ""), String.class, "jaldalix.plugin.cloudgame"));
                messageHeaderList.add(messageHeader);
            }

            frameMessage.setHeaders(messageHeaderList);
        }

        frameMessage.setPayloadEncoding(payloadEncoding);
        frameMessage.setPayloadType(payloadType);
        frameMessage.setPayload(payloadData);
        return frameMessage;
    }

    @Override
    public byte[] encode(FrameMessage frame) {
        // A null message gives null rather than an encoded empty frame.
        if (frame == null) {
            return null;
        } else {
            ByteString payload;
            // A null payload is sent as an empty ByteString.
            if (frame.getPayload() != null) {
                payload = ByteString.of(frame.getPayload());
            } else {
                payload = ByteString.EMPTY;
            }

            // Every scalar field of the message goes into the builder chain: method, log id, seq
            // id, payload encoding, payload type, payload and service.
            Frame.ab frameBuilder = (new Frame.ab()).c(frame.getMethod()).b(Long.valueOf(frame.getLogId())).a(frame.getSeqId()).bz(frame.getPayloadEncoding()).bA(frame.getPayloadType()).d(payload).b(Integer.valueOf(frame.getService()));
            List<MessageHeader> msgHeaderList = frame.getHeaders();
            List<Frame.ac> headerList = new ArrayList();

            // Headers are copied in list order, and a null header list is treated like an empty
            // one.
            if (msgHeaderList != null) {
                for (Object item : msgHeaderList) {
                    MessageHeader header = (MessageHeader) ZeusTransformUtils.preCheckCast(item, MessageHeader.class, "jaldalix.plugin.cloudgame");
                    headerList.add((new Frame.ac.ab()).bB(header.getKey()).bC(header.getValue()).gJ());
                }
            }

            // The builder gets the header list only when it has entries, so a message with zero
            // headers encodes with none.
            if (!headerList.isEmpty()) {
                frameBuilder.p(headerList);
            }

            Frame msgFrame = frameBuilder.gH();
            return Frame.ADAPTER.encode(msgFrame);
        }
    }
}
