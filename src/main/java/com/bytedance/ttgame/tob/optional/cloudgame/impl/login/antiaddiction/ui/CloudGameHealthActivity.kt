package com.bytedance.ttgame.tob.optional.cloudgame.impl.login.antiaddiction.ui

import android.app.Activity
import android.os.Bundle
import jaldalix.optional.cloudgame.CloudGameHealthFragment

/**
 * The anti-addiction screen: hosts CloudGameHealthFragment for the health_type (and exit_time_node)
 * it was started with.
 */
class CloudGameHealthActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val fragment = CloudGameHealthFragment()
            fragment.arguments = intent.extras
            fragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }
}
