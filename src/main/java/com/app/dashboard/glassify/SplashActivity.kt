/*
 * Splash screen that installs a splash for the running Android version and records the first
 * launch time. It also starts a background startup fetch and a discover preload, and schedules two
 * delayed tasks at 1.5 s and 6 s. navigateToMain opens MainActivity once with a fade and then
 * finishes the splash. onDestroy cancels anything still pending on the handler.
 */
package com.app.dashboard.glassify

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.codecx.sharedmode.NetworkConfig

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import unnamed.AppDispatchers
import unnamed.BaseActivity
import unnamed.DiscoverPreloadCallback
import unnamed.SplashDelayTask
import unnamed.SplashScreenApi31
import unnamed.SplashScreenCompat
import unnamed.StartupFetchTask

class SplashActivity : BaseActivity() {
    val handler = Handler(Looper.getMainLooper())
    /**
     * Guard so navigateToMain acts only once, even when several callers reach it.
     */
    var navigated = false
    var startedOnce = false
    var pendingNavigation = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android 12 (API 31, S) and newer use SplashScreenApi31, and older versions use
        // SplashScreenCompat.
        val splash = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) SplashScreenApi31(this) else SplashScreenCompat(this)
        splash.install()
        setContentView(R.layout.activity_splash)
        applicationContext.getSharedPreferences("feature_gate_prefs", Context.MODE_PRIVATE)?.let { prefs ->
            if (prefs.getLong("first_open_time", 0L) == 0L) {
                prefs.edit().putLong("first_open_time", System.currentTimeMillis()).apply()
            }
        }

        try {
            // The fetch runs off the main thread. Its exceptions are swallowed, so the splash still continues.
            CoroutineScope(AppDispatchers.io).launch(CoroutineExceptionHandler { _, e -> e.message }, block = StartupFetchTask(this, null, 0))
        } catch (e: Exception) {
            e.message
        }
        
        NetworkConfig.preloadDiscover(DiscoverPreloadCallback(17, this))

        handler.postDelayed(SplashDelayTask(this, 0), 1500)
        handler.postDelayed(SplashDelayTask(this, 1), 6000)
    }

    fun navigateToMain() {
        if (navigated) return
        navigated = true
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        // finish removes the splash from the back stack, so pressing Back in MainActivity does not
        // return here.
        finish()
    }

    override fun onDestroy() {
        // Passing null removes every callback and message on this handler, so the delayed tasks
        // posted in onCreate cannot run against a destroyed activity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
