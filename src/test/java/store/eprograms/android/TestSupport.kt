/*
 * Provides blocking test helpers for the app's asynchronous HTTP calls and Robolectric's main
 * looper. idleUntil drains posted callbacks until a condition holds, and signIn builds on it to
 * put a real token into App. failNext and apiGet talk to the server directly from the test thread.
 * The view extensions read text and adapter rows from a started activity.
 */
package store.eprograms.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Helpers shared by the tests, which run against the stand-ins of stubs/ (stubs/run).

/** Runs the main looper until [done] holds; results posted from background threads land here. */
fun idleUntil(done: () -> Boolean) {
    // A 15-second deadline bounds the wait, so a condition that never holds fails the test with
    // "timed out" instead of hanging it.
    val end = System.currentTimeMillis() + 15000
    while (true) {
        // idle() only runs what is already queued, so the loop sleeps and drains again until a
        // background reply has been posted.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** Signs in through Api as LoginActivity does; registers a new user first when [user] is null. */
fun signIn(user: String? = null, password: String = "secret1"): String {
    // The nanosecond clock modulo one billion gives up to nine digits, so each registering call
    // gets a name unlikely to clash with an earlier run's user.
    val name = user ?: "u${System.nanoTime() % 1_000_000_000}"
    val body = JSONObject().put("username", name).put("password", password).put("email", "$name@example.com")
    var res: Api.Result? = null
    Api.post("auth.php?action=" + (if (user == null) "register" else "login"), body) { res = it }
    idleUntil { res != null }
    // This relies on the reply holding a token and a user object; a failed request throws here
    // instead of signing in.
    App.signIn(res!!.json!!.getString("token"), res!!.json!!.getJSONObject("user"))
    return name
}

/** The stand-in answers the next request for this file (apps.php, pins.php, ...) with an error. */
fun failNext(file: String) {
    val c = URL("https://android.appsite.example/__stub/fail").openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.outputStream.use { it.write(JSONObject().put("path", file).toString().toByteArray()) }
    // Any status other than 200 fails at once, so a test never goes on assuming a failure is armed
    // when it is not.
    check(c.responseCode == 200)
}

/** A blocking GET to the app's API from the test thread: HTTP status and body. */
fun apiGet(file: String, token: String? = App.token): Pair<Int, JSONObject> {
    val c = URL("https://android.appsite.example/api/$file").openConnection() as HttpURLConnection
    c.setRequestProperty("Authorization", "Bearer $token")
    // HttpURLConnection throws when inputStream is read on a 4xx or 5xx status, so the error
    // stream is read for those instead.
    val body = (if (c.responseCode < 400) c.inputStream else c.errorStream).reader().readText()
    return c.responseCode to JSONObject(body)
}

/**
 * Removes and returns the next Intent started on the application, or null when none is left, so
 * each call sees a different start.
 */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
fun Activity.text(id: Int) = window.decorView.text(id)
val Activity.list: ListView get() = findViewById(R.id.list)
/**
 * Passing no recycled view makes the adapter build a fresh row from its current data.
 */
fun Activity.row(i: Int): View = list.adapter.getView(i, null, list)
