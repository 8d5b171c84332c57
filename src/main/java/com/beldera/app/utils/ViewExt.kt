/*
 * Top-level and extension helpers shared by screens for visibility, messages, image loading and
 * list state views; none keeps state of its own.
 */
package com.beldera.app.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.beldera.app.R
import com.beldera.app.databinding.LayoutStateViewBinding
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter4.BaseQuickAdapter

/**
 * visible(false) and gone(true) both give GONE; neither helper uses INVISIBLE.
 */
fun View.visible(isVisible: Boolean = true) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun View.gone(isGone: Boolean = true) {
    visibility = if (isGone) View.GONE else View.VISIBLE
}

/**
 * Top and bottom are passed as 0, which clears any drawables there; 0 for left or right clears
 * that side too.
 */
fun TextView.drawableHorizontal(@DrawableRes left: Int, @DrawableRes right: Int) =
    setCompoundDrawablesWithIntrinsicBounds(left, 0, right, 0)

/**
 * Context-free toast through ToastUtils; the overload below uses the given context instead.
 */
fun showToast(msg: String) = ToastUtils.showShort(msg)

fun showToast(context: Context, msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

/** Loads [url] centre-cropped with [radiusDp] rounded corners. */
fun loadImage(imageView: ImageView, url: String?, radiusDp: Int) {
    // A radiusDp of 0 becomes 1 px, since Glide's RoundedCorners does not accept a radius that is
    // not positive.
    Glide.with(imageView).load(url)
        .transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(radiusDp.toFloat()).coerceAtLeast(1)))
        .placeholder(R.drawable.frame_placeholder)
        .into(imageView)
}

/** Shown by the adapter in place of its rows while it has none. */
fun showEmptyView(adapter: BaseQuickAdapter<*, *>) = showStateView(adapter, R.string.frame_empty)

fun showErrorView(adapter: BaseQuickAdapter<*, *>) = showStateView(adapter, R.string.frame_error)

private fun showStateView(adapter: BaseQuickAdapter<*, *>, @StringRes text: Int) {
    val recyclerView = adapter.recyclerView
    // Inflated with the RecyclerView as parent only for layout params (attach false); the adapter
    // places the view itself.
    val binding = LayoutStateViewBinding.inflate(LayoutInflater.from(recyclerView.context), recyclerView, false)
    binding.tvState.setText(text)
    adapter.stateView = binding.root
    adapter.isStateViewEnable = true
    // The list is cleared after the state view is enabled, so rows shown before are dropped:
    // calling showErrorView on a page that had data empties it.
    adapter.submitList(null)
}
