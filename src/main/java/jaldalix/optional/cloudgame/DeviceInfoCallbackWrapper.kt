/*
 * Wraps the caller's callback so that every outcome is logged through
 * OmniDeviceInfoImpl.sendSdkDeviceInfoLog before it is forwarded.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback
import com.volcengine.zeus.transform.ZeusTransformUtils

/**
 * 包装设备信息获取回调的 onSuccess/onFail, 输出埋点
 */
internal class DeviceInfoCallbackWrapper(callback: CloudGameCallback<String>) : CloudGameCallback<String> {
    private val outerCallback: CloudGameCallback<String>

    override fun onSuccess(data: String) {
        notifySuccess(data)
    }

    /**
     * Logged with null data, so the event holds only the code, the message and a fail result.
     */
    override fun onFail(code: Int, msg: String) {
        OmniDeviceInfoImpl.sendSdkDeviceInfoLog(null, code, msg)
        outerCallback.onFail(code, msg)
    }

    /**
     * Logs the returned JSON string as the event body, then forwards it unchanged.
     */
    fun notifySuccess(result: String) {
        OmniDeviceInfoImpl.sendSdkDeviceInfoLog(result)
        outerCallback.onSuccess(result)
    }

    init {
        outerCallback = ZeusTransformUtils.wrapperContextForParams(callback, CloudGameCallback::class.java, "jaldalix.plugin.cloudgame") as CloudGameCallback<String>
    }
}
