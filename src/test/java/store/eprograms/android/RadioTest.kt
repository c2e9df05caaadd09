/*
 * Robolectric tests for RadioActivity together with RadioService. The activity asks for playback
 * only through service intents, and it learns the outcome from the service's broadcasts. deliver
 * passes each started intent to a single service instance. ShadowMediaPlayer is seeded per stream
 * URL to control preparation and failures, and the shadow AudioManager is set to refuse focus.
 */
package store.eprograms.android

import android.media.AudioManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.io.IOException
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class RadioTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Null until the first deliver creates the service.
     */
    private var service: ServiceController<RadioService>? = null

    private fun open(): RadioActivity {
        signIn()
        val a = Robolectric.buildActivity(RadioActivity::class.java).setup().get()
        idleUntil { a.list.adapter.count > 0 }
        return a
    }

    private fun RadioActivity.names() = (0 until list.adapter.count).map { row(it).text(R.id.name) }
    private fun RadioActivity.search(q: String) {
        findViewById<TextView>(R.id.search).text = q
        findViewById<View>(R.id.search_button).performClick()
        idleUntil { findViewById<View>(R.id.progress).visibility == View.GONE }
    }

    /** Hands what the app started to the service, as the system does. */
    private fun deliver() {
        val intent = shadowOf(app).nextStartedService
        // The first intent creates the service; later ones reuse the controller with the new
        // intent.
        service = service?.withIntent(intent) ?: Robolectric.buildService(RadioService::class.java, intent).create()
        service!!.startCommand(0, 1)
        // Idling the main looper lets the broadcasts reach the activity before the test reads its
        // views.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun blankSearchGivesTopStationsAndNameSearchFilters() {
        val a = open()
        assertEquals(listOf("Quran Radio", "Jazz FM", "News 24"), a.names())
        assertEquals("Egypt", a.row(0).text(R.id.country))
        // A station without a country shows the unknown-country text.
        assertEquals(app.getString(R.string.radio_unknown_country), a.row(1).text(R.id.country))
        // Lowercase jazz matches Jazz FM, and a query with no match shows radio_no_results.
        a.search("jazz")
        assertEquals(listOf("Jazz FM"), a.names())
        a.search("nothing like it")
        assertEquals(app.getString(R.string.radio_no_results), a.text(R.id.empty))
    }

    @Test fun starSavesFavoritesAndTheTabShowsThem() {
        val a = open()
        a.row(2).findViewById<View>(R.id.favorite).performClick()
        idleUntil { apiGet("favorites.php").second.getJSONArray("stations").length() == 1 }
        val again = Robolectric.buildActivity(RadioActivity::class.java).setup().get()
        // The tab is clicked again on each check until the favorites have loaded.
        idleUntil { again.findViewById<View>(R.id.tab_favorites).performClick(); again.names() == listOf("News 24") }

        again.row(0).findViewById<View>(R.id.favorite).performClick()
        // Unstarring empties the tab at once; the server count reaches zero afterwards.
        assertEquals(app.getString(R.string.radio_no_favorites), again.text(R.id.empty))
        idleUntil { apiGet("favorites.php").second.getJSONArray("stations").length() == 0 }
    }

    @Test fun tapPlaysInTheServiceAndTapOrStopStops() {
        val a = open()
        // Duration 600000 ms with a 50 ms preparation delay, so the player stays buffering until
        // the looper advances past 50 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://radio.example/quran.mp3"), ShadowMediaPlayer.MediaInfo(600000, 50))
        a.list.performItemClick(a.row(0), 0, 0)
        deliver()
        assertEquals(app.getString(R.string.radio_buffering), a.text(R.id.status))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(app.getString(R.string.radio_playing), a.text(R.id.status))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.stop).visibility)
        assertEquals(View.VISIBLE, a.row(0).findViewById<View>(R.id.playing).visibility)
        assertEquals("Quran Radio", shadowOf(service!!.get()).lastForegroundNotification.extras.getString("android.title"))

        // Tapping the station that is playing sends a stop rather than a new play.
        a.list.performItemClick(a.row(0), 0, 0)
        deliver()
        assertFalse(RadioService.isPlaying())
        assertEquals(app.getString(R.string.radio_stopped), a.text(R.id.status))
        assertEquals(View.GONE, a.row(0).findViewById<View>(R.id.playing).visibility)

        a.list.performItemClick(a.row(0), 0, 0)
        deliver()
        assertTrue(RadioService.isPlaying())
        a.findViewById<View>(R.id.stop).performClick()
        deliver()
        assertEquals(View.GONE, a.findViewById<View>(R.id.stop).visibility)
    }

    @Test fun failingStreamOrDeniedFocusReportsAnError() {
        val a = open()
        // setDataSource throws IOException for this URL, so start reports stream_failed and the
        // status returns to stopped.
        ShadowMediaPlayer.addException(DataSource.toDataSource("https://radio.example/news24.mp3"), IOException("gone"))
        a.list.performItemClick(a.row(2), 2, 2)
        deliver()
        assertEquals(app.getString(R.string.radio_stream_failed), ShadowToast.getTextOfLatestToast())
        assertEquals(app.getString(R.string.radio_stopped), a.text(R.id.status))
        assertFalse(RadioService.isPlaying())

        // Only the next focus request is refused, so this play fails before any player is made.
        shadowOf(app.getSystemService(AudioManager::class.java)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        a.list.performItemClick(a.row(0), 0, 0)
        deliver()
        assertEquals(app.getString(R.string.radio_focus_denied), ShadowToast.getTextOfLatestToast())
    }
}
