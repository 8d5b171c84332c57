/*
 * Shows search results for the text passed in the "content" extra, by placing a
 * DramaSearchListFragment built from that text into the fl_content container.
 */
package com.beldera.app.v.mine.activity

import com.beldera.app.R
import com.beldera.app.base.activity.BaseTitleActivity
import com.beldera.app.databinding.ActivityMinevideohistoryBinding
import com.beldera.app.v.mine.fragment.DramaSearchListFragment

class VideoSearchActivity : BaseTitleActivity<ActivityMinevideohistoryBinding>() {

    var content = ""

    override fun initTitle() {
        super.initTitle()
        setTitleVisible("搜索结果")

    }

    override fun initExtras() {
        super.initExtras()
        // If the extra is missing, it comes back null, and calling toString on null gives the text
        // "null", which then becomes the query.
        content = intent.getStringExtra("content").toString()
    }

    override fun initViews() {
        val fragment = DramaSearchListFragment(content)
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.fl_content, fragment)
        ft.show(fragment)
        ft.commit()
    }

}
