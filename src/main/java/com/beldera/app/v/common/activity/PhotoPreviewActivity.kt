/*
 * Shows a list of photo URLs, passed as Intent extras, in a swipeable ViewPager2 that opens at the
 * requested index. A counter follows the current page. start writes the extras "photos" and
 * "index", and initViews reads them back under the same keys.
 */
package com.beldera.app.v.common.activity

import android.app.Activity
import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.beldera.app.base.activity.BaseActivity
import com.beldera.app.databinding.ActivityPhotoPreviewBinding
import com.beldera.app.v.common.adapter.PhotoPreviewAdapter

/** Full-screen pager over the given photos, opened at the given index. */
class PhotoPreviewActivity : BaseActivity<ActivityPhotoPreviewBinding>(3) {

    companion object {
        @JvmStatic
        fun start(activity: Activity, photos: ArrayList<String>, index: Int) {
            activity.startActivity(
                Intent(activity, PhotoPreviewActivity::class.java)
                    .putStringArrayListExtra("photos", photos)
                    .putExtra("index", index)
            )
        }
    }

    override fun initViews() {
        // A missing extra gives an empty pager instead of a crash.
        val photos = intent.getStringArrayListExtra("photos") ?: arrayListOf()
        dataBinding.viewPager.adapter = PhotoPreviewAdapter(photos)
        dataBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Positions start at zero, so the third of five photos shows 3/5.
                dataBinding.tvIndex.text = "${position + 1}/${photos.size}"
            }
        })
        dataBinding.viewPager.setCurrentItem(intent.getIntExtra("index", 0), false)
    }
}
