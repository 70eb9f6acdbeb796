// Stand-in for com.codecx.sharedmode, whose server can't be had: fetch needs init only.
package com.codecx.sharedmode

import android.content.Context
import android.os.Handler
import android.os.Looper

object NetworkConfig {
    var context: Context? = null

    fun init(context: Context) { this.context = context }
    fun fetch() { checkNotNull(context) { "NetworkConfig.init was not called" } }
    fun preloadDiscover(callback: Runnable) { Handler(Looper.getMainLooper()).post(callback) }
}
