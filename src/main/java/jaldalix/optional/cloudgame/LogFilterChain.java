package jaldalix.optional.cloudgame;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes attach and accept on to every filter it holds. Each added filter gets the current sink
 * at once.
 */
public class LogFilterChain implements LogFilter {
    private List<LogFilter> filters = new ArrayList<>();
    private LogObserver sink;

    @Override
    public boolean accept(LogRecord record) {
        return acceptAll(record);
    }

    @Override
    public void attach(LogObserver sink) {
        this.sink = (LogObserver) ZeusTransformUtils.wrapperContextForParams(sink, LogObserver.class, "jaldalix.plugin.cloudgame");
        for (LogFilter filter : filters) {
            ((LogFilter) ZeusTransformUtils.preCheckCast(filter, LogFilter.class, "jaldalix.plugin.cloudgame")).attach(this.sink);
        }
    }

    /**
     * Every filter runs even after one rejects, because &= does not short-circuit. An empty chain
     * accepts every record.
     */
    private boolean acceptAll(LogRecord record) {
        boolean accepted = true;
        for (LogFilter filter : filters) {
            accepted &= ((LogFilter) ZeusTransformUtils.preCheckCast(filter, LogFilter.class, "jaldalix.plugin.cloudgame")).accept(record);
        }
        return accepted;
    }

    public void addFilter(LogFilter filter) {
        filter = (LogFilter) ZeusTransformUtils.wrapperContextForParams(filter, LogFilter.class, "jaldalix.plugin.cloudgame");
        // Null and already-present filters are ignored, so no filter is held or attached twice.
        if (filter != null && !filters.contains(filter)) {
            filters.add(filter);
            filter.attach(sink);
        }
    }

    public void removeFilter(LogFilter filter) {
        filters.remove((LogFilter) ZeusTransformUtils.wrapperContextForParams(filter, LogFilter.class, "jaldalix.plugin.cloudgame"));
    }
}
