/*
 * Gathers startup helpers: a process-wide Context set by setupContext and read by StartupManager,
 * and a check on the VM version for multidex. It also holds adapters for Firebase tasks, the app's
 * preferences and a coroutine block that runs the network-config fetch.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log

import androidx.multidex.MultiDex

import com.codecx.sharedmode.NetworkConfig
import com.google.android.gms.tasks.OnSuccessListener

import java.io.File

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

object ContextUtils {
    private lateinit var base: Context

    /**
     * setupContext must run before any read, or the lateinit throws; base itself serves when it
     * has no application context.
     */
    val context: Context get() = base.applicationContext ?: base

    fun setupContext(base: Context) {
        this.base = base
    }

    fun getAppName(ctx: Context) = ctx.applicationInfo.loadLabel(ctx.packageManager).toString()

    fun isNetworkAvailable(ctx: Context) =
        ctx.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true
}

object StartupManager {
    fun init() = NetworkConfig.init(ContextUtils.context)
}

object AppKeys {
    val key = "YOUR_APP_KEY"
}

object MultiDexInstaller {
    /**
     * Parses major.minor from java.vm.version: "2.1.0" gives true, "2.0.1" false and "3.0" true,
     * while a missing or unparsable value gives false.
     */
    val vmMultidexCapable: Boolean
        get() = Regex("(\\d+)\\.(\\d+)").find(System.getProperty("java.vm.version").orEmpty())?.destructured
            ?.let { (major, minor) -> major.toInt() > 2 || major == "2" && minor.toInt() >= 1 } ?: false

    fun install(context: Context, sourceApk: File, dataDir: File) = MultiDex.install(context)
}

fun TaskListenerAdapter(id: Int, handler: (Any?) -> Unit) = OnSuccessListener<Any?>(handler)

fun TokenHandler(id: Int): (Any?) -> Unit = { Log.d("FCM", "token: $it") }

class AppPreferences(context: Context) {
    /**
     * This is the file name that Android's default shared preferences use.
     */
    val prefs = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
}

object AppDispatchers {
    val io = Dispatchers.IO
}

fun StartupFetchTask(activity: Activity, completion: Continuation<Unit>?, label: Int): suspend CoroutineScope.() -> Unit = { NetworkConfig.fetch() }
