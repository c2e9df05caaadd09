package store.eprograms.android

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test fun opensLogin() {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(a.getString(R.string.login_title), a.findViewById<android.widget.TextView>(R.id.title).text.toString())
    }
}
