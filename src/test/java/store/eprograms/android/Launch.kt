/*
 * Opens whatever activity the manifest marks as the launcher and runs about a second of
 * main-looper work, 50 rounds of idle each followed by a 20 ms sleep. It then draws the window
 * into target/launch.png and prints the visible texts.
 */
package store.eprograms.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: opens the manifest's launcher activity in Robolectric the way a phone does, writes
 * its window to target/launch.png and prints the texts on screen.
 * Run with the stand-ins: stubs/run mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

        val root = activity.window.decorView
        // The decor view must be laid out with a non-zero size, or createBitmap throws.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/launch.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${type.simpleName} (${png.absolutePath}):")
        printTexts(root)
    }

    private fun printTexts(v: View) {
        // An invisible or gone view hides its whole subtree, so its children are never visited.
        if (v.visibility != View.VISIBLE) return
        // EditText is checked first because it is also a TextView; an empty field prints its hint
        // in brackets.
        if (v is EditText) println("  [${v.text.ifEmpty { v.hint }}]")
        else if (v is TextView && v.text.isNotBlank()) println("  ${v.text}")
        if (v is ViewGroup) for (i in 0 until v.childCount) printTexts(v.getChildAt(i))
    }
}
