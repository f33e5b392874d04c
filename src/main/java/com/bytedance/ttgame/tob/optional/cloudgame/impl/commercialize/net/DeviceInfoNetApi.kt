/*
 * Declares one form-encoded POST that fetches the player's device info. Each entry of params
 * becomes a form field, and the answer comes back as a LiveData to observe, whose ApiResponse body
 * may be null.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.impl.commercialize.net

import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.Header
import com.bytedance.retrofit2.http.POST
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse
import jaldalix.android.arch.lifecycle.LiveData
import jaldalix.optional.cloudgame.DeviceInfoResponse

internal interface DeviceInfoNetApi {

    /**
     * The player's device information for ads attribution; the log id goes as a header.
     */
    @FormUrlEncoded
    @POST("/osdk/cloudgaming/device_info/get")
    fun getDeviceInfo(
        @Header("X-Tt-Logid") logId: String,
        @FieldMap params: MutableMap<String, String>
    ): LiveData<ApiResponse<DeviceInfoResponse?>>
}
