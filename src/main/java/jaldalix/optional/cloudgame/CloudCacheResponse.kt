package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.base.api.pojo.BaseResponse

/**
 * Adds nothing to BaseResponse. It exists only as a distinct type.
 */
internal class CloudCacheResponse : BaseResponse()
