// Stand-in for com.zx.LB, unknown outside code that can't be had: does nothing.
package com.zx

object LB {
    fun attach(activity: android.app.Activity) {}
}
