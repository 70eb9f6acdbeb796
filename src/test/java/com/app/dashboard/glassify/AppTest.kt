/*
 * Robolectric tests for the app's Application, splash screen, dashboard and Muzei provider, run
 * against local stubs of Firebase, Play updates, Muzei and the network config. AppTest gives each
 * class the running application, the Firebase topic set and three helpers. idle moves the main
 * looper's clock forward and runs whatever falls due, started takes the next started activity, and
 * serve answers every path with fixed bytes. Start follows the launch chain until nothing more
 * starts.
 */
package com.app.dashboard.glassify

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.*
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import coil.*
import coil.request.*
import com.codecx.sharedmode.NetworkConfig
import com.google.android.apps.muzei.api.provider.*
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.firebase.messaging.FirebaseMessaging
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import okhttp3.*
import okhttp3.internal.connection.RealCall
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import unnamed.*

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app = RuntimeEnvironment.getApplication() as MyApplication
    val topics = FirebaseMessaging.getInstance().topics
    val main = MainActivity::class.java.name

    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    // Each call removes the start it returns, so a second call gives null unless another start
    // happened.
    fun started() = shadowOf(app).nextStartedActivity?.component?.className

    fun serve(port: Int, body: ByteArray) = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
        // A length of 0 sends a chunked body, so a body of any size works.
        createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.write(body); it.close() }
        start()
    }
}

class MyApplicationTest : AppTest() {
    @Test
    fun startSetsUpChannelAndTopicsByPremium() {
        assertSame(app, ContextUtils.context)
        assertTrue(MultiDexInstaller.vmMultidexCapable)
        // Runs the tasks already due on the main looper before the log and topic checks.
        idle(0)
        assertTrue(ShadowLog.getLogsForTag("FCM").isNotEmpty())
        assertTrue(topics.containsAll(listOf("everyone", "glassify_", "free")))
        // commit writes at once, so the second onCreate sees premium and drops the free topic.
        app.getSharedPreferences("billing_prefs", 0).edit().putBoolean("is_premium", true).commit()
        app.onCreate()
        assertFalse("free" in topics)
        assertEquals(listOf("fcm_push"), app.getSystemService(NotificationManager::class.java)!!.notificationChannels.map { it.id })
    }

    @Test
    fun multidexNeededBeforeVm21() {
        // setProperty returns the old value for restoring, and "2.0.1" parses as major 2, minor 0,
        // which is below 2.1.
        val version = System.setProperty("java.vm.version", "2.0.1")
        assertFalse(MultiDexInstaller.vmMultidexCapable)
        System.setProperty("java.vm.version", version)
    }

    @Test
    fun coilLoadsThroughAppsLoader() {
        val loader = Coil.imageLoader(app)
        assertEquals(DefaultRequestOptions().copy(allowHardware = false), loader.defaults)
        // Reads the loader's lazies through their Kotlin getters, such as getCallFactoryLazy, to
        // see whether each was built.
        fun part(name: String) = loader.javaClass.getMethod("get${name}Lazy").invoke(loader) as Lazy<*>
        val call = (part("CallFactory").value as Call.Factory).newCall(Request.Builder().url("http://localhost/").build())
        // OkHttp's dispatcher defaults are 64 and 5, so 6 and 6 show that the app's limits reached
        // it.
        assertEquals(6 to 6, (call as RealCall).client.dispatcher.run { maxRequests to maxRequestsPerHost })
        assertFalse(part("MemoryCache").isInitialized() || part("DiskCache").isInitialized())
        val server = serve(0, File("stubs/res/drawable/ic_share.png").readBytes())
        val request = ImageRequest.Builder(app).data("http://localhost:${server.address.port}/").build()
        var result: Any? = null
        // The load runs on its own thread while this loop keeps running the main-looper tasks the
        // load may wait on.
        val load = thread { result = runBlocking { loader.execute(request) } }
        while (load.isAlive) idle(0)
        server.stop(0)
        assertTrue(result is SuccessResult && part("MemoryCache").isInitialized() && File(app.cacheDir, "image_cache").isDirectory)
    }
}

class SplashActivityTest : AppTest() {
    val prefs = app.getSharedPreferences("feature_gate_prefs", 0)
    val splash = Robolectric.buildActivity(SplashActivity::class.java)

    @Test
    fun launchGivesWayToMainOnce() {
        val activity = splash.setup().get()
        assertEquals(R.style.MyApp_Default, shadowOf(activity).callGetThemeResId())
        assertTrue(prefs.getLong("first_open_time", 0) > 0)
        // Nothing starts by 1400 ms, Main starts at 1500 ms, and no second start follows in the
        // next 6000 ms.
        idle(1400)
        assertNull(started())
        idle(100)
        assertEquals(main, started())
        assertEquals(R.anim.fade_in, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
        idle(6000)
        assertNull(started())
    }

    @Test
    fun laterLaunchKeepsFirstOpenTimeAndSurvivesFailingFetch() {
        prefs.edit().putLong("first_open_time", 42).commit()
        // With no context the stub's fetch throws, yet Main must still start by 1500 ms.
        NetworkConfig.context = null
        splash.setup()
        idle(1500)
        assertEquals(42, prefs.getLong("first_open_time", 0))
        assertEquals(main, started())
    }

    @Test
    fun discoverPreloadedLateOrNever() {
        val activity = splash.setup().get()
        // Clears a preload that already arrived, so only the manual callback below starts Main,
        // since startedOnce is set by then.
        activity.pendingNavigation = false
        idle(1500)
        assertNull(started())
        DiscoverPreloadCallback(17, activity).run()
        assertEquals(main, started())
        // With navigated cleared, a later task starts Main again by 6000 ms in total.
        activity.navigated = false
        idle(4500)
        assertEquals(main, started())
    }

    @Test
    fun destroyedEarlyStartsNothing() {
        splash.setup().pause().stop().destroy()
        idle(7000)
        assertNull(started())
    }
}

class MainActivityTest : AppTest() {
    val dashboard = Robolectric.buildActivity(MainActivity::class.java)

