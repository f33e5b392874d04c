/*
 * Sends byte packets to another process through a MemoryFile laid out as a 4-byte length header
 * followed by the payload. Callers queue copies with enqueue, and SenderThread writes them one at
 * a time, waiting for the reader's unlock before writing the next, since each frame overwrites the
 * last. writeDone is shared by both sides and is true while a written frame waits to be read.
 * After close the thread keeps writing while packets remain, then writes an END_MARKER header,
 * waits for it to be read and releases the memory.
 */
package jaldalix.optional.cloudgame;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class StreamSender {
    public static final int END_MARKER = -1;
    /**
     * Capacity of the packet queue and the most packets the pool keeps, so enqueue blocks once two
     * packets are waiting.
     */
    private static final int BUFFER_SIZE = 2;
    public static final int HEADER_LENGTH = 4;
    static final boolean DEBUG = false;
    private SenderThread senderThread;
    private String fileName;
    private MemoryFile memoryFile;
    private ParcelFileDescriptor parcelFd;
    /**
     * mLock wakes the writer when the reader unlocks; writeLock wakes the reader when a frame or
     * the end marker is written, or when the memory is released.
     */
    private Object mLock = new Object();
    private Object writeLock = new Object();
    /**
     * 头部数据buffer
     */
    private ByteBuffer headerBuffer = ByteBuffer.allocate(HEADER_LENGTH);
    private BlockingQueue<StreamPacket> packetQueue = new ArrayBlockingQueue<>(BUFFER_SIZE);
    private AtomicBoolean writeDone = new AtomicBoolean();
    private ILockInterface syncCallback = new ILockInterface.Stub() {
        @Override
        public void lock() {
            // Returns at once if a frame is already written; otherwise waits once for a notify on
            // writeLock, sent after a write or by release().
            synchronized (writeLock) {
                if (writeDone.get()) {
                    return;
                }
                try {
                    writeLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void unlock() {
            // Clearing writeDone lets SenderThread, waiting on mLock, overwrite the frame just
            // read.
            synchronized (mLock) {
                writeDone.set(false);
                mLock.notify();
            }
        }
    };

    public StreamSender(int streamSize) {
        try {
            fileName = MiscUtils.generateUuid();
            // Room for the 4-byte header plus streamSize payload bytes, so a packet longer than
            // streamSize does not fit.
            memoryFile = new MemoryFile(fileName, HEADER_LENGTH + streamSize);
            parcelFd = MiscUtils.dupFileDescriptor(memoryFile);
            senderThread = new SenderThread();
            senderThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ILockInterface getSyncCallback() {
        return syncCallback;
    }

    public String getFileName() {
        return fileName;
    }

    public ParcelFileDescriptor getParcelFileDescriptor() {
        return parcelFd;
    }

    /**
     * Blocks while the queue is full. Returns length once the packet is queued, or 0 when
     * interrupted before that, with the interrupt status kept.
     */
    public int enqueue(byte[] value, int offset, int length) {
        StreamPacket packet = StreamPacket.obtain();
        // The bytes are copied, so the caller may reuse value afterwards; enqueue(buf, 10, 5)
        // queues buf[10] through buf[14] with size 5.
        packet.data = Arrays.copyOfRange(value, offset, offset + length);
        packet.offset = 0;
        packet.size = length;
        try {
            packetQueue.put(packet);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return 0;
        }
        return length;
    }

    public void close(boolean isUserClose) {
        // A user close frees the memory at once and wakes a reader blocked in lock; either way the
        // thread is then asked to stop.
        if (isUserClose) {
            release();
        }
        if (senderThread != null) {
            senderThread.close();
        }
    }

    private void release() {
        if (memoryFile != null) {
            memoryFile.close();
        }
        synchronized (writeLock) {
            writeLock.notify();
        }
    }


    public static class StreamPacket {
        private String from;
        private String to;

        private byte[] data;
        private int size;
        private int offset;

        private static LinkedList<StreamPacket> pool = new LinkedList<>();

        private StreamPacket() {
        }

        /**
         * Reuses a pooled packet if one is there, else makes one; recycle keeps at most
         * BUFFER_SIZE cleared packets.
         */
        static synchronized StreamPacket obtain() {
            if (pool.size() > 0) {
                return (StreamPacket) ZeusTransformUtils.preCheckCast(pool.poll(), StreamPacket.class, "jaldalix.plugin.cloudgame");
            } else {
                return new StreamPacket();
            }
        }

        static StreamPacket create(String from, String to) {
            StreamPacket packet = obtain();
            packet.from = from;
            packet.to = to;
            return packet;
        }

        static synchronized void recycle(StreamPacket packet) {
            packet.data = null;
            packet.size = 0;
            packet.offset = 0;
            if (pool.size() < BUFFER_SIZE) {
                pool.offer(packet);
            }
        }

    }

    public class SenderThread extends Thread {

        private AtomicBoolean stopRequested = new AtomicBoolean();

        public SenderThread() {
            super("StreamSender_" + fileName);
        }


        @Override
        public void run() {
            // Keeps going until stop is requested and the queue is empty, so packets queued before
            // close are still written.
            while (!stopRequested.get() || packetQueue.size() > 0) {
                try {
                    synchronized (mLock) {
                        // Waits if the last frame is still unread; unlock clears writeDone and
                        // notifies mLock.
                        if (writeDone.get()) {
                            try {
                                mLock.wait();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // A timed wait, so that a close() on an idle stream is seen.
                    StreamPacket packet = (StreamPacket) ZeusTransformUtils.preCheckCast(packetQueue.poll(100, TimeUnit.MILLISECONDS), StreamPacket.class, "jaldalix.plugin.cloudgame");
                    if (packet == null) {
                        continue;
                    }
                    writeHeader(packet.size);
                    memoryFile.writeBytes(packet.data, packet.offset, HEADER_LENGTH, packet.size);
                    StreamPacket.recycle(packet);
                    // Set under writeLock, the lock lock() checks it under, so the reader cannot
                    // miss the notify between its check and its wait.
                    synchronized (writeLock) {
                        writeDone.set(true);
                        writeLock.notify();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Errors only request a stop; the loop still runs while packets remain.
                    close();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    close();
                }
            }
            // The end marker is written only after the last frame is unlocked, and release waits
            // until the marker itself has been unlocked.
            synchronized (mLock) {
                try {
                    while (writeDone.get()) {
                        mLock.wait();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                writeHeader(END_MARKER);
            } catch (IOException e) {
                e.printStackTrace();
            }
            synchronized (writeLock) {
                writeDone.set(true);
                writeLock.notify();
            }
            synchronized (mLock) {
                try {
                    while (writeDone.get()) {
                        mLock.wait();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            release();

        }

        /**
         * Rewinds the 4-byte buffer and writes the big-endian int at file offset 0; END_MARKER
         * (-1) becomes FF FF FF FF.
         */
        private void writeHeader(int value) throws IOException {
            ((Buffer) headerBuffer).clear();
            headerBuffer.putInt(value);
            memoryFile.writeBytes(headerBuffer.array(), 0, 0, HEADER_LENGTH);
        }

        public void close() {
            stopRequested.set(true);

        }
    }
}
