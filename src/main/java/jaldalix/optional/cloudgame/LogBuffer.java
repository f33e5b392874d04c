/*
 * Keeps a size-capped list of log records in memory and tells registered observers about every
 * change. addRecord evicts the oldest record when the buffer is over its cap, appends the new one,
 * updates a map from each tag to its latest timestamp, and notifies observers; clear empties both
 * stores. The records queue is concurrent, while the tag map and observer list are plain
 * collections.
 */
package jaldalix.optional.cloudgame;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LogBuffer {
    public static final int levelDebug = 1;
    public static final int levelError = 4;
    public static final int levelFatal = 5;
    public static final int levelInfo = 2;
    public static final int levelWarn = 3;
    /**
     * Eviction runs only when the size exceeds 2000 before an add, so the queue settles at 2001
     * records: at 2001 one is removed, then one is added.
     */
    private static final int maxRecords = 2000;
    private List<LogObserver> listeners = new ArrayList();
    private Queue<LogRecord> records = new ConcurrentLinkedQueue();
    /**
     * Latest timestamp per tag, keyed by the tag or by "null"; its keys are what getTags returns.
     */
    private Map<String, Long> tagTimestamps = new HashMap();

    public void log(int level, String tag, String content) {
        addRecord(level, tag, content, null);
    }

    public void addRecord(int level, String tag, String content, Throwable throwable) {
        LogRecord record = new LogRecord(System.currentTimeMillis(), level, tag, content, throwable);
        // drop the oldest record once the buffer is full
        if (records.size() > maxRecords) {
            LogRecord oldest = (LogRecord) ZeusTransformUtils.preCheckCast(records.remove(), LogRecord.class, "jaldalix.plugin.cloudgame");

            if (oldest != null) {
                // The same key as below: a null tag is stored under "null".
                String key = String.valueOf(oldest.tag);
                Long latestTimestamp = (Long) ZeusTransformUtils.preCheckCast(tagTimestamps.get(key), Long.class, "jaldalix.plugin.cloudgame");

                // The tag entry is dropped only if the evicted record was the latest for its tag,
                // so tags that still have newer records stay listed.
                if (latestTimestamp != null && latestTimestamp.longValue() == oldest.timestamp) {
                    tagTimestamps.remove(key);
                }
                notifyRemoved(oldest);
            }
        }
        records.offer(record);
        tagTimestamps.put(record.tag != null ? record.tag : "null", Long.valueOf(record.timestamp));
        notifyAdded(record);
    }

    public void clear() {
        records.clear();
        tagTimestamps.clear();
        notifyCleared();
    }

    /**
     * A null filter returns every record; the result is a new list in insertion order.
     */
    public List<LogRecord> getRecords(LogFilter filter) {
        filter = (LogFilter) ZeusTransformUtils.wrapperContextForParams(filter, LogFilter.class,
                "jaldalix.plugin.cloudgame");

        List<LogRecord> arrayList = new ArrayList();
        for (Object next : records) {
            LogRecord record = (LogRecord) ZeusTransformUtils.preCheckCast(next, LogRecord.class, "jaldalix.plugin.cloudgame");

            if ((filter == null || filter.accept(record))) {
                arrayList.add(record);
            }
        }
        return arrayList;
    }

    /**
     * Returns the map's live key set, which changes as records come and go.
     */
    public Set<String> getTags() {
        return tagTimestamps.keySet();
    }

    private void notifyAdded(LogRecord record) {
        for (Object next : listeners) {
            ((LogObserver) ZeusTransformUtils.preCheckCast(next, LogObserver.class, "jaldalix.plugin.cloudgame")).onAdded(record);
        }
    }

    private void notifyRemoved(LogRecord record) {
        for (Object next : listeners) {
            ((LogObserver) ZeusTransformUtils.preCheckCast(next, LogObserver.class, "jaldalix.plugin.cloudgame")).onRemoved(record);
        }
    }

    private void notifyCleared() {
        for (Object next : listeners) {
            ((LogObserver) ZeusTransformUtils.preCheckCast(next, LogObserver.class, "jaldalix.plugin.cloudgame")).onClear();
        }
    }

    public void addListener(LogObserver observer) {
        observer = (LogObserver)ZeusTransformUtils
                .wrapperContextForParams(observer, LogObserver.class,"jaldalix.plugin.cloudgame");

        listeners.add(observer);
        // The observer gets the live queue, not a copy.
        observer.onAttach(records);
    }

    public void removeListener(LogObserver observer) {
        observer = (LogObserver) ZeusTransformUtils
                .wrapperContextForParams(observer,LogObserver.class,"jaldalix.plugin.cloudgame");

        // onDetach is called even if the observer was never added.
        listeners.remove(observer);
        observer.onDetach();
    }
}
