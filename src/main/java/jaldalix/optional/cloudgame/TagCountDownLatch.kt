/*
 * Runs a list of actions once every registered tag has been counted down to zero. putCount
 * registers a tag with its count. countDown lowers one tag's count, and when no tag is still above
 * zero it marks the latch finished, runs the queued actions and clears them. whenFinished adds an
 * action to the queue, or runs it at once if the latch has already finished.
 */
package jaldalix.optional.cloudgame

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class TagCountDownLatch(action: () -> Unit) {
    @Volatile
    private var finished = false

    private val tagCounts = ConcurrentHashMap<String, Int>()
    private val pendingActions = CopyOnWriteArrayList<() -> Unit>()

    init {
        pendingActions.add(action)
    }

    fun putCount(tag: String, count:Int = 1) {
        // This replaces any existing count for the tag. A tag must be put before it is counted
        // down, because countDown ignores unknown tags.
        tagCounts[tag] = count
    }

    // Runs all pending actions once every tag's count has reached zero.
    @Synchronized
    fun countDown(tag: String) {
        CloudGameLogger.info(TAG, "countDown tag=${tag}  current $tagCounts")
        if (finished || !tagCounts.containsKey(tag)) {
            CloudGameLogger.info(TAG, "countDown but return")
            return
        }
        val count = (tagCounts[tag] ?: 0).dec()
        tagCounts[tag] = count
        // With a=2 and b=1, counting down a leaves a at 1. Counting down b then brings b to 0, but
        // a is still above zero, so nothing runs. Counting down a again brings every tag to 0, and
        // the actions fire.
        if (count <= 0) {
            var pendingCount: Int? = null
            for (value in tagCounts.values) {
                if ((value ?: 0) > 0) {
                    pendingCount = value
                    break
                }
            }
            if (pendingCount == null) {
                finished = true
                for (action in pendingActions) {
                    action()
                    CloudGameLogger.info(TAG, "action invoke ${action}")
                }
                pendingActions.clear()
            }
        }
    }

    // Synchronized with countDown, so the action is either run now or queued before it fires.
    @Synchronized
    fun whenFinished(action: () -> Unit) {
        if (finished) {
            action()
        } else {
            pendingActions.add(action)
        }
    }

    companion object {
        const val TAG = "CDLatch"
    }
}
