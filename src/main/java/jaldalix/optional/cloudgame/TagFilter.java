package jaldalix.optional.cloudgame;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Accepts records whose tag is in the list. An empty list accepts every record.
 */
public class TagFilter implements Handler {
    private LogObserver flusher;

    public List<String> tags;

    public TagFilter(String... strArr) {
        tags = new ArrayList(Arrays.asList(strArr));
    }

    @Override
    public boolean accept(LogRecord record) {
        return tags.isEmpty() || tags.contains(record.getTag());
    }

    @Override
    public void attach(LogObserver observer) {
        observer = (LogObserver) ZeusTransformUtils.wrapperContextForParams(observer, LogObserver.class, "jaldalix.plugin.cloudgame");

        flusher = observer;
    }

    /**
     * After a change, the attached observer, if any, is asked to flush.
     */
    public void addTags(String... strArr) {
        tags.addAll(Arrays.asList(strArr));
        if (flusher != null) {
            flusher.flush();
        }
    }

    public void removeTags(String... strArr) {
        tags.removeAll(Arrays.asList(strArr));
        if (flusher != null) {
            flusher.flush();
        }
    }
}
