package com.beldera.app

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.beldera.app.v.splash.activity.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command (not part of the test run): the back-end stand-in on 127.0.0.1 with the base-URL setting
 * pointed at it, then SplashActivity under Robolectric as the host. Prints each screen that opens and its visible text,
 * and agrees where a dialog asks.
 */
class AppHost : AppTest() {
    @Test
    fun run() {
        println("back-end stand-in: ${server.baseUrl}")
        var activity: Activity = launch<SplashActivity>()
        repeat(8) {
            println("== ${activity.javaClass.simpleName}: ${texts(activity.window.decorView).filter { it.isNotBlank() }}")
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
                println("   dialog: ${texts(dialog).filter { it.isNotBlank() }}")
                find(dialog, "同意")?.let { println("   -> 同意"); it.performClick(); idle() }
            }
            val next = nextStarted(activity) ?: return
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            idle(2000)
        }
    }

    private fun find(v: View, text: String): View? = when (v) {
        is TextView -> v.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }
}
