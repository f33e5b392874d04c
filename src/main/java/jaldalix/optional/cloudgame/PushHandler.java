/*
 * Lazily created singleton that owns a background HandlerThread named PushThreadHandler and a
 * WeakHandler on its Looper. Posted Runnables therefore run one at a time on that single thread.
 */
package jaldalix.optional.cloudgame;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class PushHandler implements WeakHandler.IHandler {

    private static PushHandler instance;
    private final HandlerThread handlerThread = new HandlerThread("PushThreadHandler");
    private final Looper mLooper;
    private final WeakHandler mHandler;

    public static PushHandler getInstance() {
        if (instance == null) {
            synchronized (PushHandler.class) {
                if (instance == null) instance = new PushHandler();
            }
        }
        return instance;
    }

    private PushHandler() {
        // The thread must be started before getLooper, which waits until the thread's Looper is
        // ready.
        handlerThread.start();
        mLooper = handlerThread.getLooper();
        mHandler = new WeakHandler(mLooper, this);
    }

    public Looper getLooper() {
        return mLooper;
    }

    public WeakHandler getHandler() {
        return mHandler;
    }

    public void post(Runnable r) {
        r = (Runnable) ZeusTransformUtils.wrapperContextForParams(r, Runnable.class, "jaldalix.plugin.cloudgame");
        postDelayed(r, 0L);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        r = (Runnable) ZeusTransformUtils.wrapperContextForParams(r, Runnable.class, "jaldalix.plugin.cloudgame");
        // A delay of zero or less becomes a plain post, so postDelayed(r, -5) behaves like
        // post(r).
        if (delayMillis <= 0) mHandler.post(r);
        else mHandler.postDelayed(r, delayMillis);
    }

    @Override
    public void handleMsg(Message msg) {
    }
}
