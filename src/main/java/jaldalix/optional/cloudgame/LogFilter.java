/*
 * The filter contract: attach receives an observer, and accept decides for each record.
 */
package jaldalix.optional.cloudgame;

public interface LogFilter {
    void attach(LogObserver sink);

    boolean accept(LogRecord logRecord);
}
