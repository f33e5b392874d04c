/*
 * Reacts to anti-addiction login events from the core data service. A start call lazily creates
 * one shared HealthMonitor, refreshes its login data and starts it. A stop call stops that monitor
 * and clears it, so the next start builds a fresh one. A login failure carrying the specific
 * health error code, outside the Android_Merge cooperation mode, opens CloudGameHealthActivity
 * over the topmost activity.
 */
package jaldalix.optional.cloudgame

import android.app.Activity
import android.content.Intent
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.ActivityLifecycleManager
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.impl.login.antiaddiction.ui.CloudGameHealthActivity

/**
 * 云游戏OSDK防沉迷登录管理器
 */
object CloudGameHealthManager {
    private const val TAG = "CloudGameHealthManager"
    private const val HEALTH_LOGIN_ERROR_CODE = 101101

    /**
     * Shared across start and stop calls; it stays null until a start with non-null login data,
     * and becomes null again after stop.
     */
    private var healthMonitor: HealthMonitor? = null

    /**
     * 合作模式是否为模式一（osdkType为Android_Merge）
     */
    fun isCooperationModeOne(): Boolean {
        return ServiceManager.getService(ICoreDataService::class.java).osdkType == "Android_Merge"
    }

    /**
     * 处理OSDK防沉迷登陆失败情况
     */
    fun handleOsdkHealthLoginFail(errorCode: Int) {
        val isOneType = isCooperationModeOne()
        CloudGameLogger.instance.i(
            TAG,
            "handleOsdkHealthLoginFail isCooperationModeOne=$isOneType errorCode=$errorCode"
        )

        // In Android_Merge mode, or for any other error code, the method does nothing beyond the
        // log line.
        if (!isOneType && errorCode == HEALTH_LOGIN_ERROR_CODE) {
            val activity: Activity? = ActivityLifecycleManager.getInstance().getTopActivity()
            if (activity == null) {
                CloudGameLogger.instance.e(
                    TAG,
                    "handleOsdkHealthLoginFail but activity==null"
                )
                return
            }
            val intent = Intent(activity, CloudGameHealthActivity::class.java)
            // Together, SINGLE_TOP and CLEAR_TOP reuse an existing CloudGameHealthActivity in the
            // task instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("health_type", 199)
            activity.startActivity(intent)
        }
    }

    /**
     * 处理OSDK防沉迷开始
     */
    fun handleOsdkHealthStart(loginData: CloudLoginResponse.LoginResponseData?) {
        val isOneType = isCooperationModeOne()
        val needAnti = loginData?.isNeedAntiAddiction ?: false
        CloudGameLogger.instance.i(
            TAG,
            "handleOsdkHealthStart isCooperationModeOne=$isOneType needAnti=$needAnti"
        )

        // A null loginData leaves any running monitor untouched. A repeated start reuses the
        // existing monitor, updating its data before start is called again.
        loginData?.let {
            if (healthMonitor == null) {
                healthMonitor = HealthMonitor(it)
            }
            healthMonitor?.updateLoginData(it)
            healthMonitor?.start()
        }
    }

    /**
     * 处理OSDK防沉迷停止
     */
    fun handleOsdkHealthStop() {
        CloudGameLogger.instance.i(TAG, "handleOsdkHealthStop")
        healthMonitor?.stop()
        // Dropping the reference makes the next handleOsdkHealthStart construct a new monitor from
        // its own login data.
        healthMonitor = null
    }
}
