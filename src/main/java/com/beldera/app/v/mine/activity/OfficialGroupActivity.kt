/*
 * Shows one image, passed in when the screen opens, under a fixed title. Callers open it through
 * start, which stores the image source in the "content" extra; loadData reads it back and hands it
 * to GlideUtils.
 */
package com.beldera.app.v.mine.activity

import android.content.Context
import android.content.Intent
import com.beldera.app.R
import com.beldera.app.base.activity.BaseTitleActivity
import com.beldera.app.databinding.ActivityOfficialgroupBinding
import com.beldera.app.utils.glide.GlideUtils

class OfficialGroupActivity : BaseTitleActivity<ActivityOfficialgroupBinding>() {
    override fun initViews() {
        super.initViews()
        setTitleVisible(resources.getString(R.string.mime_official_group))
    }

    override fun loadData() {
        super.loadData()
        // This is null when the activity was started without the extra, since start accepts a null
        // content.
        val content = intent.getStringExtra("content")
        GlideUtils.loadImage(dataBinding.iv, content)
    }


    companion object {
        @JvmStatic
        fun start(context: Context, content: String?) {
            val starter = Intent(context, OfficialGroupActivity::class.java)
                .putExtra("content", content)
            context.startActivity(starter)
        }
    }

}
