/*
 * Supplies the splash and dashboard screens with themes, timed tasks and activity-result wiring.
 * DiscoverPreloadCallback and SplashDelayTask share the flags startedOnce and pendingNavigation,
 * so the main screen opens once both the preload and the n 0 delay have finished. ResultContract
 * and ActivityResultHandler serve the update flow that UpdateInfoHandler starts through the
 * manager in UpdateManagerHolder.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

import com.app.dashboard.glassify.MainActivity
import com.app.dashboard.glassify.R
import com.app.dashboard.glassify.SplashActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager

open class BaseActivity : Activity()

open class SplashScreenCompat(val activity: Activity) {
    open fun install() = activity.setTheme(R.style.MyApp_Default)
}

class SplashScreenApi31(activity: Activity) : SplashScreenCompat(activity) {
    override fun install() {
        super.install()
        // Removes the system splash view as soon as its exit animation would begin.
        activity.splashScreen.setOnExitAnimationListener { it.remove() }
    }
}

fun DiscoverPreloadCallback(id: Int, activity: SplashActivity) = Runnable {
    if (activity.startedOnce) activity.navigateToMain() else activity.pendingNavigation = true
}

fun SplashDelayTask(activity: SplashActivity, n: Int) = Runnable {
    if (n == 0) activity.startedOnce = true
    // An n of 1 navigates whatever the flags say, and every other n navigates only once the
    // preload has set pendingNavigation.
    if (n == 1 || activity.pendingNavigation) activity.navigateToMain()
}

typealias ResultLauncher = ActivityResultLauncher<Any?>

interface ConfigProvider

class AppConfigProvider : ConfigProvider

fun LazyInitializer(id: Int): () -> Any = { if (id == 18) AppConfigProvider() else MuzeiRefreshHelper() }

/**
 * A type of 4 gives the intent-sender contract and any other type gives the permission one; the
 * erased Any? types mean the launcher's input must match the chosen contract.
 */
@Suppress("UNCHECKED_CAST")
fun ResultContract(type: Int) = (if (type == 4) ActivityResultContracts.StartIntentSenderForResult()
    else ActivityResultContracts.RequestPermission()) as ActivityResultContract<Any?, Any?>

/**
 * The cast accepts only an ActivityResult, which suits the intent-sender contract, and any code
 * but RESULT_OK shows the toast.
 */
fun ActivityResultHandler(id: Int, activity: Activity) = ActivityResultCallback<Any?> {
    if ((it as ActivityResult).resultCode != Activity.RESULT_OK) {
        Toast.makeText(activity, "Update was not completed", Toast.LENGTH_SHORT).show()
    }
}

fun PermissionResultCallback() = ActivityResultCallback<Any?> {}

/**
 * An n of 0 calls N. Any other n asks for notification permission, but only on Android 13 or later
 * and only while it is not granted.
 */
fun MainActivityTask(activity: MainActivity, n: Int) = Runnable {
    val permission = Manifest.permission.POST_NOTIFICATIONS
    if (n == 0) {
        activity.N()
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        activity.permissionLauncher.launch(permission)
    }
}

object UpdateManagerHolder {
    var appUpdateManager: AppUpdateManager? = null
}

fun UpdateInfoHandler(id: Int, launcher: ResultLauncher): (Any?) -> Unit = { info ->
    if ((info as AppUpdateInfo).updateAvailability() == 2) {
        UpdateManagerHolder.appUpdateManager?.startUpdateFlowForResult(info, launcher, 1)
    }
}
