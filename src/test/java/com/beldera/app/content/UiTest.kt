/*
 * Extends AppTest with helpers for the content and task tabs. They write ad config entries into
 * the stub's movieAd object, open a signed-in main screen, find single fragments and collect
 * intents opened from an activity. They also step the clock past the click guard and tap or read
 * views by tag while running the main looper.
 */
package com.beldera.app.content

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.beldera.app.AppTest
import com.beldera.app.v.main.activity.MainActivity
import com.google.gson.JsonPrimitive
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Helpers for screens of the content and task tabs. */
abstract class UiTest : AppTest() {
    /**
     * Numbers stay JSON numbers, and any other value is stored as its string form.
     */
    fun config(key: String, value: Any) = server.data["movieAd"].asJsonObject.add(key,
        if (value is Number) JsonPrimitive(value) else JsonPrimitive("$value"))

    fun main(vipLevel: Int = 0): MainActivity {
        signedIn()
        // The VIP level goes on the newest stub user, the one signedIn just registered, before
        // MainActivity starts.
        server.users.last().vipLevel = vipLevel
        return launch<MainActivity>().also { idle() }
    }

    /**
     * Fails unless exactly one fragment of type F is attached.
     */
    inline fun <reified F : Fragment> FragmentManager.find(): F = fragments.filterIsInstance<F>().single()

    /** Activities started since the last call, leaving out system requests (permissions). */
    fun opened(a: Activity) = generateSequence { nextStarted(a) }.filter { it.component != null }.toList()

    /** Lets the click guard (500 ms) accept the next click. */
    fun later() = ShadowSystemClock.advanceBy(Duration.ofMillis(600))

    fun View.tap(tag: String) = findViewWithTag<View>(tag).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
    fun View.text(tag: String) = findViewWithTag<TextView>(tag).text.toString()
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    fun tapDialog(id: Int) = dialog().findViewById<View>(id).performClick().also { idle(300) }
}
