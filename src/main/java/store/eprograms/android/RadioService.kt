/*
 * Runs one radio stream at a time in a foreground service. Callers use play and stop, which
 * deliver intents to onStartCommand. A play request ends any current stream with halt, enters the
 * foreground, takes audio focus and prepares a MediaPlayer asynchronously; every other request
 * halts and stops the service. Other components read currentUrl, and each change is announced by
 * broadcast as buffering, playing, stopped or error. fail and onDestroy share halt, so the player,
 * focus and notification are released on every exit path.
 */
package store.eprograms.android

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.IBinder

/**
 * Plays one internet-radio stream in the background, in the foreground with a notification,
 * holding audio focus. Every change of state is broadcast to this app as RADIO_STATE.
 */
class RadioService : Service() {

    companion object {
        const val ACTION_STATE = "store.eprograms.android.RADIO_STATE"
        private const val ACTION_PLAY = "store.eprograms.android.RADIO_PLAY"
        private const val ACTION_STOP = "store.eprograms.android.RADIO_STOP"
        private const val CHANNEL = "radio"
        private const val NOTIFICATION_ID = 1

        /** The stream being played or buffered, null when stopped. */
        @Volatile var currentUrl: String? = null
            private set

        /** True from a play request until the stream stops or fails, buffering included. */
        fun isPlaying(): Boolean = currentUrl != null

        fun play(context: Context, url: String, name: String) {
            // startForegroundService obliges the service to call startForeground soon after, which
            // start does right after halt.
            context.startForegroundService(Intent(context, RadioService::class.java)
                .setAction(ACTION_PLAY).putExtra("url", url).putExtra("name", name))
        }

        fun stop(context: Context) {
            context.startService(Intent(context, RadioService::class.java).setAction(ACTION_STOP))
        }
    }

    private var player: MediaPlayer? = null
    private var focus: AudioFocusRequest? = null
    private val audio get() = getSystemService(AudioManager::class.java)
    /**
     * The focus request and the player share one set of attributes, so both describe the same
     * media use.
     */
    private val attributes = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any other intent, including a null one or the STOP action, takes the stop branch and
        // broadcasts stopped.
        if (intent?.action == ACTION_PLAY) {
            start(intent.getStringExtra("url").orEmpty(), intent.getStringExtra("name").orEmpty())
        } else {
            halt()
            broadcast("stopped")
            stopSelf()
        }
        // START_NOT_STICKY means the system does not recreate the service to resume the stream if
        // the process is killed.
        return START_NOT_STICKY
    }

    private fun start(url: String, name: String) {
        // Halting first releases any previous player, so choosing another station replaces the
        // stream without a stopped broadcast. It must come before startForeground because halt
        // leaves the foreground.
        halt()
        startForeground(NOTIFICATION_ID, notification(name))
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(attributes)
            .setOnAudioFocusChangeListener { if (it == AudioManager.AUDIOFOCUS_LOSS) stop(this) }
            .build()
        // When focus is refused, the service fails with the focus message before any player
        // exists.
        if (audio.requestAudioFocus(request) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return fail(getString(R.string.radio_focus_denied))
        }
        focus = request
        // Set before preparing, so isPlaying already reports true while the stream buffers.
        currentUrl = url
        broadcast("buffering")
        val mp = MediaPlayer()
        player = mp
        mp.setAudioAttributes(attributes)
        mp.setOnPreparedListener { it.start(); broadcast("playing") }
        mp.setOnErrorListener { _, _, _ -> fail(getString(R.string.radio_stream_failed)); true }
        try {
            mp.setDataSource(url)
            mp.prepareAsync()
        } catch (e: Exception) {
            fail(getString(R.string.radio_stream_failed))
        }
    }

    private fun notification(name: String): Notification {
        val channel = NotificationChannel(CHANNEL, getString(R.string.radio_channel), NotificationManager.IMPORTANCE_LOW)
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        return Notification.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_radio)
            .setContentTitle(name)
            .setContentText(getString(R.string.radio_playing))
            .setOngoing(true)
            .build()
    }

    private fun fail(message: String) {
        halt()
        broadcast("error", message)
        stopSelf()
    }

    /** Releases the player and the audio focus and leaves the foreground. */
    private fun halt() {
        player?.release()
        player = null
        currentUrl = null
        focus?.let { audio.abandonAudioFocusRequest(it) }
        focus = null
        // STOP_FOREGROUND_REMOVE also takes the notification away.
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    private fun broadcast(state: String, message: String? = null) {
        // setPackage limits delivery to receivers in this app. message stays null for every state
        // except error.
        sendBroadcast(Intent(ACTION_STATE).setPackage(packageName)
            .putExtra("state", state).putExtra("message", message))
    }

    override fun onDestroy() {
        halt()
        super.onDestroy()
    }
}
