/*
 * Adds a 64dp image to a ViewGroup at run time and uses one touch listener to tell taps from
 * drags. The icon's position is set through its x and y relative to the parent. This happens first
 * after layout, then while the finger moves, and last through an animation that snaps the icon to
 * a side margin.
 */
package com.beldera.app.v.mine.view

import android.annotation.SuppressLint
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.blankj.utilcode.util.SizeUtils
import kotlin.math.abs

/** A floating icon on [root] (a ViewGroup) that can be dragged and snaps to the nearer side. */
object DragViewHelper {

    @SuppressLint("ClickableViewAccessibility")
    fun addDragView(activity: Activity, root: View, @DrawableRes resId: Int, onClick: () -> Unit) {
        val parent = root as ViewGroup
        val size = SizeUtils.dp2px(64f)
        val margin = SizeUtils.dp2px(8f)
        val icon = ImageView(activity).apply { setImageResource(resId) }
        parent.addView(icon, ViewGroup.LayoutParams(size, size))
        // Deferred with post because the parent's size is not known before layout. The icon starts
        // at the right margin, 60% of the way down.
        parent.post {
            icon.x = (parent.width - size - margin).toFloat()
            icon.y = parent.height * 0.6f
        }
        val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop
        var downX = 0f
        var downY = 0f
        var startX = 0f
        var startY = 0f
        var dragged = false
        icon.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // The offset between the finger and the icon, kept so the icon does not jump
                    // to sit under the finger when it moves.
                    downX = event.rawX - v.x
                    downY = event.rawY - v.y
                    startX = v.x
                    startY = v.y
                    dragged = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val x = (event.rawX - downX).coerceIn(0f, (parent.width - size).toFloat())
                    val y = (event.rawY - downY).coerceIn(0f, (parent.height - size).toFloat())
                    // Once the icon has moved more than touchSlop from its start on either axis,
                    // it counts as dragged until the next ACTION_DOWN.
                    if (abs(x - startX) > touchSlop || abs(y - startY) > touchSlop) dragged = true
                    if (dragged) {
                        v.x = x
                        v.y = y
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (dragged) {
                        // The icon's centre decides the side. In a 1080px-wide parent with a 192px
                        // icon at x 300, the centre at 396 is left of 540, so the icon snaps to
                        // the left margin.
                        val toRight = v.x + size / 2 > parent.width / 2
                        v.animate().x(if (toRight) (parent.width - size - margin).toFloat() else margin.toFloat()).start()
                    } else {
                        v.performClick()
                    }
                }
            }
            // The listener consumes every event, so taps reach onClick only through the
            // performClick call above.
            true
        }
        icon.setOnClickListener { onClick() }
    }
}
