/*
 * Helpers for the profile tests. Each click resets the clock guard and the toast record first, so
 * that assertions see only what that click produced.
 */
package com.beldera.app.mine

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.beldera.app.AppTest
import com.beldera.app.ad.AppAdConfig
import com.beldera.app.data.mine.ConfigurationInfo
import com.google.gson.Gson
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Clicks as a user would (past the click-delay guard) and reads the dialog on top. */
abstract class UiTest : AppTest() {
    fun click(v: View, ms: Long = 600) {
        // Moving the clock a full second on every call means two helper clicks are never closer
        // together than that.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // After the reset, lastToast returns this click's toast or null.
        ShadowToast.reset()
        v.performClick()
        // Callers pass a longer ms when the click starts a request.
        idle(ms)
    }

    fun toastAfter(v: View, ms: Long = 600): String? { click(v, ms); return lastToast() }

    fun clickRow(rv: RecyclerView, i: Int, ms: Long = 600) = click(rv.findViewHolderForAdapterPosition(i)!!.itemView, ms)

    /** The configuration MainActivity would have loaded. */
    fun useConfig() { AppAdConfig.configurationInfo = Gson().fromJson(server.data["movieAd"], ConfigurationInfo::class.java) }

    /**
     * Returns an empty list when no dialog has been shown or the newest one has been dismissed.
     */
    fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) }.orEmpty()
}
