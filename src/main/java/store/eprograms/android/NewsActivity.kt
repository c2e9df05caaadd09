/*
 * Shows a list of news posts with a reward-status line, loaded once in onCreate using the session
 * token. load clears and refills the shared items list from the response, then notifies
 * NewsAdapter. The adapter reads that same list to build each row and passes row images to
 * ImageLoader. Tapping a row opens its link in another app, but only when the link starts with
 * http.
 */
package store.eprograms.android

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import store.eprograms.android.databinding.ActivityNewsBinding

class NewsActivity : AppCompatActivity() {
    private lateinit var b: ActivityNewsBinding
    /**
     * The click listener, the adapter and load all use this list; it is changed only in load's
     * callback, which is followed by notifyDataSetChanged.
     */
    private val items = ArrayList<Item>()
    private lateinit var adapter: NewsAdapter

    /**
     * Every field comes from optString, so a missing key is stored as an empty string.
     */
    class Item(val title: String, val content: String, val link: String,
               val image: String, val author: String, val createdAt: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityNewsBinding.inflate(layoutInflater)
        setContentView(b.root)
        adapter = NewsAdapter()
        b.list.adapter = adapter
        b.list.setOnItemClickListener { _, _, pos, _ ->
            items[pos].link.takeIf { it.startsWith("http") }?.let {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        }
        load()
    }

    /** Fetches the news list and the reward status with the session token. */
    private fun load() {
        // The spinner is shown and any earlier empty or error message is hidden before the
        // request.
        b.progress.visibility = View.VISIBLE; b.empty.visibility = View.GONE
        Api.get("news.php", App.token) { res ->
            b.progress.visibility = View.GONE
            val data = res.json
            // On failure, the current items and the reward line are left as they were.
            if (!res.ok || data == null) {
                b.empty.text = res.error ?: getString(R.string.err_generic)
                b.empty.visibility = View.VISIBLE; return@get
            }
            // Reward status: verification needed, granted, or minutes left to wait.
            b.reward.visibility = View.VISIBLE
            // needs_verification is checked before granted. Otherwise wait is treated as seconds
            // and rounded up to minutes: 61 gives 2, 60 gives 1 and 0 gives 0.
            b.reward.text = when {
                data.optBoolean("needs_verification") -> getString(R.string.news_verify)
                data.optBoolean("granted") -> getString(R.string.news_granted)
                else -> getString(R.string.news_wait, (data.optInt("wait") + 59) / 60)
            }
            // The returned user, when present, refreshes the app-wide copy.
            data.optJSONObject("user")?.let { App.updateUser(it) }
            items.clear()
            data.optJSONArray("news")?.let { arr ->
                for (i in 0 until arr.length()) arr.optJSONObject(i)?.let {
                    items.add(Item(it.optString("title"), it.optString("content"),
                        it.optString("link"), it.optString("image"),
                        it.optString("author"), it.optString("created_at")))
                }
            }
            adapter.notifyDataSetChanged()
            // A successful response with no news shows the empty message, while the reward line
            // stays visible.
            if (items.isEmpty()) { b.empty.setText(R.string.news_empty); b.empty.visibility = View.VISIBLE }
        }
    }

    private inner class NewsAdapter : BaseAdapter() {
        override fun getCount() = items.size
        override fun getItem(pos: Int) = items[pos]
        /**
         * Ids are just positions, so they change whenever the list is refilled.
         */
        override fun getItemId(pos: Int) = pos.toLong()
        override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View {
            // A reused row keeps its old contents, so every field below is set on each call.
            val v = convertView ?: LayoutInflater.from(this@NewsActivity)
                .inflate(R.layout.item_news, parent, false)
            val it = items[pos]
            v.findViewById<TextView>(R.id.title).text = it.title
            v.findViewById<TextView>(R.id.content).text =
                it.content.replace("\r\n", "\n").trim()
            // Author and date are joined with a dot, and blank parts are dropped; if both are
            // blank, the text is empty.
            v.findViewById<TextView>(R.id.meta).text =
                listOf(it.author, it.createdAt).filter { m -> m.isNotBlank() }
                    .joinToString(" · ")
            val link = v.findViewById<TextView>(R.id.link)
            if (it.link.startsWith("http")) {
                link.text = it.link; link.visibility = View.VISIBLE
            } else link.visibility = View.GONE
            val image = v.findViewById<ImageView>(R.id.image)
            if (it.image.startsWith("http")) {
                image.visibility = View.VISIBLE
                // Clearing the image stops a reused row from showing its previous picture while
                // the new one loads.
                image.setImageDrawable(null)
                ImageLoader.load(it.image, image)
            } else image.visibility = View.GONE
            return v
        }
    }
}
