/*
 * Robolectric tests for LoginActivity, always opened through the package's launcher intent. They
 * cover sending a signed-in user to HomeActivity, local checks that stop submission, signing in,
 * registering a new account only once, and the forgot-password link. Session state is read back
 * from App.
 */
package store.eprograms.android

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun launch(): LoginActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    /**
     * Passing an email switches the form to registration first, so the email is filled on that
     * form.
     */
    private fun LoginActivity.fill(user: String, pass: String, email: String? = null) {
        if (email != null) findViewById<View>(R.id.toggle).performClick()
        findViewById<TextView>(R.id.username).text = user
        findViewById<TextView>(R.id.password).text = pass
        if (email != null) findViewById<TextView>(R.id.email).text = email
        findViewById<View>(R.id.submit).performClick()
    }

    @Test fun launcherOpensLoginOrHomeWhenSignedIn() {
        val login = launch()
        assertEquals(app.getString(R.string.login_title), login.text(R.id.title))
        assertFalse(login.isFinishing)

        App.signIn("token", JSONObject().put("username", "reader"))
        // With a stored session, the launcher screen finishes at once and starts HomeActivity.
        assertTrue(launch().isFinishing)
        assertEquals(HomeActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test fun formChecksSendNothing() {
        val a = launch()
        // Each of these fails locally: a 2-character username, a 5-character password, then a
        // malformed email.
        a.fill("ab", "secret1")
        assertEquals(app.getString(R.string.err_username_short), a.text(R.id.error))
        a.fill("reader", "12345")
        assertEquals(app.getString(R.string.err_password_short), a.text(R.id.error))
        a.fill("reader", "secret1", "not-an-email")
        assertEquals(app.getString(R.string.err_email), a.text(R.id.error))
        // No progress view, submit still enabled and no session together show nothing reached the
        // server.
        assertEquals(View.GONE, a.findViewById<View>(R.id.progress).visibility)
        assertTrue(a.findViewById<View>(R.id.submit).isEnabled)
        assertFalse(App.isSignedIn)
    }

    @Test fun signInStoresSessionAndOpensHome() {
        val a = launch()
        // A wrong password shows the server's error text and keeps the screen open.
        a.fill("reader", "wrong-password")
        idleUntil { a.findViewById<View>(R.id.error).visibility == View.VISIBLE }
        assertEquals("اسم المستخدم أو كلمة المرور غير صحيحة", a.text(R.id.error))

        a.fill("reader", "secret1")
        idleUntil { a.isFinishing }
        assertEquals(HomeActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(App.token!!.isNotEmpty())
        assertEquals("reader", App.username)
        assertTrue(App.isVerified)
    }

    @Test fun registerMakesAccountOnceAndSignsIn() {
        // nanoTime modulo 1,000,000 adds up to six digits, so reruns rarely reuse a name.
        val name = "new${System.nanoTime() % 1_000_000}"
        val a = launch()
        a.fill(name, "secret9", "$name@example.com")
        idleUntil { a.isFinishing }
        assertEquals(HomeActivity::class.java.name, nextStarted()!!.component!!.className)
        assertEquals(name, App.username)

        // The session is cleared first, because with one the launcher would finish straight into
        // home.
        App.signOut()
        val again = launch()
        again.fill(name, "secret9", "$name@example.com")
        idleUntil { again.findViewById<View>(R.id.error).visibility == View.VISIBLE }
        assertEquals("اسم المستخدم مستخدم من قبل", again.text(R.id.error))
    }

    @Test fun forgotOpensPortalInBrowser() {
        launch().findViewById<View>(R.id.forgot).performClick()
        val intent = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://portal.example/forgot.php"), intent.data)
    }
}
