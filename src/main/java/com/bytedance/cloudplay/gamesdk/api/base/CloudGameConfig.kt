/*
 * Holds one Gson-serialized flag, read and written under the key pre_publish.
 */
package com.bytedance.cloudplay.gamesdk.api.base

import com.google.gson.annotations.SerializedName

class CloudGameConfig {

    @SerializedName("pre_publish")
    var prePublish: Boolean = false

}
