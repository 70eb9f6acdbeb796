/*
 * Builds Coil's image loader for the app. ImageLoaderBuilder hands Coil its call factory and both
 * caches as lazies, so each is made only when Coil first needs it, and it sets its request
 * defaults by reflection. HttpDispatcher holds request limits apart from OkHttp's Dispatcher until
 * promoteCalls copies them over. HttpClient builds its client on that same dispatcher object.
 */
package unnamed

import android.content.Context

import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.DefaultRequestOptions

import okhttp3.Call
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

typealias AppImageLoader = ImageLoader
typealias RequestDefaults = DefaultRequestOptions

interface ImageLoaderProvider : ImageLoaderFactory {
    fun buildImageLoader(): AppImageLoader

    override fun newImageLoader() = buildImageLoader()
}

class HttpDispatcher {
    val dispatcher = Dispatcher()
    var maxRequests = dispatcher.maxRequests
    var maxRequestsPerHost = dispatcher.maxRequestsPerHost

    /**
     * OkHttp's setters may start queued calls at once, and until this runs, changes to the two
     * fields reach nothing.
     */
    fun promoteCalls() {
        dispatcher.maxRequests = maxRequests
        dispatcher.maxRequestsPerHost = maxRequestsPerHost
    }
}

class HttpClientBuilder {
    var dispatcher = HttpDispatcher()
}

class HttpClient(builder: HttpClientBuilder) : Call.Factory by OkHttpClient.Builder().dispatcher(builder.dispatcher.dispatcher).build()

/**
 * An n of 0 gives a memory cache, and any other n gives a disk cache under cacheDir/image_cache.
 */
fun CacheInitializer(context: Context, n: Int): () -> Any = {
    if (n == 0) MemoryCache.Builder(context).build() else DiskCache.Builder().directory(context.cacheDir.resolve("image_cache")).build()
}

class ImageLoaderBuilder(val context: Context) {
    var defaults = RequestDefaults()
    lateinit var callFactory: Lazy<Call.Factory>
    lateinit var memoryCache: Lazy<Any>
    lateinit var diskCache: Lazy<Any>

    // Coil's builder has no setter for all the defaults at once.
    fun build() = ImageLoader.Builder(context)
        .callFactory { callFactory.value }
        .memoryCache { memoryCache.value as MemoryCache }
        .diskCache { diskCache.value as DiskCache }
        .apply { javaClass.getDeclaredField("defaults").also { it.isAccessible = true }.set(this, defaults) }
        .build()
}
