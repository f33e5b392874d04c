/*
 * Reads framed data from shared memory on its own thread and passes each frame to a DataListener.
 * Each pass takes the peer's lock, reads a 4-byte length at offset 0 and then that many bytes,
 * delivers them, and unlocks so the writer can put the next frame in the same place. An end
 * marker, a negative length or an error closes the reader, which ends the loop and tells the close
 * callback and the listener.
 */
package jaldalix.optional.cloudgame;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataStreamReader extends Thread {
    private final String streamName;
    private final ParcelFileDescriptor parcelFd;
    private final FileInputStream inputStream;
    private final int streamId;
    private StreamCloseCallback closeCallback;

    /**
     * With StreamSender's stub, lock waits for a written frame and unlock lets the writer go on.
     */
    private ILockInterface syncCallback;

    public interface StreamCloseCallback {
        void onStreamClosed(String name);
    }

    /**
     * Set by close(); run checks it once per pass, so a pass already under way finishes first.
     */
    private AtomicBoolean stopped = new AtomicBoolean();
    /**
     * 头部数据buffer
     */
    private byte[] headerBuffer = new byte[StreamSender.HEADER_LENGTH];
    private DataListener dataListener;


    public DataStreamReader(String streamName, int streamId, ParcelFileDescriptor parcelFd, ILockInterface syncCallback) {
        super("DataStream_" + streamName);
        syncCallback = (ILockInterface) ZeusTransformUtils.wrapperContextForParams(syncCallback, ILockInterface.class, "jaldalix.plugin.cloudgame");
        this.streamName = streamName;
        this.streamId = streamId;
        this.parcelFd = parcelFd;
        this.inputStream = new FileInputStream(parcelFd.getFileDescriptor());
        this.syncCallback = syncCallback;
    }

    public void setDataListener(DataListener dataListener) {
        dataListener = (DataListener) ZeusTransformUtils.wrapperContextForParams(dataListener, DataListener.class, "jaldalix.plugin.cloudgame");
        synchronized (this) {
            // Set under the same lock that guards every listener call, so a listener is never
            // swapped or cleared in the middle of a delivery.
            this.dataListener = dataListener;
        }
    }

    /**
     * 循环读取头部中的长度和随后的数据，并回调给监听者；读到结束标记时关闭
     */
    @Override
    public void run() {
        while (!stopped.get()) {
            try {
                syncCallback.lock();
                // Every frame starts at offset 0 of the shared file, so the read position is
                // rewound before each header.
                inputStream.getChannel().position(0);
                inputStream.read(headerBuffer, 0, StreamSender.HEADER_LENGTH);
                // Big-endian, matching StreamSender.writeHeader: bytes 00 00 01 2C give a length
                // of 300.
                int len = ByteBuffer.wrap(headerBuffer).getInt();
                if (len != StreamSender.END_MARKER) {
                    if (len < 0) {
                        throw new IOException("invalid stream length: " + len);
                    }
                    byte[] data = readData(len);
                    if (data != null) {
                        synchronized (DataStreamReader.this) {
                            if (dataListener != null) {
                                dataListener.onData(streamName, data);
                            }
                        }
                    }

                } else {
                    // On the end marker the reader closes, but unlock below still runs, so a
                    // sender waiting for it can release its memory.
                    close();
                }
                syncCallback.unlock();
            } catch (IOException e) {
                e.printStackTrace();
                synchronized (DataStreamReader.this) {
                    if (dataListener != null) {
                        dataListener.onFailed(6,
                                "remote exception close:" + e.getMessage());
                    }
                }
                close();
            } catch (RemoteException e) {
                e.printStackTrace();
                synchronized (DataStreamReader.this) {
                    if (dataListener != null) {
                        dataListener.onFailed(6,
                                "remote exception close:" + e.getMessage());
                    }
                }
                close();
            }
        }
    }

    /**
     * Reads exactly len bytes in chunks of at most 8192; for len 20000 full reads come as 8192,
     * 8192 and 3616. A len of 0 gives an empty array, and end of stream before len bytes gives
     * null, which run skips.
     */
    private byte[] readData(int len) throws IOException {
        int chunkSize = Math.min(len, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = len;
        while (remaining > 0) {
            int n = inputStream.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n == -1) {
                return null;
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * The listener gets onClose and is then cleared, so later data or failures are no longer
     * reported. The stream and its file descriptor are closed.
     */
    public void close() {
        stopped.set(true);
        if (closeCallback != null) {
            closeCallback.onStreamClosed(streamName);
        }
        synchronized (DataStreamReader.this) {
            if (dataListener != null) {
                dataListener.onClose();
            }
            dataListener = null;
        }
        try {
            inputStream.close();
            parcelFd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void setCloseCallback(StreamCloseCallback callback) {
        callback = (StreamCloseCallback) ZeusTransformUtils.wrapperContextForParams(callback, StreamCloseCallback.class, "jaldalix.plugin.cloudgame");
        closeCallback = callback;
    }

}
