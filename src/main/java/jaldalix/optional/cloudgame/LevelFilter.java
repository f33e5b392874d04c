/*
 * A log filter that passes records whose level is at or above a threshold; changing the threshold
 * asks the attached observer to flush.
 */
package jaldalix.optional.cloudgame;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public class LevelFilter implements LogFilter {
    private int level;
    private LogObserver sink;

    public LevelFilter(int level) {
        this.level = level;
    }

    @Override
    public boolean accept(LogRecord record) {
        return record.level >= level;
    }

    public void setLevel(int level) {
        // Only an actual change of level triggers a flush; setting the same level again does
        // nothing.
        if (level != this.level) {
            this.level = level;
            LogObserver sink2 = sink;
            if (sink2 != null) {
                sink2.flush();
            }
        }
    }

    @Override
    public void attach(LogObserver sink) {
        this.sink = (LogObserver) ZeusTransformUtils.wrapperContextForParams(sink, LogObserver.class, "jaldalix.plugin.cloudgame");
    }
}
