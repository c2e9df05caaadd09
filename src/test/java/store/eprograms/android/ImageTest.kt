/*
 * Checks three things about ImageLoader.load: the image is set after the call returns, a repeated
 * URL is served from cache at once, and a view reused for a second URL ends with the second image.
 * red and green are the top-left pixels of the two served images.
 */
package store.eprograms.android

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val red = Color.rgb(198, 40, 40)
    private val green = Color.rgb(46, 125, 50)

    private fun color(v: ImageView) = (v.drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0)

    @Test fun imageLandsOffMainThreadIsCachedAndRecycledRowKeepsItsOwn() {
        val url = "https://portal.example/img/radio.png?test=1"
        val view = ImageView(app)
        ImageLoader.load(url, view)
        // Nothing is set synchronously; the bitmap arrives only after idling.
        assertNull(view.drawable)
        idleUntil { color(view) == red }
        val cached = ImageView(app)
        ImageLoader.load(url, cached)
        assertEquals(red, color(cached))

        // A recycled row asks for its new image before the old one has come.
        val row = ImageView(app)
        ImageLoader.load("https://portal.example/img/news.png?test=2", row)
        ImageLoader.load("https://portal.example/img/app.png?test=2", row)
        idleUntil { color(row) == green }
        // Waiting and idling once more gives the first request time to land, and the view must
        // still show green.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(green, color(row))
    }
}
