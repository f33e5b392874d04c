/*
 * Keeps one shared static WeakHandler that runs posted tasks on a background looper. initHandler
 * can install that handler on a caller's HandlerThread before the singleton exists. Otherwise the
 * private constructor takes the shared one from PushHandler, or starts its own thread if that throws.
 * post and postDelayed pass each Runnable through ZeusTransformUtils before queuing it on the
 * handler.
 */
package jaldalix.optional.cloudgame;

import android.os.HandlerThread;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class WsHandlerExecutor implements WeakHandler.IHandler {
    private static volatile WeakHandler mHandler;
    private static volatile WsHandlerExecutor instance;

    /**
     * Does nothing if a handler already exists, so it only matters when called before getInstance;
     * the handler's messages go to an empty handleMsg.
     */
    public static void initHandler(HandlerThread handlerThread) {
        synchronized (WsHandlerExecutor.class) {
            if (mHandler == null) {
                mHandler = new WeakHandler(handlerThread.getLooper(), new WeakHandler.IHandler() {
                    @Override
                    public void handleMsg(Message msg) {
                    }
                });
            }
        }

    }

    public static WsHandlerExecutor getInstance() {
        if (instance == null) {
            synchronized (WsHandlerExecutor.class) {
                if (instance == null) {
                    instance = new WsHandlerExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * Only assigns mHandler when neither initHandler nor an earlier construction has set it.
     */
    private WsHandlerExecutor() {
        if (mHandler == null) {
            try {
                mHandler = PushHandler.getInstance().getHandler();
            } catch (Throwable e) {
                // Fall back to a dedicated thread when the shared handler is unavailable
                HandlerThread handlerThread = new HandlerThread("WsHT");
                handlerThread.start();
                mHandler = new WeakHandler(handlerThread.getLooper(), this);
            }
        }
    }

    public WeakHandler getHandler() {
        return mHandler;
    }

    public void post(Runnable runnable) {
        postDelayed((Runnable) ZeusTransformUtils.wrapperContextForParams(runnable, Runnable.class, "jaldalix.plugin.cloudgame"), 0L);
    }

    public void postDelayed(Runnable runnable, long delay) {

        final Runnable wrapper = (Runnable) ZeusTransformUtils.wrapperContextForParams(runnable, Runnable.class, "jaldalix.plugin.cloudgame");

        // A delay of zero or less queues the task at once, which is the path post always takes.
        if (delay <= 0) {
            mHandler.post(wrapper);
        } else {
            mHandler.postDelayed(wrapper, delay);
        }
    }

    public void handleMsg(Message msg) {
    }
}
