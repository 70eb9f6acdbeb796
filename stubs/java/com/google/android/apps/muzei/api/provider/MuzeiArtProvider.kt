// Stand-in for Muzei's provider API 3.4, which no registry serves.
package com.google.android.apps.muzei.api.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import androidx.core.app.RemoteActionCompat

class Artwork(val title: String?, val byline: String?, val uri: Uri?)

class ProviderClient {
    var artworks = listOf<Artwork>()
    /**
     * This only keeps the list in memory, whereas Muzei's client writes the artwork into its
     * provider's database.
     */
    fun setArtwork(artworks: List<Artwork>) { this.artworks = artworks }
}

object ProviderContract {
    val clients = HashMap<String, ProviderClient>()
    fun getProviderClient(context: Context, authority: String) = clients.getOrPut(authority) { ProviderClient() }
}

abstract class MuzeiArtProvider : ContentProvider() {
    open fun getCommandActions(artwork: Artwork) = listOf<RemoteActionCompat?>()
    abstract fun onLoadRequested(initial: Boolean)

    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
}
