// Stand-in for Play's in-app update API (no Play Store here): no update unless a test sets a version.
package com.google.android.play.core.appupdate

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.gms.tasks.Tasks

class AppUpdateInfo(val available: Boolean) {
    fun updateAvailability() = if (available) 2 else 1
}

class AppUpdateManager(val context: Context) {
    val appUpdateInfo get() = Tasks.forResult(AppUpdateInfo(availableVersionCode > context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode))

    /**
     * Ignores info and type and launches a bare view intent, where Play starts its own update
     * flow.
     */
    fun startUpdateFlowForResult(info: AppUpdateInfo, launcher: ActivityResultLauncher<in IntentSenderRequest>, type: Int) {
        val store = PendingIntent.getActivity(context, 0, Intent(Intent.ACTION_VIEW), PendingIntent.FLAG_IMMUTABLE)
        launcher.launch(IntentSenderRequest.Builder(store).build())
    }

    companion object {
        var availableVersionCode = 0L
    }
}

object AppUpdateManagerFactory {
    fun create(context: Context) = AppUpdateManager(context)
}
