/*
 * Runs one main-thread timer per monitor: start (re)schedules the curfew screen for the remaining
 * play time, stop cancels it. updateLoginData only swaps the data, so it takes effect at the next
 * start.
 */
package jaldalix.optional.cloudgame

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.ActivityLifecycleManager
import com.bytedance.ttgame.tob.optional.cloudgame.impl.login.antiaddiction.ui.CloudGameHealthActivity

/**
 * The anti-addiction timer of a session: for a player under anti-addiction, the curfew screen opens
 * when the play time the login allowed has run out.
 */
class HealthMonitor(private var loginData: CloudLoginResponse.LoginResponseData) {

    private val handler = Handler(Looper.getMainLooper())
    private val curfew = Runnable { showCurfew() }

    fun updateLoginData(data: CloudLoginResponse.LoginResponseData) {
        loginData = data
    }

    fun start() {
        // Drops any pending timer so repeated starts never stack two curfews.
        handler.removeCallbacks(curfew)
        if (loginData.isNeedAntiAddiction) {
            // Seconds to milliseconds; a remainingTime of 90 fires after 90000 ms.
            handler.postDelayed(curfew, loginData.remainingTime * 1000)
        }
    }

    fun stop() {
        handler.removeCallbacks(curfew)
    }

    private fun showCurfew() {
        // Without a top activity the screen is skipped and not retried.
        val activity = ActivityLifecycleManager.getInstance().getTopActivity() ?: return
        val intent = Intent(activity, CloudGameHealthActivity::class.java)
        // Reuses an instance already on top instead of opening a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("health_type", 4)
        activity.startActivity(intent)
    }
}
