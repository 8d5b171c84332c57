// Stand-in for the reader library's unit helper used by the story SDK: a() = dp to px.
package com.dragon.reader.lib.util

import android.content.Context

object f {
    fun a(context: Context, dp: Float) = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
