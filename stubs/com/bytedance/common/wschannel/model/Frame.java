/*
 * Stand-in for the websocket-channel library's Frame: one protobuf message on the channel (ids,
 * service and method, headers, and a typed payload), encoded for real with Wire's ProtoAdapter. The
 * short builder names are the ones FrameConverter calls; the field numbers are this stand-in's own.
 */
package com.bytedance.common.wschannel.model;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import osdk.okio.ByteString;

public final class Frame {

    public static final Long DEFAULT_SEQID = 0L;
    public static final Long DEFAULT_LOGID = 0L;
    public static final Integer DEFAULT_SERVICE = 0;
    public static final Integer DEFAULT_METHOD = 0;
    public static final ByteString DEFAULT_PAYLOAD = ByteString.EMPTY;

    public static final Adapter ADAPTER = new Adapter();

    public final Long seqid;
    public final Long logid;
    public final Integer service;
    public final Integer method;
    public final List<ac> headers;
    public final String payload_encoding;
    public final String payload_type;
    public final ByteString payload;

    private Frame(ab b) {
        seqid = b.seqid;
        logid = b.logid;
        service = b.service;
        method = b.method;
        headers = Collections.unmodifiableList(new ArrayList<>(b.headers));
        payload_encoding = b.payloadEncoding;
        payload_type = b.payloadType;
        payload = b.payload;
    }

    /** One header of a frame. */
    public static final class ac {
        public final String key;
        public final String value;

        ac(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /** Builder of a header: key, value, build. */
        public static final class ab {
            private String key;
            private String value;

            public ab bB(String key) {
                this.key = key;
                return this;
            }

            public ab bC(String value) {
                this.value = value;
                return this;
            }

            public ac gJ() {
                return new ac(key, value);
            }
        }
    }

    /** Builder of a frame. */
    public static final class ab {
        private Long seqid;
        private Long logid;
        private Integer service;
        private Integer method;
        private List<ac> headers = new ArrayList<>();
        private String payloadEncoding;
        private String payloadType;
        private ByteString payload;

        public ab a(Long seqid) {
            this.seqid = seqid;
            return this;
        }

        public ab b(Long logid) {
            this.logid = logid;
            return this;
        }

        public ab b(Integer service) {
            this.service = service;
            return this;
        }

        public ab c(Integer method) {
            this.method = method;
            return this;
        }

        public ab p(List<ac> headers) {
            this.headers = new ArrayList<>(headers);
            return this;
        }

        public ab bz(String payloadEncoding) {
            this.payloadEncoding = payloadEncoding;
            return this;
        }

        public ab bA(String payloadType) {
            this.payloadType = payloadType;
            return this;
        }

        public ab d(ByteString payload) {
            this.payload = payload;
            return this;
        }

        public Frame gH() {
            return new Frame(this);
        }
    }

    /** Encodes and decodes frames; a malformed frame throws IllegalArgumentException. */
    public static final class Adapter {
        private static final ProtoAdapter<ac> HEADER = new ProtoAdapter<ac>(FieldEncoding.LENGTH_DELIMITED, ac.class) {
            @Override
            public int encodedSize(ac h) {
                return STRING.encodedSizeWithTag(1, h.key) + STRING.encodedSizeWithTag(2, h.value);
            }

            @Override
            public void encode(ProtoWriter writer, ac h) throws IOException {
                STRING.encodeWithTag(writer, 1, h.key);
                STRING.encodeWithTag(writer, 2, h.value);
            }

            @Override
            public ac decode(ProtoReader reader) throws IOException {
                ac.ab b = new ac.ab();
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1; ) {
                    if (tag == 1) b.bB(STRING.decode(reader));
                    else if (tag == 2) b.bC(STRING.decode(reader));
                    else reader.skip();
                }
                reader.endMessage(token);
                return b.gJ();
            }
        };

        private static final ProtoAdapter<Frame> FRAME = new ProtoAdapter<Frame>(FieldEncoding.LENGTH_DELIMITED, Frame.class) {
            @Override
            public int encodedSize(Frame f) {
                return UINT64.encodedSizeWithTag(1, f.seqid) + UINT64.encodedSizeWithTag(2, f.logid)
                        + INT32.encodedSizeWithTag(3, f.service) + INT32.encodedSizeWithTag(4, f.method)
                        + HEADER.asRepeated().encodedSizeWithTag(5, f.headers)
                        + STRING.encodedSizeWithTag(6, f.payload_encoding) + STRING.encodedSizeWithTag(7, f.payload_type)
                        + BYTES.encodedSizeWithTag(8, toOkio(f.payload));
            }

            @Override
            public void encode(ProtoWriter writer, Frame f) throws IOException {
                UINT64.encodeWithTag(writer, 1, f.seqid);
                UINT64.encodeWithTag(writer, 2, f.logid);
                INT32.encodeWithTag(writer, 3, f.service);
                INT32.encodeWithTag(writer, 4, f.method);
                HEADER.asRepeated().encodeWithTag(writer, 5, f.headers);
                STRING.encodeWithTag(writer, 6, f.payload_encoding);
                STRING.encodeWithTag(writer, 7, f.payload_type);
                BYTES.encodeWithTag(writer, 8, toOkio(f.payload));
            }

            @Override
            public Frame decode(ProtoReader reader) throws IOException {
                ab b = new ab();
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1; ) {
                    switch (tag) {
                        case 1: b.a(UINT64.decode(reader)); break;
                        case 2: b.b(UINT64.decode(reader)); break;
                        case 3: b.b(INT32.decode(reader)); break;
                        case 4: b.c(INT32.decode(reader)); break;
                        case 5: b.headers.add(HEADER.decode(reader)); break;
                        case 6: b.bz(STRING.decode(reader)); break;
                        case 7: b.bA(STRING.decode(reader)); break;
                        case 8: b.d(ByteString.of(BYTES.decode(reader).toByteArray())); break;
                        default: reader.skip();
                    }
                }
                reader.endMessage(token);
                return b.gH();
            }
        };

        private static okio.ByteString toOkio(ByteString b) {
            return b == null ? null : okio.ByteString.of(b.toByteArray());
        }

        public byte[] encode(Frame frame) {
            return FRAME.encode(frame);
        }

        public Frame decode(byte[] data) {
            try {
                return FRAME.decode(data);
            } catch (IOException e) {
                throw new IllegalArgumentException("malformed frame", e);
            }
        }
    }
}
