/*
 * Shows the site's app catalogue with the user's pinned entries in a section above the full list,
 * next to profile widgets for coins, avatar and an email-verification banner. load fetches the
 * catalogue and then the pins, and rebuild flattens both into the rows list that RowAdapter draws;
 * catalogue, pins and rows are shared state changed by load, togglePin and rebuild. Tapping an
 * entry goes through open, which picks a native screen, the plain browser, or a signed-in bridge
 * link for the site's own host. Avatar images are encoded on one background thread and posted back
 * to the main looper before upload.
 */
package store.eprograms.android

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.io.ByteArrayOutputStream
import java.util.LinkedHashSet
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject
import store.eprograms.android.databinding.ActivityHomeBinding

/**
 * The catalogue: the user's pinned apps at the top, every app below.
 */
class HomeActivity : AppCompatActivity() {

    /**
     * Every field is filled with optString, so a missing JSON field becomes empty text, and screen
     * defaults to "web".
     */
    class AppEntry(val name: String, val desc: String, val url: String, val icon: String, val screen: String) {
        val key: String get() = url.trimEnd('/') + "/"
    }

    /**
     * A row with no app is a header; the "nothing pinned" placeholder is built the same way, so it
     * is also disabled and not clickable.
     */
    private class Row(val title: String?, val app: AppEntry?) {
        val isHeader get() = app == null
    }

    private companion object {
        const val GATE_HOST = "portal.example"
        /**
         * Base for the gold link, openOnSite paths, the sso bridge and relative avatar names.
         */
        const val GATE_HOST_URL = "https://$GATE_HOST"
    }

