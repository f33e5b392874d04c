/*
 * Declares the trace report POST with form fields taken from the caller's map; it returns a
 * nullable Call instead of LiveData, leaving execution to the caller.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.impl.trace.net

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.POST
import jaldalix.optional.cloudgame.CloudCacheResponse

interface TraceReportApi {

    @FormUrlEncoded
    @POST("/osdk/common/osdk_trace_report/")
    fun traceReport(@FieldMap body: Map<String, String>): Call<CloudCacheResponse?>?

}
