/*
 * Hosts one DramaHistoryListFragment that lists either play history or favourites, as chosen by
 * the "type" extra. start writes the extra and initExtras reads it into type. initViews then picks
 * the title and builds the fragment from type, so initExtras must run before initViews for the
 * choice to take effect.
 */
package com.beldera.app.v.mine.activity

import android.content.Context
import android.content.Intent
import com.beldera.app.R
import com.beldera.app.base.activity.BaseTitleActivity
import com.beldera.app.databinding.ActivityMinevideohistoryBinding
import com.beldera.app.v.mine.fragment.DramaHistoryListFragment

class VideoHistoryActivity : BaseTitleActivity<ActivityMinevideohistoryBinding>() {

    var type = 1   //1-历史记录 2-收藏

    override fun initTitle() {
        super.initTitle()
        setTitleVisible(resources.getString(R.string.mime_video_list))

    }

    override fun initExtras() {
        super.initExtras()
        type = intent.getIntExtra("type", 1)
    }

    override fun initViews() {
        // Any type other than 1 or 2 keeps the title set in initTitle, but it is still passed to
        // the fragment.
        when(type){
            1->{
                setTitleVisible("播放记录")
            }
            2->{
                setTitleVisible("我的收藏")
            }
        }
        val fragment = DramaHistoryListFragment(type)

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.fl_content, fragment)
        ft.show(fragment)
        ft.commit()
    }

    companion object {
        @JvmStatic
        fun start(context: Context, type: Int) {
            val starter = Intent(context, VideoHistoryActivity::class.java)
                .putExtra("type", type)
            context.startActivity(starter)
        }
    }
}