    private lateinit var b: ActivityHomeBinding
    private lateinit var adapter: RowAdapter
    /**
     * Pins is a LinkedHashSet, so it drops duplicate URLs and keeps insertion order; rows is
     * always rebuilt from catalogue and pins, never edited directly.
     */
    private val catalogue = ArrayList<AppEntry>()
    private val pins = LinkedHashSet<String>()
    private val rows = ArrayList<Row>()
    /**
     * A single thread, so avatar encodes run one at a time in the order they were picked.
     */
    private val worker = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    // System file picker for the avatar.
    private val pickAvatar = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) uploadAvatar(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(b.root)

        adapter = RowAdapter()
        b.list.adapter = adapter
        // The position indexes rows directly; header rows have no app, so the let does nothing for
        // them.
        b.list.setOnItemClickListener { _, _, position, _ -> rows[position].app?.let { open(it) } }

        b.btnNews.setOnClickListener { startActivity(Intent(this, NewsActivity::class.java)) }
        b.goldLink.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(GATE_HOST_URL))) }
        b.signOut.setOnClickListener { confirmSignOut() }
        b.verifyBanner.setOnClickListener { openOnSite("/verify.php") }
        b.retry.setOnClickListener { load() }

        // Tapping the photo or the "change" hint opens the system picker.
        b.avatar.clipToOutline = true
        b.avatar.setOnClickListener { pickAvatar.launch("image/*") }
        b.avatarHint.setOnClickListener { pickAvatar.launch("image/*") }

        // Cached values from App are shown at once, and refreshProfile overwrites them when the
        // server answers.
        b.welcome.text = App.username
        showCoins(App.coins)
        showAvatar(App.avatar)
        showVerified(App.isVerified)

        load()
        refreshProfile()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the profile each time the screen comes back; on a fresh start this follows the
        // call already made in onCreate.
        refreshProfile()
    }

    override fun onDestroy() {
        // Shutdown lets an encode already queued finish but accepts no new tasks.
        worker.shutdown()
        super.onDestroy()
    }

    /**
     * Hides any earlier error and shows the spinner, then chains two requests: catalogue first,
     * pins only after it succeeds.
     */
    private fun load() {
        b.empty.visibility = View.GONE
        b.retry.visibility = View.GONE
        b.progress.visibility = View.VISIBLE

        Api.get("apps.php", App.token) { res ->
            val arr = res.json?.optJSONArray("apps")
            // A failed or array-less reply leaves catalogue and rows as they were and offers the
            // retry button.
            if (!res.ok || arr == null) {
                b.progress.visibility = View.GONE
                b.empty.text = res.error ?: getString(R.string.err_generic)
                b.empty.visibility = View.VISIBLE
                b.retry.visibility = View.VISIBLE
                return@get
            }
            // Cleared only after a good reply; array items that are not objects are skipped.
            catalogue.clear()
            for (i in 0 until arr.length()) {
                arr.optJSONObject(i)?.let {
                    catalogue.add(AppEntry(it.optString("name"), it.optString("desc"), it.optString("url"), it.optString("icon"), it.optString("screen", "web")))
                }
            }
            // Then the user's pins. A failure here just leaves nothing pinned.
            Api.get("pins.php", App.token) { pinRes ->
                b.progress.visibility = View.GONE
                // Cleared even when the pins request failed, so a failure shows nothing pinned
                // rather than stale pins.
                pins.clear()
                pinRes.json?.optJSONArray("urls")?.let { a -> for (i in 0 until a.length()) pins.add(a.optString(i)) }
                rebuild()
            }
        }
    }

    /** Pinned apps first, then the full catalogue. */
    private fun rebuild() {
        // Example: catalogue [A, B, C] with pins {B} gives Pinned header, B, All header, A, B, C,
        // so a pinned app appears twice. A pin matching no catalogue key stays in pins but is not
        // shown.
        rows.clear()
        val pinned = catalogue.filter { it.key in pins }
        rows.add(Row(getString(R.string.section_pinned), null))
        if (pinned.isEmpty()) rows.add(Row(getString(R.string.no_pinned), null))
        else pinned.forEach { rows.add(Row(null, it)) }
        rows.add(Row(getString(R.string.section_all), null))
        catalogue.forEach { rows.add(Row(null, it)) }
        adapter.notifyDataSetChanged()
        // The empty text is only shown here, never hidden; load hides it before each fetch.
        if (catalogue.isEmpty()) { b.empty.setText(R.string.no_apps); b.empty.visibility = View.VISIBLE }
    }

    /** Optimistically toggle a pin, then sync with the site; revert on failure. */
    private fun togglePin(app: AppEntry) {
        // remove returns false when the key was absent, so this one line flips the pin either way.
        if (!pins.remove(app.key)) pins.add(app.key)
        rebuild()
        // The whole pin set is sent, not just the change.
        val arr = JSONArray(); pins.forEach { arr.put(it) }
        Api.post("pins.php?action=set", JSONObject().put("urls", arr), App.token) { res ->
            if (!res.ok) {
                // Reverts by flipping the same key once more, then redraws and tells the user.
                if (!pins.remove(app.key)) pins.add(app.key)
                rebuild()
                Toast.makeText(this, res.error ?: getString(R.string.pin_failed), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun open(app: AppEntry) {
        // An entry whose screen names a native screen opens it; any other goes to the web.
        val screen = mapOf("radio" to RadioActivity::class.java, "translate" to TranslateActivity::class.java)[app.screen]
        // Only the screen values "radio" and "translate" open native screens; any other value,
        // including "web", falls through.
        if (screen != null) { startActivity(Intent(this, screen)); return }
        // The prefix check admits both http and https URLs; anything else is rejected.
        if (!app.url.startsWith("http")) { Toast.makeText(this, R.string.err_generic, Toast.LENGTH_SHORT).show(); return }
        val target = Uri.parse(app.url)
        // The bridge carries our account, so it only ever goes to our own host.
        // Anything else goes to the browser, untouched.
        if (target.host != GATE_HOST) { browse(target); return }
        // Unverified users get a warning first.
        if (!App.isVerified) Toast.makeText(this, R.string.verify_needed, Toast.LENGTH_LONG).show()
        signedInBrowse(target)
    }

    /** Open a path on the site, signed in. */
    private fun openOnSite(path: String) {
        // The path must begin with "/", since it is appended straight to the host URL.
        signedInBrowse(Uri.parse(GATE_HOST_URL + path))
    }

    /**
     * Open [target] with the session bridged in through an sso.php code, so it
     * doesn't ask to log in. Falls back to opening [target] directly if no code
     * comes back.
     */
    private fun signedInBrowse(target: Uri) {
        // The signed-out check runs first, so a revoked session signs out instead of opening the
        // page.
        Api.post("sso.php", JSONObject(), App.token) { res ->
            if (res.signedOut) return@post signedOutElsewhere()
            // orEmpty covers a missing body as well as a missing code, and both fall back to plain
            // browsing.
            val code = res.json?.optString("code").orEmpty()
            if (code.isEmpty()) { browse(target); return@post }   // degrade gracefully
            val next = ((target.encodedPath ?: "/") + (target.encodedQuery?.let { "?$it" } ?: ""))
            val bridge = Uri.parse("$GATE_HOST_URL/sso.php").buildUpon()
                .appendQueryParameter("code", code)
                .appendQueryParameter("next", next)
                .build()
            browse(bridge)
        }
    }

    /** Open [target] with ACTION_VIEW. */
    private fun browse(target: Uri) {
        // Without an app to handle ACTION_VIEW, the user only sees a toast.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, target))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, R.string.err_generic, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Resize/crop the picked image to a 512px center-square JPEG (to keep the
     * payload small), then upload it.
     */
    private fun uploadAvatar(uri: Uri) {
        // The hint doubles as the progress text and is reset on every outcome below.
        b.avatarHint.setText(R.string.avatar_uploading)
        worker.execute {
            // Any exception while reading or decoding becomes null and is reported as a bad image.
            val base64 = try { encodeAvatar(uri) } catch (e: Exception) { null }
            // Views and the upload call are only touched after posting back to the main looper.
            main.post {
                if (base64 == null) {
                    b.avatarHint.setText(R.string.avatar_change)
                    Toast.makeText(this, R.string.avatar_bad, Toast.LENGTH_SHORT).show()
                    return@post
                }
                Api.post("me.php?action=upload", JSONObject().put("image", base64), App.token) { res ->
                    b.avatarHint.setText(R.string.avatar_change)
                    if (res.signedOut) return@post signedOutElsewhere()
                    val u = res.json?.optJSONObject("user")
                    if (u == null) {
                        Toast.makeText(this, res.error ?: getString(R.string.err_generic), Toast.LENGTH_SHORT).show()
                        return@post
                    }
                    // The server's user object replaces the cached one before the new avatar is
                    // shown.
                    App.updateUser(u)
                    showAvatar(u.optString("avatar"))
                    Toast.makeText(this, R.string.avatar_done, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /** Decode -> square center-crop -> 512px JPEG -> base64 (no data: prefix). */
    private fun encodeAvatar(uri: Uri): String? {
        // First pass reads only the dimensions, without allocating pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

        // Downsample so we decode near the target size instead of a giant bitmap.
        var sample = 1
        val shortEdge = minOf(bounds.outWidth, bounds.outHeight)
        // Example: 4000x3000 has short edge 3000; 3000/2 and 3000/4 are at least 512 but 3000/8 =
        // 375 is not, so sample is 4 and the decode is about 1000x750.
        while (shortEdge / (sample * 2) >= 512) sample *= 2
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        // A fresh stream is opened because the bounds pass has already consumed the first one.
        val src = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) } ?: return null

        // Center-crop to a square, then cap at 512px.
        val side = minOf(src.width, src.height)
        // For 1000x750, side is 750 and the crop starts at x 125, y 0.
        var square = Bitmap.createBitmap(src, (src.width - side) / 2, (src.height - side) / 2, side, side)
        // Only larger squares are scaled; a short edge of 512 or less is uploaded at its own size.
        if (side > 512) square = Bitmap.createScaledBitmap(square, 512, 512, true)

        val out = ByteArrayOutputStream()
        square.compress(Bitmap.CompressFormat.JPEG, 88, out)
        // NO_WRAP keeps the base64 on one line so it sits cleanly in the JSON string.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    /** Refresh coins/avatar/verified from the API. */
    private fun refreshProfile() {
        Api.get("me.php", App.token) { res ->
            if (res.signedOut) return@get signedOutElsewhere()
            // A reply without a user object changes nothing on screen.
            val u = res.json?.optJSONObject("user") ?: return@get
            App.updateUser(u)
            showCoins(u.optInt("coins"))
            showAvatar(u.optString("avatar"))
            showVerified(u.optBoolean("email_verified"))
        }
    }

    private fun showCoins(c: Int) { b.coins.text = getString(R.string.coins_only, c.toString()) }

    /** Unverified email → show the verify banner. */
    private fun showVerified(verified: Boolean) {
        b.verifyBanner.visibility = if (verified) View.GONE else View.VISIBLE
    }

    private fun showAvatar(avatar: String?) {
        // A blank avatar keeps whatever image is already shown.
        if (avatar.isNullOrBlank()) return
        // Bare file names are resolved under the site's avatar folder; full URLs are used as
        // given.
        val resolved = if (avatar.startsWith("http")) avatar
        else "$GATE_HOST_URL/uploads/avatars/" + avatar
        ImageLoader.load(resolved, b.avatar)
    }

    /**
     * The API signalled the session was revoked. Clear the local copy and land
     * on the login screen. Mirrors confirmSignOut()'s navigation, minus the
     * logout call.
     */
    private fun signedOutElsewhere() {
        // Several requests may report a revoked session; only the first one signs out and
        // navigates.
        if (isFinishing) return
        App.signOut()
        Toast.makeText(this, R.string.session_expired, Toast.LENGTH_LONG).show()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    private fun confirmSignOut() {
        AlertDialog.Builder(this)
            .setMessage(R.string.sign_out_confirm)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.sign_out) { _, _ ->
                Api.post("auth.php?action=logout", JSONObject(), App.token) { }   // best-effort; sign out locally regardless
                App.signOut()
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
            .show()
    }

    private inner class RowAdapter : BaseAdapter() {
        override fun getCount(): Int = rows.size
        override fun getItem(position: Int): Row = rows[position]
        override fun getItemId(position: Int): Long = position.toLong()
        /**
         * Two view types keep header and app views in separate recycle pools, so convertView
         * always matches the row kind.
         */
        override fun getViewTypeCount(): Int = 2
        override fun getItemViewType(position: Int): Int = if (rows[position].isHeader) 0 else 1
        override fun isEnabled(position: Int): Boolean = !rows[position].isHeader

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row = rows[position]
            val inflater = LayoutInflater.from(this@HomeActivity)
            if (row.isHeader) {
                val v = (convertView as? TextView)
                    ?: (inflater.inflate(R.layout.item_section, parent, false) as TextView)
                v.text = row.title
                return v
            }
            val v = convertView ?: inflater.inflate(R.layout.item_app, parent, false)
            // Non-header rows are always built with an app, which the !! relies on.
            val app = row.app!!
            v.findViewById<TextView>(R.id.name).text = app.name
            v.findViewById<TextView>(R.id.desc).text = app.desc.replace("\r\n", " ").trim()
            val pinned = app.key in pins
            v.findViewById<TextView>(R.id.badge).visibility = if (pinned) View.VISIBLE else View.GONE
            v.findViewById<TextView>(R.id.pin).let { tv ->
                tv.setText(if (pinned) R.string.unpin_action else R.string.pin_action)
                tv.setOnClickListener { togglePin(app) }
            }
            val icon = v.findViewById<ImageView>(R.id.icon)
            // The placeholder is set first so a recycled view does not show the previous row's
            // icon while the new one loads.
            icon.setImageResource(R.drawable.ic_app_placeholder)
            ImageLoader.load(app.icon, icon)
            return v
        }

        /**
         * Required together with isEnabled for ListView to skip clicks on header rows.
         */
        override fun areAllItemsEnabled(): Boolean = false
    }
}
