/*
 * Downloads a JSON array of wallpapers from the URL in the json_url string and keeps those whose
 * comma-separated collections share one with the muzei_collections setting. It then replaces
 * Muzei's artwork with them. The last list stays in wallpapers until release sets it to null.
 */
package unnamed

import android.content.Context
import android.net.Uri

import com.app.dashboard.glassify.R
import com.google.android.apps.muzei.api.provider.Artwork
import com.google.android.apps.muzei.api.provider.ProviderContract

import java.net.URL

import org.json.JSONArray

class MuzeiRefreshHelper {
    var wallpapers: List<Artwork>? = null

    fun refresh(context: Context, settings: AppPreferences) {
        // Removing "" turns an empty setting into an empty list, which lets every item through;
        // "Nature, " gives [Nature].
        val chosen = settings.prefs.getString("muzei_collections", "")!!.split(',').map { it.trim() } - ""
        val json = JSONArray(URL(context.getString(R.string.json_url)).readText())
        val list = (0 until json.length()).map { json.getJSONObject(it) }
            .filter { item -> chosen.isEmpty() || item.optString("collections").split(',').any { it.trim() in chosen } }
            .map { Artwork(it.optString("name"), it.optString("author"), Uri.parse(it.optString("url"))) }
        wallpapers = list
        ProviderContract.getProviderClient(context, context.packageName + ".muzei").setArtwork(list)
    }

    companion object {
        fun release(helper: MuzeiRefreshHelper) {
            helper.wallpapers = null
        }
    }
}
