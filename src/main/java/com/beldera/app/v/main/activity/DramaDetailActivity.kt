/*
 * Plays one drama from the drama SDK in its detail widget, hosted as a fragment in fl_container.
 * Callers set the static outerDrama and enterFrom, then call start with the first episode.
 * initViews builds the widget parameters from these, with the free-episode count and an unlock
 * listener. It finishes when there is no drama or the factory returns no widget. The static fields
 * keep the last values set until another caller changes them.
 */
package com.beldera.app.v.main.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.beldera.app.R
import com.beldera.app.base.activity.BaseActivity
import com.beldera.app.csj.DJXHolder
import com.beldera.app.csj.DefaultDramaUnlockListener
import com.beldera.app.databinding.ActivityDramaDetailBinding

/** Plays [outerDrama] from the episode given to [start] in the drama SDK's detail widget. */
class DramaDetailActivity : BaseActivity<ActivityDramaDetailBinding>() {

    override fun initViews() {
        super.initViews()
        // Starts the SDK here if it is not running yet; nothing below waits on the init callback.
        if (!DJXSdk.isStartSuccess()) DJXHolder.init(application) {}
        val drama = outerDrama ?: return finish()
        val params = DJXWidgetDramaDetailParams(
            drama,
            intent.getIntExtra("index", 1),
            DJXDramaDetailConfig.obtain(
                DJXDramaUnlockAdMode.MODE_SPECIFIC, FREE_SET, DefaultDramaUnlockListener(this, LOCK_SET)
            ),
            enterFrom
        )
        val widget = DJXSdk.factory().createDramaDetail(params) ?: return finish()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_container, widget.fragment)
            .commitNowAllowingStateLoss()
    }

    companion object {
        // 免费集数、每次解锁集数，与首页短剧一致
        private const val FREE_SET = 5
        private const val LOCK_SET = 5

        var outerDrama: DJXDrama? = null
        var enterFrom = DJXWidgetDramaDetailParams.DJXDramaEnterFrom.SKIT_MIXED

        @JvmStatic
        fun start(context: Context, index: Int) {
            val starter = Intent(context, DramaDetailActivity::class.java).putExtra("index", index)
            // A non-Activity context, such as the application, needs FLAG_ACTIVITY_NEW_TASK to
            // start an activity.
            if (context !is Activity) starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(starter)
        }
    }
}
