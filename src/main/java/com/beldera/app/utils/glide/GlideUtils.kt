/*
 * Loads images with Glide for two kinds of caller. GlideUtils fills the app's own ImageViews and
 * shows a placeholder drawable until the image arrives. GlideEngine implements PictureSelector's
 * ImageEngine, so the picker's album, grid and preview images come through the same library. Each
 * load call builds one Glide request for the target view, and the engine's pause and resume calls
 * act on every request of the given context.
 */
package com.beldera.app.utils.glide

import android.content.Context
import android.widget.ImageView
import com.beldera.app.R
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine

object GlideUtils {

    fun loadImage(imageView: ImageView, url: String?) {
        Glide.with(imageView).load(url).placeholder(R.drawable.frame_placeholder).into(imageView)
    }

    fun loadImageAvatar(imageView: ImageView, url: String?) {
        // circleCrop makes the avatar round. The same drawable is both placeholder and error
        // image, so a null or failing url leaves the default avatar in place.
        Glide.with(imageView).load(url).circleCrop()
            .placeholder(R.drawable.frame_avatar_placeholder)
            .error(R.drawable.frame_avatar_placeholder)
            .into(imageView)
    }
}

/** PictureSelector's image loading, done by Glide. */
object GlideEngine : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) {
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView)
    }

    override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).centerCrop().placeholder(R.drawable.frame_placeholder).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).centerCrop().placeholder(R.drawable.frame_placeholder).into(imageView)
    }

    override fun pauseRequests(context: Context) {
        Glide.with(context).pauseRequests()
    }

    override fun resumeRequests(context: Context) {
        Glide.with(context).resumeRequests()
    }
}
