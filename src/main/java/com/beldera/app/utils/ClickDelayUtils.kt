package com.beldera.app.utils

import android.os.SystemClock
import android.view.View

/** Click listeners that ignore a second click within [delay] ms of the last accepted one. */
object ClickDelayUtils {

    private const val DEFAULT_DELAY = 500L

    fun View.doClickDelay(delay: Long = DEFAULT_DELAY, action: () -> Unit) {
        var lastClick = 0L
        setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (lastClick == 0L || now - lastClick >= delay) {
                lastClick = now
                action()
            }
        }
    }
}
