package store.eprograms.android

import android.net.Uri
import android.view.View
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NewsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(): NewsActivity {
        val a = Robolectric.buildActivity(NewsActivity::class.java).setup().get()
        idleUntil { a.findViewById<View>(R.id.progress).visibility == View.GONE }
        return a
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test fun newsListsItemsOpensLinksAndRewardsOncePerPeriod() {
        signIn("reader")
        val a = open()
        assertEquals(app.getString(R.string.news_granted), a.window.decorView.text(R.id.reward))
        val list = a.findViewById<ListView>(R.id.list)
        val first = list.adapter.getView(0, null, list)
        assertEquals("إطلاق المتجر", first.text(R.id.title))
        assertEquals("متجر جديد\nبتطبيقات جديدة", first.text(R.id.content))
        assertEquals("الإدارة · 2026-12-01", first.text(R.id.meta))
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.image).visibility)
        val second = list.adapter.getView(1, null, list)
        assertEquals(View.GONE, second.findViewById<View>(R.id.link).visibility)

        list.performItemClick(first, 0, 0)
        assertEquals(Uri.parse("https://portal.example/news/1"), nextStarted()!!.data)
        list.performItemClick(second, 1, 1)
        assertNull(nextStarted())

        assertEquals(app.getString(R.string.news_wait, 60), open().window.decorView.text(R.id.reward))
    }

    @Test fun unverifiedUserIsAskedToVerifyAndErrorsShow() {
        signIn()
        assertEquals(app.getString(R.string.news_verify), open().window.decorView.text(R.id.reward))
        failNext("news.php")
        assertEquals("عطل مؤقت في الخادم", open().window.decorView.text(R.id.empty))
    }
}
