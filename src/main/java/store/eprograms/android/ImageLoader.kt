/*
 * Fetches remote images on a three-thread pool, shrinks them while decoding, caches them by URL
 * and shows them in an ImageView on the main thread. load tags the target view with the requested
 * URL before starting any work. The background task fetches, caches and then posts the result
 * back. The post applies the bitmap only if the view's tag still equals that URL, so a reused list
 * row shows its latest request rather than an earlier one.
 */
package store.eprograms.android

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/** Loads remote images off the main thread with a small in-memory LRU cache. */
object ImageLoader {
    private val pool = Executors.newFixedThreadPool(3)
    private val main = Handler(Looper.getMainLooper())
    /**
     * The limit is in bytes because sizeOf returns each bitmap's byteCount; 4 MiB holds about four
     * 512x512 ARGB_8888 bitmaps of 1 MiB each.
     */
    private val cache = object : LruCache<String, Bitmap>(4 * 1024 * 1024) {
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount
    }

    fun load(url: String?, target: ImageView) {
        if (url.isNullOrBlank() || !url.startsWith("http")) {
            // Clearing the tag makes any pending fetch for this view skip setting its bitmap; the
            // image already shown is left in place.
            target.setTag(R.id.tag_image_url, null); return
        }
        target.setTag(R.id.tag_image_url, url)
        cache.get(url)?.let { target.setImageBitmap(it); return }
        pool.execute {
            // A failed fetch leaves the view unchanged and caches nothing.
            val bmp = fetch(url) ?: return@execute
            cache.put(url, bmp)
            main.post {
                // ignore if the row was recycled to another image meanwhile
                if (target.getTag(R.id.tag_image_url) == url) target.setImageBitmap(bmp)
            }
        }
    }

    private fun fetch(url: String): Bitmap? {
        var conn: HttpURLConnection? = null
        return try {
            conn = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 10000; readTimeout = 15000
                instanceFollowRedirects = true
                setRequestProperty("User-Agent", "ePrograms-Android/1.0")
            }
            conn.inputStream.use { s ->
                val bytes = s.readBytes()
                // This first decode only reads the image size, so the sample size is chosen before
                // any pixels are allocated.
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
                val opts = BitmapFactory.Options().apply {
                    inSampleSize = sampleFor(bounds.outWidth, bounds.outHeight, 192)
                }
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
            }
        } catch (e: Exception) { null }
          finally { conn?.disconnect() }
    }

    /**
     * Doubles the sample while both halved sides stay at or above target. For example, 1000x800
     * with target 192 goes to 500x400 and then 250x200, giving 4. A failed bounds decode (sides of
     * -1) gives 1.
     */
    private fun sampleFor(w: Int, h: Int, target: Int): Int {
        var sample = 1
        var ww = w; var hh = h
        while (ww / 2 >= target && hh / 2 >= target) { ww /= 2; hh /= 2; sample *= 2 }
        return sample
    }
}
