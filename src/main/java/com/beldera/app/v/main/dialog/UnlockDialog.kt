/*
 * Shows a plain Dialog centered at wrap-content size, with a free-count text and two buttons. Both
 * ivOpen and ivClose dismiss the dialog first and then forward the click to the listener set
 * through setListener. Touches outside the dialog don't cancel it, and isCloseShow can hide
 * ivClose.
 */
package com.beldera.app.v.main.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.beldera.app.R

class UnlockDialog(
    context: Context,
    private val movieFreeNum: String,
    private val isCloseShow: Boolean = true
) : Dialog(context, R.style.media_BottomDialog) {

    /**
     * The view is looked up lazily on first use, which happens in onCreate after setContentView,
     * so the inflated view exists by then.
     */
    private val btnAd by lazy { findViewById<View>(R.id.ivOpen) }
    private val tvNumber by lazy { findViewById<TextView>(R.id.tvNumber) }
    private var adListener: View.OnClickListener? = null
    private var closeListener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature must be requested before setContentView, or the window throws.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_unlock)
        setCanceledOnTouchOutside(false)
        tvNumber.text = movieFreeNum
        findViewById<View>(R.id.ivClose).visibility = if (isCloseShow) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ivClose)?.apply {
            setOnClickListener {
                dismiss()
                closeListener?.onClick(it)
            }
        }
        btnAd.setOnClickListener {
            dismiss()
            adListener?.onClick(it)
        }
    }

    /**
     * Either listener may be null. The click handlers read these fields at tap time, so setting
     * them after show still takes effect.
     */
    fun setListener(ad: View.OnClickListener?, close: View.OnClickListener?): UnlockDialog {
        adListener = ad
        closeListener = close
        return this
    }

    override fun show() {
        super.show()
        // This runs on every show and clears the decor padding so the wrap-content size fits the
        // layout itself.
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.setGravity(Gravity.CENTER)
        window?.attributes?.apply {
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            window?.attributes = this
        }
    }
}
