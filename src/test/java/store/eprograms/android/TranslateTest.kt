/*
 * Drives TranslateActivity through its translate, swap, microphone and speak controls, and checks
 * the labels, result text and toasts. Translation replies arrive asynchronously and are awaited
 * with idleUntil. Speech recognition results and errors, and the spoken text, go through
 * Robolectric's shadows.
 */
package store.eprograms.android

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TranslateTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, already
     * created, started and resumed with its views in place.
     */
    private val a = Robolectric.buildActivity(TranslateActivity::class.java).setup().get()

    private fun text(id: Int) = a.text(id)
    private fun click(id: Int) = a.findViewById<View>(id).performClick()
    private fun translate(source: String) {
        a.findViewById<TextView>(R.id.source).text = source
        click(R.id.translate_button)
    }

    /** The device has a speech recognizer, as the test says. */
    private fun addRecognizer() {
        // Only the presence of a service that answers the recognition intent matters; the package
        // and class names are arbitrary.
        val info = ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "speech"; name = "Recognizer" } }
        // Without an entry for this intent, no recognizer resolves and the mic reports
        // speech_unavailable, as the last test shows.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE), info)
    }

    @Test fun translatesBothWaysAndRefusesBlankText() {
        // A new activity translates from Arabic by default.
        assertEquals(app.getString(R.string.lang_arabic), text(R.id.source_label))
        translate("مرحبا العالم")
        // The processing text is set as soon as the button is clicked, before any reply is posted,
        // so this check must run before idling.
        assertEquals(app.getString(R.string.processing), text(R.id.result))
        idleUntil { text(R.id.result) == "hello world" }

        // Swapping exchanges both labels, so the next request goes from English to Arabic.
        click(R.id.swap)
        assertEquals(app.getString(R.string.lang_english), text(R.id.source_label))
        assertEquals(app.getString(R.string.lang_arabic), text(R.id.target_label))
        translate("Good Morning")
        idleUntil { text(R.id.result) == "الخير صباح" }

        // Text made only of spaces counts as blank: it gets a toast, and the earlier result stays.
        translate("   ")
        assertEquals(app.getString(R.string.enter_text_first), ShadowToast.getTextOfLatestToast())
        assertEquals("الخير صباح", text(R.id.result))
    }

    @Test fun heardPhraseFillsSourceAndResultIsSpoken() {
        // Listening needs both the granted permission and a resolvable recognizer; while it
        // listens the button shows mic_stop.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        addRecognizer()
        click(R.id.mic)
        assertEquals(app.getString(R.string.mic_stop), text(R.id.mic))
        val heard = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("شكرا")) }
        // The first recognized phrase fills the source field, and the button goes back to
        // mic_start.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard)
        assertEquals("شكرا", text(R.id.source))
        assertEquals(app.getString(R.string.mic_start), text(R.id.mic))

        click(R.id.translate_button)
        idleUntil { text(R.id.result) == "thanks" }
        click(R.id.speak)
        // Speak reads out the current result text.
        assertEquals("thanks", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
    }

    @Test fun micRefusalsAndFailuresAreShown() {
        click(R.id.mic)
        val asked = shadowOf(a).lastRequestedPermission
        // With no permission granted, the click asks for it; the test answers a denial using the
        // request code and permissions the activity actually sent.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.mic_denied), ShadowToast.getTextOfLatestToast())

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        click(R.id.mic)
        // The permission is granted but no recognizer is registered yet, so no listening starts.
        assertEquals(app.getString(R.string.speech_unavailable), ShadowToast.getTextOfLatestToast())

        addRecognizer()
        click(R.id.mic)
        // No-match errors show nothing_heard, while the network error below shows speech_failed.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        assertEquals(app.getString(R.string.nothing_heard), ShadowToast.getTextOfLatestToast())
        click(R.id.mic)
        // The latest recognizer is fetched again after the new click, so the error reaches
        // whichever one the activity is using now.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NETWORK)
        assertEquals(app.getString(R.string.speech_failed), ShadowToast.getTextOfLatestToast())
    }
}
