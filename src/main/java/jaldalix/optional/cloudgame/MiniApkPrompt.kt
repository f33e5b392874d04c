package jaldalix.optional.cloudgame

import android.app.Activity
import android.content.Context

/**
 * Offers the player the game's mini APK, which is installed on this device: opening it leaves the
 * cloud game for the local one.
 */
class MiniApkPrompt(private val context: Context, private val packageName: String) {

    fun show(activity: Activity) {
        if (activity.isFinishing) {
            return
        }
        val dialog = CloudGameSimpleDialog(activity)
        dialog.setTitleText("提示")
        dialog.setDesc("检测到你已安装本游戏的极速版，是否打开？")
        dialog.setLeftButton("取消") { dialog.dismiss() }
        dialog.setRightButton("打开") {
            dialog.dismiss()
            context.packageManager.getLaunchIntentForPackage(packageName)?.let { activity.startActivity(it) }
        }
        dialog.show()
    }
}
