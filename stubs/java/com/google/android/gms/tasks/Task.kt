// Stand-in for Play services' Task: results are known at once and f() hands them on.
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

class Task<T>(val result: T) {
    fun f(listener: OnSuccessListener<in T>) = listener.onSuccess(result)
}
