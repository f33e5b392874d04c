package jaldalix.optional.cloudgame;

/**
 * Receives its sink through attach and decides per record in accept whether the record passes.
 */
public interface Handler {
    void attach(Sink sink);

    boolean accept(LogRecord logRecord);
}
