/*
 * Themed dashboard screen that gives the base activity its theme styles, a lazily built config
 * provider and a debuggable check. In onCreate it schedules two delayed tasks on the main looper
 * and starts an in-app update query, whose success handler is given updateLauncher.
 */
package com.app.dashboard.glassify

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.Handler

import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.zx.LB

import dev.jahir.blueprint.ui.activities.BlueprintActivity

import unnamed.ActivityResultHandler
import unnamed.AppConfigProvider
import unnamed.ConfigProvider
import unnamed.LazyInitializer
import unnamed.MainActivityTask
import unnamed.PermissionResultCallback
import unnamed.ResultContract
import unnamed.TaskListenerAdapter
import unnamed.UpdateInfoHandler
import unnamed.UpdateManagerHolder

class MainActivity : BlueprintActivity() {
    // === अपडेट के लिए लॉन्चर ===
    val updateLauncher = registerForActivityResult(ResultContract(4), ActivityResultHandler(4, this))

    // === परमिशन के लिए लॉन्चर ===
    val permissionLauncher = registerForActivityResult(ResultContract(2), PermissionResultCallback())

    val appConfig = lazy(LazyInitializer(18))

    // === ऐप की सेटिंग ===
    override fun bg(): Boolean = 1 == 1
    override fun amoledTheme(): Int = R.style.MyApp_Default_Amoled
    override fun defaultTheme(): Int = R.style.MyApp_Default
    /**
     * True only when the installed build has the FLAG_DEBUGGABLE bit set in applicationInfo.flags.
     */
    override fun O(): Boolean =
        (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    override fun N(): ConfigProvider = appConfig.value as AppConfigProvider

    override fun bk() {
        O()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LB.attach(this)
        super.onCreate(savedInstanceState)
        Handler(mainLooper).postDelayed(MainActivityTask(this, 0), 900)

        // === अपडेट चेक ===
        val manager: AppUpdateManager? = AppUpdateManagerFactory.create(this)
        UpdateManagerHolder.appUpdateManager = manager
        val task = manager?.appUpdateInfo
        if (task != null) {
            task.addOnSuccessListener(TaskListenerAdapter(12, UpdateInfoHandler(9, updateLauncher)))
        }

        // Posted after the 900 ms task but runs first, at 300 ms.
        Handler(mainLooper).postDelayed(MainActivityTask(this, 1), 300)
    }
}
