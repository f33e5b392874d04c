/*
 * Holds one log entry and renders it as text. toString joins the formatted timestamp, a one-letter
 * level name, the tag, the content and, when a throwable is present, its stack frames. Level names
 * are looked up against LogBuffer's level constants.
 */
package jaldalix.optional.cloudgame;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogRecord {
    /**
     * One shared formatter is used for every record, so formatTimestamp is synchronized. The
     * pattern puts a newline between the date and the 24-hour time.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd\nHH:mm:ss", Locale.CHINA);
    /**
     * Epoch milliseconds; formatTimestamp takes the millisecond suffix from the remainder of this
     * value divided by 1000.
     */
    long timestamp;
    int level;
    String tag;
    String content;
    Throwable throwable;

    public LogRecord(long timestamp, int level, String tag, String content, Throwable throwable) {
        this.timestamp = timestamp;
        this.level = level;
        this.tag = tag;
        this.content = content;
        this.throwable = throwable;
    }

    public static synchronized String formatTimestamp(long timestamp) {
        // The %03d pads the remainder to three digits. A timestamp ending in 123 gives the suffix
        // .123, and one ending in 005 gives .005.
        return DATE_FORMAT.format(Long.valueOf(timestamp)) + String.format(".%03d", Long.valueOf(timestamp % 1000));
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    public String getContent() {
        return content;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(formatTimestamp(timestamp));
        sb.append(": [");
        sb.append(getLevelName());
        sb.append("] [");
        sb.append(getTag());
        sb.append("]: ");
        sb.append(getContent());
        // When a throwable is present it starts on a new line, and its frames are separated by a
        // comma and a newline.
        sb.append(throwable == null ? "" : "\n" + formatStackTrace(",\n"));
        return sb.toString();
    }

    public String formatStackTrace(String delimiter) {
        Throwable th = throwable;
        if (th == null) {
            // Returns the four-character text null, not a null reference.
            return "null";
        }
        StackTraceElement[] sta = th.getStackTrace();
        // iMax is the index of the last frame, so -1 means the trace is empty, which is returned
        // as [].
        int iMax = sta.length - 1;
        if (iMax == -1) {
            return "[]";
        }
        StringBuilder b = new StringBuilder();
        int i = 0;
        // Appends each frame and puts the delimiter only between frames; it returns right after
        // the last frame, so the text never ends with a delimiter.
        while (true) {
            b.append(String.valueOf(sta[i]));
            if (i == iMax) {
                return b.toString();
            }
            b.append(delimiter);
            i++;
        }
    }

    /**
     * Maps LogBuffer's levels 1 to D, 2 to I, 3 to W, and 4 and 5 to E. Every other value,
     * including unknown levels, prints as V.
     */
    public String getLevelName() {
        if (level == LogBuffer.levelDebug) {
            return "D";
        }
        if (level == LogBuffer.levelInfo) {
            return "I";
        }
        if (level != LogBuffer.levelWarn) {
            return level != LogBuffer.levelError && level != LogBuffer.levelFatal ? "V" : "E";
        }
        return "W";
    }
}
