/*
 * Declares a GET request that sends the account id as the account_id query parameter and delivers
 * the parsed LoginResponse, wrapped in ApiResponse, through LiveData.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.impl.login.net

import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.Query
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse
import jaldalix.android.arch.lifecycle.LiveData
import jaldalix.optional.cloudgame.LoginResponse

internal interface GetMockTokenNetApi {

    @GET("/open/hot_patch/config/get")
    fun getMockToken(@Query("account_id") key: String?): LiveData<ApiResponse<LoginResponse?>>

}
