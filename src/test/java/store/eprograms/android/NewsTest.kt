/*
 * Tests NewsActivity: the news list, opening links, and the reward line, which depends on
 * verification and on whether the reward was already given.
 */
package store.eprograms.android

import android.net.Uri
import android.view.View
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
        // Loading counts as finished once the progress view is gone, whether it ends with items or
        // an error.
        idleUntil { a.findViewById<View>(R.id.progress).visibility == View.GONE }
        return a
    }

    @Test fun newsListsItemsOpensLinksAndRewardsOncePerPeriod() {
        signIn("reader")
        val a = open()
        assertEquals(app.getString(R.string.news_granted), a.text(R.id.reward))
        val first = a.row(0)
        assertEquals("إطلاق المتجر", first.text(R.id.title))
        assertEquals("متجر جديد\nبتطبيقات جديدة", first.text(R.id.content))
        // meta joins author and date with a middle dot.
        assertEquals("الإدارة · 2026-12-01", first.text(R.id.meta))
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.image).visibility)
        val second = a.row(1)
        assertEquals(View.GONE, second.findViewById<View>(R.id.link).visibility)

        a.list.performItemClick(first, 0, 0)
        assertEquals(Uri.parse("https://portal.example/news/1"), nextStarted()!!.data)
        a.list.performItemClick(second, 1, 1)
        // The second item has no link, so its row hides the link view and a click starts nothing.
        assertNull(nextStarted())

        // A second visit in the same period shows the wait message with 60 instead of granting
        // again.
        assertEquals(app.getString(R.string.news_wait, 60), open().text(R.id.reward))
    }

    @Test fun unverifiedUserIsAskedToVerifyAndErrorsShow() {
        signIn()
        assertEquals(app.getString(R.string.news_verify), open().text(R.id.reward))
        failNext("news.php")
        assertEquals("عطل مؤقت في الخادم", open().text(R.id.empty))
    }
}
