package com.bytedance.cloudplay.gamesdk.impl.utils

import android.content.Context
import android.widget.Toast

/**
 * A toast that shows only when there is a context to show it in.
 */
class CustomToast private constructor(private val toast: Toast?) {

    fun show() {
        toast?.show()
    }

    companion object {
        @JvmStatic
        fun makeText(context: Context?, text: String, duration: Int): CustomToast =
            CustomToast(context?.let { Toast.makeText(it, text, duration) })
    }
}
