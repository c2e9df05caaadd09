/*
 * Lists radio stations from either a search or a favorites set stored on the server, and starts or
 * stops background playback through RadioService when a row is tapped. The `shown` list backs the
 * adapter and is rebuilt either from search results or from a copy of `favorites`, with
 * `showingFavorites` deciding which source owns it. A receiver registered between onStart and
 * onStop mirrors the service state in the status line and in each row's playing marker. Favorites
 * are loaded only in onCreate, and every star toggle posts the whole set back.
 */
package store.eprograms.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONArray
import org.json.JSONObject
import store.eprograms.android.databinding.ActivityRadioBinding

/**
 * Radio browser: search stations or show the user's favorites,
 * tap to play in the background.
 */
class RadioActivity : AppCompatActivity() {

    private lateinit var b: ActivityRadioBinding
    private val shown = ArrayList<Api.Station>()
    /**
     * Stations are identified by stream URL, both for favorites and for the playing marker;
     * insertion order is the order the favorites tab lists them in.
     */
    private val favorites = LinkedHashMap<String, Api.Station>()   // url → station
    private lateinit var adapter: StationAdapter
    private var showingFavorites = false

    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context?, i: Intent?) {
            // A missing or unknown state leaves the status text unchanged, but the rows are still
            // refreshed below.
            when (i?.getStringExtra("state")) {
                "playing" -> setStatus(getString(R.string.radio_playing), true)
                "buffering" -> setStatus(getString(R.string.radio_buffering), true)
                "stopped" -> setStatus(getString(R.string.radio_stopped), false)
                "error" -> {
                    setStatus(getString(R.string.radio_stopped), false)
                    i?.getStringExtra("message")?.let { Toast.makeText(this@RadioActivity, it, Toast.LENGTH_LONG).show() }
                }
            }
            // Redraws the rows so the playing marker follows the station the service now reports.
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityRadioBinding.inflate(layoutInflater).also { setContentView(it.root) }

        adapter = StationAdapter()
        b.list.adapter = adapter
        // The position indexes `shown` directly, so the tap acts on whichever list is currently
        // displayed.
        b.list.setOnItemClickListener { _, _, pos, _ -> toggle(shown[pos]) }

        b.search.setOnEditorActionListener { _, action, _ ->
            if (action == EditorInfo.IME_ACTION_SEARCH) { search(); true } else false
        }
        b.searchButton.setOnClickListener { search() }
        b.stop.setOnClickListener { RadioService.stop(this) }
        b.tabFavorites.setOnClickListener { showFavorites(true) }
        b.tabBrowse.setOnClickListener { showFavorites(false) }

        loadFavorites()
        search()
    }

    override fun onStart() {
        super.onStart()
        // Not exported, so only broadcasts sent from within this app reach the receiver.
        registerReceiver(stateReceiver,
            IntentFilter(RadioService.ACTION_STATE), Context.RECEIVER_NOT_EXPORTED)
        // Broadcasts sent while the screen is stopped are never received, so the status and the
        // rows' playing markers are read straight from the service each time it starts.
        setStatus(getString(if (RadioService.isPlaying()) R.string.radio_playing else R.string.radio_stopped),
            RadioService.isPlaying())
        adapter.notifyDataSetChanged()
    }

    override fun onStop() {
        super.onStop()
        // unregisterReceiver throws if the receiver is not registered; that exception is swallowed
        // here.
        runCatching { unregisterReceiver(stateReceiver) }
    }

    private fun search() {
        // Any search, including the one from onCreate, switches the view to the browse tab.
        showingFavorites = false; highlightTabs()
        b.progress.visibility = View.VISIBLE; b.empty.visibility = View.GONE
        Api.searchStations(b.search.text.toString()) { list, err ->
            b.progress.visibility = View.GONE
            // Results that arrive after the user switched to the favorites tab are dropped.
            if (showingFavorites) return@searchStations
            // On failure the previous rows stay in `shown`; only the empty label reports the
            // error.
            if (list == null) { b.empty.text = err ?: getString(R.string.err_generic); b.empty.visibility = View.VISIBLE; return@searchStations }
            shown.clear(); shown.addAll(list); adapter.notifyDataSetChanged()
            if (shown.isEmpty()) { b.empty.setText(R.string.radio_no_results); b.empty.visibility = View.VISIBLE }
        }
    }

    private fun showFavorites(on: Boolean) {
        showingFavorites = on; highlightTabs()
        // Returning to browse reruns the search with the current query instead of restoring
        // earlier results.
        if (!on) { search(); return }
        // A snapshot of the favorites: later changes only appear when this is called again, as
        // toggleFavorite does.
        shown.clear(); shown.addAll(favorites.values); adapter.notifyDataSetChanged()
        b.empty.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
        if (shown.isEmpty()) b.empty.setText(R.string.radio_no_favorites)
    }

    private fun highlightTabs() { b.tabFavorites.isSelected = showingFavorites; b.tabBrowse.isSelected = !showingFavorites }

    private fun toggle(s: Api.Station) {
        // Tapping the station that is playing stops it; any other tap asks the service to play the
        // tapped station.
        if (RadioService.isPlaying() && RadioService.currentUrl == s.url) RadioService.stop(this)
        else RadioService.play(this, s.url, s.name)
    }

    private fun setStatus(text: String, playing: Boolean) {
        b.status.text = text
        b.stop.visibility = if (playing) View.VISIBLE else View.GONE
    }

    // ---- Favorites are stored on the server

    private fun loadFavorites() {
        Api.get("favorites.php", App.token) { r ->
            val arr = r.json?.optJSONArray("stations") ?: return@get
            favorites.clear()
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                val s = Api.Station(o.optString("id"), o.optString("name"), o.optString("url"),
                    o.optString("favicon"), o.optString("country"))
                // Entries with a blank URL are dropped; for a duplicate URL the entry keeps its
                // first position but takes the last entry's fields.
                if (s.url.isNotBlank()) favorites[s.url] = s
            }
            // Only the star icons refresh here; an already open favorites tab is not rebuilt from
            // the loaded set.
            adapter.notifyDataSetChanged()
        }
    }

    private fun toggleFavorite(s: Api.Station) {
        // remove returns null when the URL was absent, so a single lookup both removes an existing
        // favorite and decides to add a new one at the end.
        if (favorites.remove(s.url) == null) favorites[s.url] = s
        adapter.notifyDataSetChanged()
        if (showingFavorites) showFavorites(true)
        // The full current set is sent, not just the change, and the local change stays even if
        // the post fails.
        val arr = JSONArray()
        favorites.values.forEach { arr.put(it.toJson()) }
        Api.post("favorites.php?action=set", JSONObject().put("stations", arr), App.token) { r ->
            if (!r.ok) Toast.makeText(this@RadioActivity, r.error ?: getString(R.string.err_generic), Toast.LENGTH_SHORT).show()
        }
    }

    private inner class StationAdapter : BaseAdapter() {
        override fun getCount() = shown.size
        override fun getItem(p: Int) = shown[p]
        override fun getItemId(p: Int) = p.toLong()
        override fun getView(p: Int, cv: View?, parent: ViewGroup): View {
            // Rows are recycled, so every field below is reset on each call.
            val v = cv ?: LayoutInflater.from(this@RadioActivity).inflate(R.layout.item_station, parent, false)
            val s = shown[p]
            v.findViewById<TextView>(R.id.name).text = s.name
            v.findViewById<TextView>(R.id.country).text = s.country.ifBlank { getString(R.string.radio_unknown_country) }
            val icon = v.findViewById<ImageView>(R.id.icon)
            // The default icon is set first so a recycled row shows it until the station's logo
            // loads.
            icon.setImageResource(R.drawable.ic_radio)
            ImageLoader.load(s.favicon, icon)      // the station's own logo

            v.findViewById<ImageView>(R.id.playing).visibility =
                if (RadioService.isPlaying() && RadioService.currentUrl == s.url) View.VISIBLE else View.GONE

            val fav = v.findViewById<ImageButton>(R.id.favorite)
            val isFav = favorites.containsKey(s.url)
            fav.setImageResource(if (isFav) R.drawable.ic_star_on else R.drawable.ic_star_off)
            // Rebound on every call because a recycled row may now show a different station.
            fav.setOnClickListener { toggleFavorite(s) }
            return v
        }
    }
}
