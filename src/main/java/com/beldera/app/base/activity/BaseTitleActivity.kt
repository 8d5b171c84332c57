package com.beldera.app.base.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.viewbinding.ViewBinding
import com.beldera.app.R
import com.blankj.utilcode.util.BarUtils

/**
 * A screen whose layout includes public_title_layout: the back icon closes it and
 * setTitleVisible shows the title.
 */
abstract class BaseTitleActivity<VB : ViewBinding>(barMode: Int = 1) : BaseActivity<VB>(barMode) {

    override fun initTitle() {
        findViewById<View>(R.id.public_iv_back)?.setOnClickListener { finish() }
    }

    fun setTitleVisible(title: String) {
        findViewById<TextView>(R.id.public_tv_title)?.apply {
            text = title
            visibility = View.VISIBLE
        }
    }

    fun setBackDrawable(@DrawableRes resId: Int) {
        findViewById<ImageView>(R.id.public_iv_back)?.setImageResource(resId)
    }

    /** Pushes the title bar below the status bar, for screens drawn under a transparent one. */
    fun setGuideHeight() {
        findViewById<View>(R.id.cl_title)?.let { BarUtils.addMarginTopEqualStatusBarHeight(it) }
    }
}
