/*
 * Robolectric tests for HomeActivity, with a session set up by signIn. The catalogue is a flat
 * list: a pinned header, then the pinned apps or a placeholder, then an all header, then the four
 * apps. Because positions are fixed, several tests index rows directly. Tests drive the screen
 * with clicks and dialog buttons, wait on background work with idleUntil, and check started
 * intents, toasts, the App session and, through apiGet, what the server stored.
 */
package store.eprograms.android

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pinned = app.getString(R.string.section_pinned)
    private val all = app.getString(R.string.section_all)
    private val apps = listOf("المتجر", "الملاحظات", "الراديو", "المترجم")

    private fun open(): HomeActivity {
        val a = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // setup runs create, start and resume, but the catalogue arrives later, so the helper
        // waits for rows.
        idleUntil { a.list.adapter.count > 0 }
        return a
    }

    private fun HomeActivity.rows() = (0 until list.adapter.count).map {
        val v = row(it)
        // Header and placeholder rows are bare TextViews and app rows carry a name view; both
        // become one string.
        if (v is TextView) v.text.toString() else v.text(R.id.name)
    }
    /**
     * Finds the position by visible text, so the name must be on screen. With pinned apps, indexOf
     * returns the pinned copy first.
     */
    private fun HomeActivity.tap(name: String) = rows().indexOf(name).let { list.performItemClick(row(it), it, it.toLong()) }
    /**
     * Each call consumes one recorded activity start, so consecutive calls check consecutive
     * launches.
     */
    private fun started(): Intent { var i: Intent? = null; idleUntil { i = nextStarted(); i != null }; return i!! }

    @Test fun catalogueShowsPinnedThenAllAndRetriesAfterFailure() {
        signIn()
        failNext("apps.php")
        val a = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idleUntil { a.findViewById<View>(R.id.retry).visibility == View.VISIBLE }
        assertEquals("عطل مؤقت في الخادم", a.text(R.id.empty))

        a.findViewById<View>(R.id.retry).performClick()
        idleUntil { a.list.adapter.count > 0 }
        assertEquals(listOf(pinned, app.getString(R.string.no_pinned), all) + apps, a.rows())
        // Position 5 is the third app: 0 is the pinned header, 1 the placeholder, 2 the all
        // header, and 3 to 6 the apps.
        assertEquals("محطات من كل العالم", a.row(5).text(R.id.desc))
        assertEquals(View.GONE, a.findViewById<View>(R.id.empty).visibility)
    }

    @Test fun pinIsSavedAndUndoneWhenSavingFails() {
        signIn()
        val a = open()
        // Position 4 is the second app. Pinning puts it in the pinned section in place of the
        // placeholder, and it stays listed under all.
        a.row(4).findViewById<View>(R.id.pin).performClick()
        assertEquals(listOf(pinned, "الملاحظات", all) + apps, a.rows())
        // org.json writes each slash as \/ when serialising, hence the escaped URL.
        idleUntil { apiGet("pins.php").second.getJSONArray("urls").toString() == """["https:\/\/notes.example.net\/"]""" }

        failNext("pins.php")
        // Position 1 is now the pinned copy. The list updates before the save fails, and the
        // failure then restores it.
        a.row(1).findViewById<View>(R.id.pin).performClick()
        assertEquals(app.getString(R.string.no_pinned), a.rows()[1])
        idleUntil { ShadowToast.getTextOfLatestToast() == "عطل مؤقت في الخادم" }
        assertEquals(listOf(pinned, "الملاحظات", all) + apps, a.rows())
    }

    @Test fun openingAnAppFollowsItsScreenAndHost() {
        signIn()
        val a = open()
        a.tap("الراديو")
        // Built-in screens start their own activity class, a web app opens its URL directly, and
        // the store goes through sso.php.
        assertEquals(RadioActivity::class.java.name, started().component!!.className)
        a.tap("المترجم")
        assertEquals(TranslateActivity::class.java.name, started().component!!.className)
        a.tap("الملاحظات")
        assertEquals(Uri.parse("https://notes.example.net/"), started().data)

        a.tap("المتجر")
        val bridge = started().data!!
        assertEquals("https://portal.example/sso.php", bridge.buildUpon().clearQuery().toString())
        assertEquals("/store/?tab=new", bridge.getQueryParameter("next"))
        assertTrue(bridge.getQueryParameter("code")!!.isNotEmpty())
    }

    @Test fun verifyBannerAndGoldLinkOpenThePortal() {
        signIn()
        val a = open()
        // The default signIn account shows the verification banner, which leads through sso.php to
        // /verify.php.
        idleUntil { a.findViewById<View>(R.id.verifyBanner).visibility == View.VISIBLE }
        a.findViewById<View>(R.id.verifyBanner).performClick()
        val verify = started().data!!
        assertEquals("/sso.php", verify.path)
        assertEquals("/verify.php", verify.getQueryParameter("next"))

        a.findViewById<View>(R.id.gold_link).performClick()
        // Comparing toUri(0) strings checks action, data, flags and extras together, not just the
        // address.
        assertEquals(Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example")).toUri(0), started().toUri(0))
    }

    @Test fun profileFollowsMeAndRevokedSessionReturnsToLogin() {
        signIn("reader")
        // Storing coins as -1 locally makes the value refreshed from me.php visible in the
        // assertions below.
        App.signIn(App.token!!, JSONObject().put("username", "reader").put("coins", -1))
        val a = open()
        assertEquals("reader", a.text(R.id.welcome))
        val coins = apiGet("me.php").second.getJSONObject("user").getInt("coins")
        idleUntil { a.findViewById<View>(R.id.verifyBanner).visibility == View.GONE }
        assertEquals(app.getString(R.string.coins_only, coins.toString()), a.text(R.id.coins))
        assertEquals(coins, App.coins)

        // With a token the server does not accept, opening the screen must end the session, finish
        // and return to login with a notice.
        App.signIn("revoked", JSONObject())
        val gone = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idleUntil { gone.isFinishing }
        assertFalse(App.isSignedIn)
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        assertEquals(app.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast())
    }

    @Test fun pickedAvatarIsUploadedAsSquareJpegAndUnreadableOneRefused() {
        signIn()
        val a = open()
        val photo = Uri.parse("content://photos/1")
        // The source image is 800 by 600, not square, so a 512 by 512 upload shows the app
        // reshaped it.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(a.contentResolver).registerInputStreamSupplier(photo) { ByteArrayInputStream(png.toByteArray()) }
        a.findViewById<View>(R.id.avatar).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(photo))
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.avatar_done) }

        val stored = URL("https://portal.example/uploads/avatars/" + App.avatar).readBytes()
        val decoded = android.graphics.BitmapFactory.decodeByteArray(stored, 0, stored.size)
        assertEquals(512 to 512, decoded.width to decoded.height)
        val avatar = a.findViewById<ImageView>(R.id.avatar)
        // The on-screen avatar is a bitmap 256 pixels wide, smaller than the stored image.
        idleUntil { (avatar.drawable as? BitmapDrawable)?.bitmap?.width == 256 }

        val junk = Uri.parse("content://photos/2")
        // Bytes that are not an image must be refused with avatar_bad; tapping the hint opens the
        // same picker.
        shadowOf(a.contentResolver).registerInputStreamSupplier(junk) { ByteArrayInputStream("not an image".toByteArray()) }
        a.findViewById<View>(R.id.avatarHint).performClick()
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(junk))
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.avatar_bad) }
    }

    @Test fun signOutAsksFirstThenClearsTheSession() {
        signIn()
        val token = App.token
        val a = open()
        a.findViewById<View>(R.id.sign_out).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil { !ShadowDialog.getLatestDialog().isShowing }
        assertTrue(App.isSignedIn)

        a.findViewById<View>(R.id.sign_out).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { !App.isSignedIn }
        assertTrue(a.isFinishing)
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        // The old token later gets 401 from me.php, so signing out also ends the session on the
        // server.
        idleUntil { apiGet("me.php", token).first == 401 }
    }
}
