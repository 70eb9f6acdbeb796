// Stand-in for Firebase, whose servers can't be had: it only marks the default app.
package com.google.firebase

import android.content.Context

class FirebaseApp {
    companion object {
        private var default: FirebaseApp? = null
        fun initializeApp(context: Context) = FirebaseApp().also { default = it }
        fun getInstance() = default ?: throw IllegalStateException("No default FirebaseApp")
    }
}
