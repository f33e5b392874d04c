/*
 * Declares the direct order creation call for cloud-gaming payment: each entry of the caller's map
 * becomes a form field of the POST, and the DirectPayResponse arrives wrapped in ApiResponse
 * through LiveData.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.impl.pay.net

import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.POST
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse
import jaldalix.android.arch.lifecycle.LiveData
import jaldalix.optional.cloudgame.DirectPayResponse

interface PayNetApi {

    @FormUrlEncoded
    @POST("/osdk/payment/cloudgaming/direct_create_order")
    fun createOrder(@FieldMap paramMap: Map<String, String>): LiveData<ApiResponse<DirectPayResponse?>>

}
