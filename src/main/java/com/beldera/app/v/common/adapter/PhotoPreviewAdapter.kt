/*
 * Binds each string in the given list to a zoomable PhotoView, inflating one item layout per row
 * and loading the string through GlideUtils.
 */
package com.beldera.app.v.common.adapter

import android.content.Context
import android.view.ViewGroup
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.beldera.app.R
import com.beldera.app.utils.glide.GlideUtils
import com.github.chrisbanes.photoview.PhotoView

class PhotoPreviewAdapter(photos: ArrayList<String>) :
	BaseQuickAdapter<String, QuickViewHolder>(photos) {
	/**
	 * viewType is ignored, so every position uses the same layout.
	 */
	override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
		return QuickViewHolder(R.layout.adapter_dynamic_photo_preview_item, parent)
	}
	
	/**
	 * A null item is passed to GlideUtils.loadImage unchanged.
	 */
	override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: String?) {
		val photoView = holder.getView<PhotoView>(R.id.iv_photo_view)
		GlideUtils.loadImage(photoView, item)
	}
}