    @Test
    fun dashboardChecksUpdatesAsksPermissionAndBuildsConfig() {
        val activity = dashboard.setup().get()
        // availableVersionCode is 0 here, so the stub reports no update and no flow starts.
        assertNull(shadowOf(activity).lastIntentSenderRequest)
        idle(300)
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        // appConfig is still unbuilt at 300 ms, and by 900 ms N returns its value.
        assertFalse(activity.appConfig.isInitialized())
        idle(600)
        assertSame(activity.appConfig.value, activity.N())
    }

    @Test
    fun updateFlowWhenAvailableAndNoAskWhenGranted() {
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        // This is set before setup so the stub sees an update if the app's version code is below
        // 2. It is reset at once because the companion field outlives the test.
        AppUpdateManager.availableVersionCode = 2
        val activity = dashboard.setup().get()
        AppUpdateManager.availableVersionCode = 0
        val code = shadowOf(activity).lastIntentSenderRequest.requestCode
        activity.activityResultRegistry.dispatchResult(code, Activity.RESULT_CANCELED, null)
        assertEquals("Update was not completed", ShadowToast.getTextOfLatestToast())
        idle(300)
        assertNull(shadowOf(activity).lastRequestedPermission)
    }
}

class MuzeiServiceTest : AppTest() {
    val authority = "com.app.dashboard.glassify.muzei"
    val provider = app.contentResolver.acquireContentProviderClient(authority)!!.use { it.localContentProvider } as MuzeiService
    val prefs = AppPreferences(app).prefs

    fun handedToMuzei(): List<String?> {
        val server = serve(8080, javaClass.getResource("/wallpapers.json")!!.readBytes())
        // finally stops the server even when the refresh throws, which frees port 8080 for the
        // next call.
        try { provider.onLoadRequested(false) } finally { server.stop(0) }
        // Removing the client makes each call start fresh, and no client at all yields an empty
        // list.
        return ProviderContract.clients.remove(authority)?.artworks.orEmpty().map { it.title }
    }

    @Test
    fun shareActionCarriesArtworkAndPlayLink() {
        val action = provider.getCommandActions(Artwork("Frost", "Ana", null)).single()!!
        assertEquals("Share", action.title)
        assertEquals("Frost by Ana, from Glassify: https://play.google.com/store/apps/details?id=com.app.dashboard.glassify",
            shadowOf(action.actionIntent).savedIntent.getStringExtra(Intent.EXTRA_TEXT))
        // A MuzeiService built directly, outside the resolver, must give no actions.
        assertEquals(listOf<Any>(), MuzeiService().getCommandActions(Artwork("Frost", "Ana", null)))
    }

    @Test
    fun refreshHandsChosenCollectionsUnlessOffOrOffWifiOrWithoutNetwork() {
        // With no chosen collections all three are kept, and Nature keeps Frost and Dune. The
        // wifi-only setting, a turned-off dashboard or no active network hand over nothing.
        assertEquals(listOf("Frost", "Prism", "Dune"), handedToMuzei())
        prefs.edit().putString("muzei_collections", "Nature").commit()
        assertEquals(listOf("Frost", "Dune"), handedToMuzei())
        prefs.edit().putBoolean("refresh_muzei_on_wifi_only", true).commit()
        assertEquals(listOf<String>(), handedToMuzei())
        prefs.edit().clear().putBoolean("functional_dashboard", false).commit()
        assertEquals(listOf<String>(), handedToMuzei())
        prefs.edit().clear().commit()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(listOf<String>(), handedToMuzei())
    }

    @Test
    fun lowMemoryReleasesHelper() {
        handedToMuzei()
        provider.onLowMemory()
        // The helper drops its list on low memory yet still refreshes all three afterwards.
        assertNull((provider.refreshHelper.value as MuzeiRefreshHelper).wallpapers)
        assertEquals(3, handedToMuzei().size)
    }
}

/** The start: `mvn -q test -Dtest=Start`. */
class Start : AppTest() {
    @Test
    fun start() {
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var front: Any? = null
        // Each started activity is set up and given 7000 ms, until none starts another.
        while (intent?.component != null) {
            front = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            idle(7000)
            intent = shadowOf(app).nextStartedActivity
        }
        println("In front: ${front?.javaClass?.simpleName}; FCM topics: $topics")
    }
}
