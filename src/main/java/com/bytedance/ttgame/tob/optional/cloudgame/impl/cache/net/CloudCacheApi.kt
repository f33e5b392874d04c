/*
 * Declares the two form-encoded POST endpoints for querying and saving a player's custom config,
 * as a Retrofit-style interface. Each call sends the log id as the X-Tt-Logid header and the
 * params as form fields, and returns LiveData that carries the wrapped response, with a body that
 * may be null.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.impl.cache.net

import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.Header
import com.bytedance.retrofit2.http.POST
import com.bytedance.ttgame.tob.common.host.base.api.pojo.BaseResponse
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse
import jaldalix.android.arch.lifecycle.LiveData
import jaldalix.optional.cloudgame.CloudCacheResponse

internal interface CloudCacheApi {

    /**
     * The player's saved custom config and the limits of a save; the log id goes as a header.
     */
    @FormUrlEncoded
    @POST("/osdk/cloudgaming/custom_config/query")
    fun queryCloudGameInfo(
        @Header("X-Tt-Logid") logId: String,
        @FieldMap params: Map<String, String>
    ): LiveData<ApiResponse<CloudCacheResponse?>>

    /**
     * Uses the same header and form layout as the query, but its reply holds only the base
     * response fields.
     */
    @FormUrlEncoded
    @POST("/osdk/cloudgaming/custom_config/save")
    fun saveCloudGameInfo(
        @Header("X-Tt-Logid") logId: String,
        @FieldMap params: Map<String, String>
    ): LiveData<ApiResponse<BaseResponse?>>
}
