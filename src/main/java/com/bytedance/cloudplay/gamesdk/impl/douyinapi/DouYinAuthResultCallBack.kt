package com.bytedance.cloudplay.gamesdk.impl.douyinapi

import com.bytedance.cloudplay.gamesdk.api.base.Result

/**
 * Receives the results of a Douyin user or phone authorisation.
 */
interface DouYinAuthResultCallBack {
    fun onDouYinUserAuthResult(result: Result, authCode: String?)

    fun onDouYinPhoneAuthResult(result: Result, authCode: String?)

    fun onRequestAuthError(result: Result)
}
