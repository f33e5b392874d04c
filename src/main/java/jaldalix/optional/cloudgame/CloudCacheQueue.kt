/*
 * Queues config queries and saves and hands them to CloudCacheManager one at a time. Each offer
 * posts a handleNodeSync pass. A pass takes the head task only when handling is enabled and no
 * request is in flight, and it sets isRequesting. The run*Callback helpers then post the result,
 * schedule the next pass and clear the flag. After a successful query or save, cachedResult is
 * filled and hasQuery is set, so later queries are answered from the cache.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback

/**
 * Bounded queue of cloud game config queries and saves. Tasks are handled one at a time,
 * and only after node handling has been enabled.
 */
internal class CloudCacheQueue(private val capacity: Int) {
    /**
     * Until enableHandleNode sets this, handleNodeSync leaves every task in the queue.
     */
    private var handleNodeEnable = false
    /**
     * True while a CloudCacheManager request is out, so a pass started by a new offer cannot start
     * a second request.
     */
    private var isRequesting = false
    /**
     * Set after the first successful query or save; from then on each QueryTask is answered from
     * cachedResult.
     */
    private var hasQuery = false
    private val queue = ArrayDeque<QueueTask>(8)
    /**
     * Holds the last queried result; after a successful save its customConfig is overwritten with
     * the saved string.
     */
    var cachedResult = CloudCacheResponse.CacheResult()
        private set

    open class QueueTask

    class QueryTask(val callback: CloudGameCallback<String>) : QueueTask()

    class SaveTask(val customConfig: String, val callback: CloudGameCallback<Unit>) : QueueTask()

    /**
     * Schedules a pass before the capacity check, so even a refused offer drives tasks already
     * queued. With capacity 2 and two tasks pending, a third offer returns false and is dropped.
     */
    fun offerQuery(callback: CloudGameCallback<String>): Boolean {
        CloudGameLogger.info(TAG, "offerQuery, deque size = " + queue.size)
        scheduleNodeSync()
        if (queue.size == capacity) {
            return false
        }
        queue.addLast(QueryTask(callback))
        return true
    }

    fun offerSave(customConfig: String, callback: CloudGameCallback<Unit>): Boolean {
        CloudGameLogger.info(TAG, "offerSave, deque size = " + queue.size)
        scheduleNodeSync()
        if (queue.size == capacity) {
            return false
        }
        queue.addLast(SaveTask(customConfig, callback))
        return true
    }

    /**
     * Schedules no pass itself, so tasks offered earlier wait until the next offer or callback
     * posts one.
     */
    fun enableHandleNode() {
        handleNodeEnable = true
    }

    private fun scheduleNodeSync() {
        postToMainThread { handleNodeSync() }
    }

    private fun handleNodeSync() {
        CloudGameLogger.info(
            TAG,
            "handleNodeSync, deque size: " + queue.size + ", handleNodeEnable: " + handleNodeEnable +
                ", isRequesting: " + isRequesting + ", hasQuery: " + hasQuery
        )
        // Each pass handles at most one task; the next one is taken by the pass that the result
        // helper schedules.
        if (!queue.isEmpty() && handleNodeEnable && !isRequesting) {
            val task = queue.removeFirstOrNull()
            if (task is QueryTask) {
                if (hasQuery) {
                    // Answer from the cached result without a new request
                    runQueryCallback(cachedResult.customConfig, task.callback::onSuccess)
                } else {
                    isRequesting = true
                    CloudCacheManager.queryCloudGameInfo(object : CloudGameCallback<CloudCacheResponse.CacheResult> {
                        override fun onSuccess(result: CloudCacheResponse.CacheResult) {
                            cachedResult = result
                            hasQuery = true
                            runQueryCallback(cachedResult.customConfig, task.callback::onSuccess)
                        }

                        // A failed query leaves hasQuery false, so the next QueryTask sends a new
                        // request.
                        override fun onFail(code: Int, msg: String) {
                            runFailCallback(code, msg, task.callback::onFail)
                        }
                    })
                }
            } else if (task is SaveTask) {
                isRequesting = true
                CloudCacheManager.saveCloudGameInfo(task.customConfig, object : CloudGameCallback<Unit> {
                    override fun onSuccess(result: Unit) {
                        // Keep the cache in step with what was saved
                        cachedResult.customConfig = task.customConfig
                        hasQuery = true
                        runSaveCallback(result, task.callback::onSuccess)
                    }

                    override fun onFail(code: Int, msg: String) {
                        runFailCallback(code, msg, task.callback::onFail)
                    }
                })
            }
        }
    }

    /**
     * Posts the caller's callback, then a further pass, then clears isRequesting so that pass can
     * take the next task.
     */
    private fun runQueryCallback(result: String, resultCallback: (String) -> Unit) {
        postToMainThread { resultCallback(result) }
        scheduleNodeSync()
        isRequesting = false
    }

    private fun runSaveCallback(result: Unit, resultCallback: (Unit) -> Unit) {
        postToMainThread { resultCallback(result) }
        scheduleNodeSync()
        isRequesting = false
    }

    private fun runFailCallback(code: Int, msg: String, resultCallback: (Int, String) -> Unit) {
        postToMainThread { resultCallback(code, msg) }
        scheduleNodeSync()
        isRequesting = false
    }

    companion object {
        private const val TAG = "CloudCacheQueue"
    }
}
