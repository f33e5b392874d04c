/*
 * Observes a LogBuffer: gets its record queue on attach, each added or evicted record, clears and
 * detach, plus flush requests from filters.
 */
package jaldalix.optional.cloudgame;

import java.util.Queue;

public interface LogObserver {
    void flush();

    void onAdded(LogRecord record);

    void onAttach(Queue<LogRecord> queue);

    void onClear();

    void onDetach();

    void onRemoved(LogRecord record);
}
