/*
 * Muzei art provider that offers a share action for each artwork and refreshes artwork only when
 * the settings and network allow it. onLoadRequested checks its gates in order: dashboard enabled,
 * network reachable and, if the setting is on, Wi-Fi. It then passes the context and preferences
 * to a lazily created refresh helper, which onLowMemory releases.
 */
package com.app.dashboard.glassify

import android.app.PendingIntent
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import androidx.core.app.RemoteActionCompat
import androidx.core.graphics.drawable.IconCompat

import com.google.android.apps.muzei.api.provider.Artwork
import com.google.android.apps.muzei.api.provider.MuzeiArtProvider

import dev.jahir.frames.R

import unnamed.AppPreferences
import unnamed.ContextUtils
import unnamed.LazyInitializer
import unnamed.MuzeiRefreshHelper

class MuzeiService : MuzeiArtProvider() {

    val refreshHelper = lazy(LazyInitializer(14))

    override fun getCommandActions(artwork: Artwork): List<RemoteActionCompat?> {
        if (context == null) return super.getCommandActions(artwork)
        // The list always has one element, and it is null only if context turns null between the
        // check above and the let.
        return listOf(
            context?.let { ctx ->
                val text = ctx.getString(R.string.share)
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(
                        Intent.EXTRA_TEXT, ctx.getString(
                            R.string.share_text,
                            artwork.title.orEmpty(),
                            artwork.byline.orEmpty(),
                            ContextUtils.getAppName(ctx),
                            "https://play.google.com/store/apps/details?id=" + ctx.packageName.orEmpty()
                        )
                    )
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites
                // its extras with the latest artwork's share text.
                RemoteActionCompat(
                    IconCompat.createWithResource(
                        ctx.resources,
                        ctx.packageName,
                        R.drawable.ic_share
                    ), text, text, PendingIntent.getActivity(
                        ctx,
                        0,
                        shareIntent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
            }
        )
    }

    override fun onLoadRequested(initial: Boolean) {
        val settings = context?.let { AppPreferences(it) } ?: return
        val prefs = settings.prefs
        // The default is true, so a missing key does not block refresh.
        if (!prefs.getBoolean("functional_dashboard", true)) return
        val current = context ?: return
        if (!ContextUtils.isNetworkAvailable(current)) return

        // The default is false, so without this setting any reachable network is enough.
        if (prefs.getBoolean("refresh_muzei_on_wifi_only", false)) {
            val wifiContext = context ?: return
            var cm: ConnectivityManager? = null
            try {
                // Looks the service up by class first, then by the "connectivity" name. Each
                // failure is swallowed and leaves cm null.
                cm = wifiContext.getSystemService(ConnectivityManager::class.java)
            } catch (e: Exception) {
            }
            if (cm == null) {
                try {
                    cm = wifiContext.getSystemService("connectivity") as? ConnectivityManager
                } catch (e: Exception) {
                }
            }
            // An exception, no active network or missing capabilities all count as not Wi-Fi, so
            // the refresh is skipped instead of crashing.
            val isWifi = try {
                val network = cm?.activeNetwork
                val netCap = if (network != null) cm?.getNetworkCapabilities(network) else null
                netCap?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
            } catch (e: Exception) {
                false
            }
            if (isWifi) {
                (refreshHelper.value as MuzeiRefreshHelper).refresh(getContext(), settings)
            }
        } else {
            (refreshHelper.value as MuzeiRefreshHelper).refresh(getContext(), settings)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Reading value creates the helper here if no load has run yet, only to release it.
        val current = refreshHelper.value as MuzeiRefreshHelper
        MuzeiRefreshHelper.release(current)
    }
}
