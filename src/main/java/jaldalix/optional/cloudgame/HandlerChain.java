package jaldalix.optional.cloudgame;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes attach and accept on to every handler it holds. Each added handler gets the current sink
 * at once.
 */
public class HandlerChain implements Handler {
    private List<Handler> handlers = new ArrayList<>();
    private LogObserver sink;

    @Override
    public boolean accept(LogRecord record) {
        return acceptAll(record);
    }

    @Override
    public void attach(LogObserver sink) {
        this.sink = (LogObserver) ZeusTransformUtils.wrapperContextForParams(sink, LogObserver.class, "jaldalix.plugin.cloudgame");
        for (Handler handler : handlers) {
            ((Handler) ZeusTransformUtils.preCheckCast(handler, Handler.class, "jaldalix.plugin.cloudgame")).attach(this.sink);
        }
    }

    /**
     * Every handler runs even after one rejects, because &= does not short-circuit. An empty chain
     * accepts every record.
     */
    private boolean acceptAll(LogRecord record) {
        boolean accepted = true;
        for (Handler handler : handlers) {
            accepted &= ((Handler) ZeusTransformUtils.preCheckCast(handler, Handler.class, "jaldalix.plugin.cloudgame")).accept(record);
        }
        return accepted;
    }

    public void addHandler(Handler handler) {
        handler = (Handler) ZeusTransformUtils.wrapperContextForParams(handler, Handler.class, "jaldalix.plugin.cloudgame");
        // Null and already-present handlers are ignored, so no handler is held or attached twice.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
            handler.attach(sink);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove((Handler) ZeusTransformUtils.wrapperContextForParams(handler, Handler.class, "jaldalix.plugin.cloudgame"));
    }
}
