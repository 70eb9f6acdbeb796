/*
 * Application entry point that prepares the base context and multidex, sets up Firebase push
 * messaging and supplies the app-wide image loader. Push setup creates the "fcm_push" channel and
 * registers a token callback. It then subscribes to topics taken from the package name and a
 * stored premium flag. buildImageLoader builds a shared HTTP client with capped concurrency and
 * wires it into the loader, along with memory and disk caches created lazily.
 */
package com.app.dashboard.glassify

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ApplicationInfo

import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

import java.io.File

import unnamed.AppImageLoader
import unnamed.AppKeys
import unnamed.CacheInitializer
import unnamed.ContextUtils
import unnamed.HttpClient
import unnamed.HttpClientBuilder
import unnamed.HttpDispatcher
import unnamed.ImageLoaderBuilder
import unnamed.ImageLoaderProvider
import unnamed.MultiDexInstaller
import unnamed.RequestDefaults
import unnamed.StartupManager
import unnamed.TaskListenerAdapter
import unnamed.TokenHandler

open class MyApplication : Application(), ImageLoaderProvider {
    val appId: String = "YOUR_APP_ID"

    /**
     * ContextUtils gets the raw base context before super.attachBaseContext runs inside
     * installMultiDex.
     */
    public override fun attachBaseContext(base: Context?) {
        if (base != null) {
            ContextUtils.setupContext(base)
        }
        installMultiDex(base)
    }

    /**
     * Must call super.attachBaseContext first, because applicationInfo is read from the attached
     * context. Installation runs only when the VM lacks native multidex. If applicationInfo can't
     * be read, install is skipped silently. Any other error is rethrown as a RuntimeException
     * carrying the cause's message.
     */
    fun installMultiDex(context: Context?) {
        super.attachBaseContext(context)
        if (!MultiDexInstaller.vmMultidexCapable) {
            var applicationInfo: ApplicationInfo? = null
            try {
                try {
                    applicationInfo = this.applicationInfo
                } catch (e: RuntimeException) {
                }
                if (applicationInfo != null) {
                    MultiDexInstaller.install(this, File(applicationInfo.sourceDir), File(applicationInfo.dataDir))
                }
            } catch (e: Exception) {
                throw RuntimeException(
                    "MultiDex installation failed (" + e.message + ").")
            }
        }
    }

    final override fun onCreate() {
        super.onCreate()
        val key = AppKeys.key

        FirebaseApp.initializeApp(this)
        StartupManager.init()
        val channel = NotificationChannel(
            "fcm_push", "Push Notifications", NotificationManager.IMPORTANCE_DEFAULT
        )
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)

        try {
            // getInstance throws IllegalStateException when no default app exists, so both
            // outcomes end setup before any messaging call.
            if (FirebaseApp.getInstance() == null) return
        } catch (e: IllegalStateException) {
            return
        }
        FirebaseMessaging.getInstance().token.addOnSuccessListener(TaskListenerAdapter(14, TokenHandler(21)))
        // Example: a package ending in ".glassify" gives "glassify", which becomes the topic
        // "glassify_". A last segment without "glassify" is used unchanged.
        val pkg = packageName.substringAfterLast('.')
        val ft = pkg.replace("glassify", "glassify_")

        FirebaseMessaging.getInstance().subscribeToTopic("everyone")
        FirebaseMessaging.getInstance().subscribeToTopic(ft)

        // A missing flag counts as not premium, so new installs join the "free" topic.
        val prefs = getSharedPreferences("billing_prefs", Context.MODE_PRIVATE)
        val isPaid = prefs.getBoolean("is_premium", false)

        if (isPaid) {
            // Agar user ne paisa de diya hai toh "free" topic se logon ko nikal do
            FirebaseMessaging.getInstance().unsubscribeFromTopic("free")
        } else {
            // Agar free wala hai toh "free" topic me jodd do
            FirebaseMessaging.getInstance().subscribeToTopic("free")
        }
    }

    final override fun buildImageLoader(): AppImageLoader {
        val dispatcher = HttpDispatcher()
        // Each limit is changed under the dispatcher's lock, and then promoteCalls lets queued
        // calls start under the new limit.
        synchronized(dispatcher) {
            dispatcher.maxRequests = 6
        }
        dispatcher.promoteCalls()
        synchronized(dispatcher) {
            // With both limits at 6, all image requests may go to a single host at full
            // concurrency.
            dispatcher.maxRequestsPerHost = 6
        }
        dispatcher.promoteCalls()
        val clientBuilder = HttpClientBuilder()
        clientBuilder.dispatcher = dispatcher
        val client = HttpClient(clientBuilder)

        val builder = ImageLoaderBuilder(this)
        val defaults = builder.defaults
        // Same defaults, with hardware bitmaps disabled
        builder.defaults = RequestDefaults(
            defaults.interceptorDispatcher,
            defaults.fetcherDispatcher,
            defaults.decoderDispatcher,
            defaults.transformationDispatcher,
            defaults.transitionFactory,
            defaults.precision,
            defaults.bitmapConfig,
            false,
            defaults.allowRgb565,
            defaults.placeholder,
            defaults.error,
            defaults.fallback,
            defaults.memoryCachePolicy,
            defaults.diskCachePolicy,
            defaults.networkCachePolicy
        )
        builder.callFactory = lazyOf(client)
        // Both caches are built through CacheInitializer inside lazy, so neither is created until
        // the loader first asks for it.
        builder.memoryCache = lazy(CacheInitializer(this, 0))
        builder.diskCache = lazy(CacheInitializer(this, 1))
        return builder.build()
    }
}
