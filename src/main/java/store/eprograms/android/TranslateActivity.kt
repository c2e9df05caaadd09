/*
 * Screen that sends typed or spoken text to Api.translate between Arabic and English and reads the
 * result aloud. The from and to codes drive the labels, the translation request, the recognizer's
 * language and the speech locale. Microphone input passes through the permission launcher into
 * listen, whose listener writes the heard text into the source field. listening records whether a
 * session is open, so the mic button toggles. The recognizer and the text-to-speech engine are
 * created once and released in onDestroy.
 */
package store.eprograms.android

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale
import store.eprograms.android.databinding.ActivityTranslateBinding

/** Translates between Arabic and English through Api.translate, with speech in and out. */
class TranslateActivity : AppCompatActivity() {
    private lateinit var b: ActivityTranslateBinding
    /**
     * Language codes; only "ar" and "en" are used, and the swap button exchanges them.
     */
    private var from = "ar"
    private var to = "en"
    private var recognizer: SpeechRecognizer? = null
    private var listening = false
    private var tts: TextToSpeech? = null

    /**
     * Registered as a property so it exists before the activity starts, which the result API
     * requires. A denial only shows a toast.
     */
    private val askMic = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) listen() else toast(R.string.mic_denied)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityTranslateBinding.inflate(layoutInflater)
        setContentView(b.root)
        showLanguages()
        // to.also returns the old target before its block sets to = from, so ar→en becomes en→ar.
        b.swap.setOnClickListener { from = to.also { to = from }; showLanguages() }
        b.translateButton.setOnClickListener { translate() }
        b.mic.setOnClickListener {
            when {
                // Stopping resets the button at once instead of waiting for the listener.
                listening -> { recognizer?.stopListening(); setListening(false) }
                checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED -> listen()
                else -> askMic.launch(Manifest.permission.RECORD_AUDIO)
            }
        }
        b.speak.setOnClickListener { speak() }
        tts = TextToSpeech(this) { }
    }

    /**
     * Any code other than ar is shown as English.
     */
    private fun languageName(code: String) = getString(if (code == "ar") R.string.lang_arabic else R.string.lang_english)

    private fun showLanguages() {
        b.sourceLabel.text = languageName(from)
        b.targetLabel.text = languageName(to)
    }

    private fun translate() {
        val text = b.source.text.toString().trim()
        // Input made only of whitespace counts as empty and sends nothing.
        if (text.isEmpty()) { toast(R.string.enter_text_first); return }
        // The button stays disabled until the callback runs, so repeat taps cannot send a second
        // request in the meantime.
        b.translateButton.isEnabled = false
        b.result.setText(R.string.processing)
        Api.translate(text, from, to) { result, error ->
            b.translateButton.isEnabled = true
            // A null result clears the field, replacing the processing text.
            b.result.text = result.orEmpty()
            if (error != null) Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        }
    }

    private fun listen() {
        if (!SpeechRecognizer.isRecognitionAvailable(this)) { toast(R.string.speech_unavailable); return }
        // One recognizer is created on first use and reused. Setting the listener each time
        // replaces the previous one.
        val r = recognizer ?: SpeechRecognizer.createSpeechRecognizer(this).also { recognizer = it }
        r.setRecognitionListener(object : RecognitionListener {
            override fun onResults(results: Bundle?) {
                setListening(false)
                // Only the first, highest-ranked hypothesis is used.
                val heard = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
                if (heard.isNullOrBlank()) toast(R.string.nothing_heard) else b.source.setText(heard)
            }
            override fun onError(error: Int) {
                setListening(false)
                // No match and a speech timeout mean silence rather than failure, so they get the
                // nothing-heard message.
                val nothing = error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT
                toast(if (nothing) R.string.nothing_heard else R.string.speech_failed)
            }
            // The interface requires these callbacks; none of them changes state here.
            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        r.startListening(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, from))
        setListening(true)
    }

    private fun setListening(on: Boolean) {
        listening = on
        b.mic.setText(if (on) R.string.mic_stop else R.string.mic_start)
        b.source.setHint(if (on) R.string.listening else R.string.source_hint)
    }

    private fun speak() {
        val text = b.result.text.toString()
        if (text.isBlank()) return
        // The result is in the target language, so the voice follows to. QUEUE_FLUSH cuts off any
        // speech still playing.
        tts?.language = Locale(to)
        tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "result")
    }

    private fun toast(res: Int) = Toast.makeText(this, res, Toast.LENGTH_SHORT).show()

    override fun onDestroy() {
        // Both engines hold system resources that are released here when the screen is destroyed.
        recognizer?.destroy()
        tts?.shutdown()
        super.onDestroy()
    }
}
