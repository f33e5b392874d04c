/*
 * Declares the cloud-gaming login call: a form-encoded POST whose fields come from the caller's
 * map, answered with a CloudLoginResponse wrapped in ApiResponse and delivered as LiveData.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.impl.login.net

import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.POST
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse
import jaldalix.android.arch.lifecycle.LiveData
import jaldalix.optional.cloudgame.CloudLoginResponse

internal interface LoginNetApi {

    @FormUrlEncoded
    @POST("/osdk/account/cloudgaming/login")
    fun login(@FieldMap paramMap: Map<String, String>): LiveData<ApiResponse<CloudLoginResponse?>>

}
