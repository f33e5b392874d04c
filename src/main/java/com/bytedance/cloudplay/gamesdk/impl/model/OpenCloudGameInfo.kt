package com.bytedance.cloudplay.gamesdk.impl.model

/**
 * What the cloud launch data says about this session, as the monitoring reads it.
 */
class OpenCloudGameInfo(
    val cloudDeviceId: String,
    val logId: String?,
    val isBoe: Boolean,
    val gameId: String?,
    val subChannel: String?,
    val token: String?,
    val clientDevicePlatform: String?
)
