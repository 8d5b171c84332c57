/*
 * Checks the drama screens against the stub Catalog. It covers the detail screen opened from main
 * at a chosen episode, a locked episode being unlocked or staying locked, the draw feed's reward
 * toast and two pages hosted in containers. Views are found by tag through the content UiTest
 * helpers, and the title text shows the episode and whether it is locked.
 */
package com.beldera.app.content

import com.beldera.app.AppApplication
import com.beldera.app.R
import com.beldera.app.v.main.activity.DramaDetailActivity
import com.beldera.app.v.main.fragment.ad.DramaDrawFragment
import com.beldera.app.v.main.fragment.ad.KsDramaHomeFragment
import com.beldera.app.v.main.fragment.ad.KsVideoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import stubcontent.Catalog

class DramaTest : UiTest() {
    /**
     * Sets the shared static outerDrama before start, builds the detail activity from the single
     * intent main recorded, and returns its decor view for tag lookups.
     */
    private fun detail(episode: Int) = main().let {
        DramaDetailActivity.outerDrama = Catalog.dramas[0]
        DramaDetailActivity.start(it, episode)
        Robolectric.buildActivity(DramaDetailActivity::class.java, opened(it).single()).setup().get().window.decorView
    }

    @Test
    fun lockedEpisodeUnlocksThroughRewardAd() {
        val v = detail(5)
        AppApplication.userData = null // a profile not yet loaded counts as level 0
        assertEquals("逆风归来 第5集", v.text("title"))
        v.tap("next")
        assertEquals("逆风归来 第6集 未解锁", v.text("title"))
        tapDialog(R.id.ivOpen)
        assertEquals("逆风归来 第6集", v.text("title"))
        // The rewarded unlock leaves an entry in the shared Catalog.unlocked collection, which
        // AppTest clears before every test.
        assertTrue("1001:10" in Catalog.unlocked)
    }

    @Test
    fun refusedOrAdsOffKeepEpisodeLocked() {
        // With the reward status set to 0 in the stub's movieAd config, the unlock button only
        // toasts that ads are off.
        config("adc_sigmob_reward_status", 0)
        val v = detail(6)
        tapDialog(R.id.ivClose)
        assertEquals("逆风归来 第6集 未解锁", v.text("title"))
        v.tap("next")
        tapDialog(R.id.ivOpen)
        assertEquals("广告未开启", lastToast())
        assertEquals("逆风归来 第7集 未解锁", v.text("title"))
    }

    @Test
    fun drawFeedToastsRewardVerify() {
        val main = main()
        main.dataBinding.llVideoKs.performClick()
        val feed = main.supportFragmentManager.find<DramaDrawFragment>().view!!
        assertEquals("逆风归来 第1集", feed.text("title"))
        repeat(5) { feed.tap("next") }
        assertEquals("{drama_id=1001, episode=6}", lastToast())
        assertEquals("逆风归来 第6集", feed.text("title"))
    }

    @Test
    fun kuaishouPagesShowInContainer() {
        val fm = main().supportFragmentManager
        for (page in listOf(fm.find<KsVideoFragment>(), fm.find<KsDramaHomeFragment>()))
            assertEquals("逆风归来 第1集", page.childFragmentManager.findFragmentById(R.id.fl_container)!!.view!!.text("title"))
    }
}
