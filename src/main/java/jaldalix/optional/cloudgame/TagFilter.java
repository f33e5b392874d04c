/*
 * Log filter that accepts records whose tag is in a list, or every record when the list is empty.
 * addTags and removeTags edit the list and then call flush on the observer given to attach, if
 * any.
 */
package jaldalix.optional.cloudgame;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagFilter implements LogFilter {
    private LogObserver flusher;

    /**
     * Public and mutable; editing it directly skips the flush that addTags and removeTags trigger.
     */
    public List<String> tags;

    public TagFilter(String... tagNames) {
        tags = new ArrayList(Arrays.asList(tagNames));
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

    public void addTags(String... tagNames) {
        tags.addAll(Arrays.asList(tagNames));
        if (flusher != null) {
            flusher.flush();
        }
    }

    public void removeTags(String... tagNames) {
        tags.removeAll(Arrays.asList(tagNames));
        if (flusher != null) {
            flusher.flush();
        }
    }
}
