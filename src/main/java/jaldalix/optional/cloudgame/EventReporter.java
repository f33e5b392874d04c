/*
 * Collects analytics events in a queue and sends them on a thread pool. Sending starts only after
 * init has run and a device id is known. Events reported earlier wait in the queue. They go out on
 * the next flush, which is triggered by init, setDeviceId or reportEvent. Each send task first
 * adds common fields (game id, game name, device id) to the event's map, then tries the transport
 * up to three times. The static report methods build MonitorEvent records directly and never use
 * the queue.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 上报事件总入口
 * */

public class EventReporter {
    private static final String TAG = "abun";

    /**
     * Volatile so the double-checked check in getInstance never sees a partly built instance.
     */
    private static volatile EventReporter instance;

    private boolean hasInit = false;
    private final Queue<EventData> eventQueue;

    private final EventTransport eventTransport;
    private final ThreadPoolExecutor executor;

    private String gameId;
    private String gameName;
    private String deviceId;

    public EventReporter() {
        eventQueue = new ConcurrentLinkedQueue<>();
        eventTransport = new EventTransport();
        // The pool has 2 core threads and grows to 5. Extra threads end after 1 idle second, and
        // at most 10 tasks wait. With 5 busy threads and 10 waiting tasks, execute uses the
        // default abort policy and throws.
        executor = new ThreadPoolExecutor(2, 5,
                1L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(10));

        // A null device id blocks flushing until setDeviceId supplies one. Game id and name start
        // empty until init.
        deviceId = null;
        gameId = "";
        gameName = "";
    }

    /**
     * Double-checked locking. The lock is only taken while no instance exists, and the second
     * check stops two threads from both creating one.
     */
    public static EventReporter getInstance() {
        if (instance == null) {
            synchronized (EventReporter.class) {
                if (instance == null) {
                    instance = new EventReporter();
                }
            }
        }
        return instance;
    }

    public void init(int appId, String sdkVersion, String channel, String gameId, String gameName) {
        eventTransport.init(appId, sdkVersion, channel);
        this.gameId = gameId;
        this.gameName = gameName;
        hasInit = true;

        // Sends any events that were reported before init, provided a device id is already set.
        flushQueue();
    }

    public void setDebugMode(boolean debug) {
        eventTransport.setDebug(debug);
    }

    /**
     * Sets the device id sent with every event, then sends the events queued while it was unknown.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        // Passing null here keeps the queue blocked, because canFlush requires a non-null device
        // id.
        flushQueue();
    }

    public void reportEvent(String eventName, Map<String, Object> params) {
        Map<String, Object> wrappedParams = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "jaldalix.plugin.cloudgame");
        EventData eventData = new EventData(eventName, wrappedParams);
        eventQueue.add(eventData);
        flushQueue();
    }

    /**
     * Draining under the queue's lock hands tasks to the pool in queue order. The pool may still
     * finish them in any order.
     */
    private void flushQueue() {
        if ( canFlush() ) {
            synchronized (eventQueue) {
                while ( !eventQueue.isEmpty() ) {
                    final EventData eventData =
                            (EventData)ZeusTransformUtils.preCheckCast(eventQueue.poll(), EventData.class, "jaldalix.plugin.cloudgame");
                    executor.execute(new EventSendTask(eventData));
                }
            }
        }
    }

    private boolean canFlush() {
        // All three conditions must hold. The empty-queue check also skips the lock when there is
        // nothing to send.
        return hasInit && deviceId != null && !eventQueue.isEmpty();
    }

    /**
     * Writes into the event's own map, overwriting any caller keys with these names. The values
     * are read when the task runs, not when the event was queued.
     */
    private void addCommonParams(Map<String, Object> params) {
        final Map<String, Object> p = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "jaldalix.plugin.cloudgame");

        p.put("_param_for_special", "cloud_games");
        p.put("cl_g_id", gameId);
        p.put("cl_g_name", gameName);
        p.put("did", deviceId);
    }

    public static void reportRenderError(int code, String message) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("message", message);
        // The numeric code becomes a category. The message is passed in the extras map.
        MonitorEvent.create("render_error").addCategory("code", code).addExtras(ReportUtils.present(extra)).flush();
    }

    public static void reportCustomMessage(String channel, int success, int sum) {
        MonitorEvent.create("custom_message").addCategory("channel", channel)
                .addMetric("success", success).addMetric("sum", sum).flush();
    }

    public static void reportMessageDelay(long delayMs, String channel) {
        MonitorEvent.create("message_delay").addCategory("channel", channel).addMetric("delay", delayMs).flush();
    }

    public static void reportCallback(String scene, String callback, Map<String, Object> params) {
        ReportUtils.reportCallback(scene, callback, params);
    }

    /**
     * Anti-addiction reports of the pay scene.
     */
    public static final class PayAddiction {
        /**
         * Private, so this class only serves as a holder for its static report methods.
         */
        private PayAddiction() {
        }

        public static void reportPayStatus(String time, String status, String content) {
            Map<String, Object> extra = new HashMap<>();
            extra.put("time", time);
            extra.put("content", content);
            MonitorEvent.create("pay_addiction_status").addCategory("status", status)
                    .addExtras(ReportUtils.present(extra)).flush();
        }

        public static void reportPayLimit(String time, long amount, int code, String content) {
            Map<String, Object> extra = new HashMap<>();
            extra.put("time", time);
            extra.put("content", content);
            MonitorEvent.create("pay_addiction_limit").addCategory("code", code).addMetric("amount", amount)
                    .addExtras(ReportUtils.present(extra)).flush();
        }
    }

    /**
     * Pairs an event name with its parameter map. The map is kept as given and filled with the
     * common fields just before sending.
     */
    public static class EventData {
        String name;
        Map<String, Object> params;

        public EventData(String name, Map<String, Object> params) {
            Map<String, Object> wrappedParams = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "jaldalix.plugin.cloudgame");

            this.name = name;
            this.params = wrappedParams;
        }
    }

    /**
     * Non-static so it can reach addCommonParams, eventTransport and the outer device id at run
     * time.
     */
    public class EventSendTask implements Runnable {
        private EventData event;

        private EventSendTask(EventData event) {
            this.event = event;
        }

        @Override
        public void run() {
            if (event != null) {
                addCommonParams(event.params);
                // The JSON is built after the common fields are added, so they travel in the
                // payload.
                String data = eventTransport.buildEventData(event.name, new JSONObject(event.params), deviceId);
                try {
                    // 最多尝试发送 3 次
                    int sendCount = 3;
                    // Example: if send returns true on the second try, sendCount stops at 2 and
                    // success is logged. If it returns false or throws all three times, sendCount
                    // reaches 0 and the error is logged.
                    while (sendCount > 0) {
                        LogUtils.i(TAG, "Try Send Event: " + event.name);
                        try {
                            if (eventTransport.send(data)) break;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        sendCount--;
                    }
                    if (sendCount <= 0) {
                        LogUtils.e(TAG, "Send Event Error " + event.name);
                    } else {
                        LogUtils.i(TAG, "Send Event success " + event.name);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                LogUtils.e(TAG, "Report error, event is null?");
            }
        }
    }
}
