/*
 * Exercises the novel reader tab and the SDK locker steps beneath it. reader seeds the stub
 * server's novel config, opens main for a user of the given VIP level, switches to the story tab
 * and taps the first item, so every test starts inside a chapter. Tapping next moves page by page
 * until a body ends with the lock text, and unlock goes through an ad order on the stub. The last
 * test drives the locker steps directly with hand-built pages and checks which pages get an entry
 * and where it sits.
 */
package com.beldera.app.content

import android.graphics.Rect
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.beldera.app.R
import com.beldera.app.ad.AppAdConfig
import com.beldera.app.m_vm.mine.MineViewModel
import com.beldera.app.v.main.activity.MainActivity
import com.beldera.app.v.main.fragment.ad.DramaStoryHomeFragment
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.proguard2.t.b
import com.bytedance.sdk.djx.proguard2.z.p
import com.bytedance.sdk.djx.proguard2.z.v
import com.bytedance.sdk.nov.api.iface.INovLockerInterceptor
import com.bytedance.sdk.nov.core.reader.depend.NovPageDrawHelper
import com.bytedance.sdk.nov.api.widget.AbsNovLockerView
import com.dragon.reader.lib.util.f
import com.google.gson.JsonParser
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import com.bytedance.sdk.djx.proguard2.l.a as LockerStep
import com.bytedance.sdk.djx.proguard2.aa.b as PageInterceptor
import com.bytedance.sdk.djx.proguard2.aa.c as Pages
import com.bytedance.sdk.djx.proguard2.aa.d as PageSource
import com.bytedance.sdk.djx.proguard2.o.c as PageLockerStep
import com.bytedance.sdk.djx.proguard2.p.f as Chapter

class StoryTest : UiTest() {
    /**
     * Set by reader; later checks read its container fragment and orderSn.
     */
    private lateinit var story: DramaStoryHomeFragment
    private lateinit var main: MainActivity

    private fun reader(novel: String, vipLevel: Int = 0) = run {
        // The novel object is added to the stub's data before main() launches the app and switches
        // tabs.
        server.data.add("novel", JsonParser.parseString(novel))
        main = main(vipLevel)
        main.dataBinding.llConsult.performClick()
        idle(300)
        story = main.supportFragmentManager.find<DramaStoryHomeFragment>()
        story.childFragmentManager.findFragmentById(R.id.fl_container)!!.view!!.also { it.tap("item1") }
    }

    @Test
    fun lockedChapterUnlocksThroughOrderAndRewardAd() {
        // novel_status 1 with an ad id shows 广告 on the first page and on the middle page after two
        // nexts. The third next reaches a body ending with the lock text.
        val home = reader("""{"novel_status":1,"novel_reward_ad_id":"stub_novel_1","novel_num":2}""")
        assertTrue("广告" in texts(home))
        home.tap("next")
        home.tap("next")
        assertTrue("广告" in texts(home.findViewWithTag("middle")))
        home.tap("next")
        assertTrue(home.text("body").endsWith("本章需解锁"))
        home.tap("unlock")
        idle()
        assertFalse(home.text("body").contains("本章需解锁"))
        // The unlock made exactly one stub ad order, typed sigmob and rewarded, and credited the
        // signed-in user 100 coins, which the latest dialog shows as +100.
        val order = server.adOrders.values.single()
        assertEquals("sigmob", order.sdkType)
        assertTrue(order.rewarded)
        assertEquals(100, server.users.last().personalCoin)
        assertTrue("+100" in texts(dialog().window!!.decorView))
        // Back on the tab, the started reader is kept as it is.
        val widget = story.childFragmentManager.findFragmentById(R.id.fl_container)
        // Each later() lets the click guard accept the following tab tap.
        later(); main.dataBinding.llMy.performClick()
        later(); main.dataBinding.llConsult.performClick()
        idle(300)
        assertSame(widget, story.childFragmentManager.findFragmentById(R.id.fl_container))
    }

    /** A config that comes after the reader was built still gives the reader its banner. */
    @Test
    fun configAfterTheReaderBringsTheBanner() {
        reader("""{"novel_status":1,"novel_reward_ad_id":"stub_novel_1","novel_num":2}""")
        fun shown() = story.childFragmentManager.findFragmentById(R.id.fl_container)!!.view!!.also { it.tap("item1") }
        // Clearing the cached config and reposting the story event rebuilds the reader without its
        // banner. getAppConfig then fetches the config again, and the banner returns.
        AppAdConfig.configurationInfo = null
        LiveEventBus.get<Any>("MyStoryHomeFragment").post(true); idle(300)
        assertFalse("广告" in texts(shown()))
        ViewModelProvider(main)[MineViewModel::class.java].getAppConfig(); idle()
        assertTrue("广告" in texts(shown()))
    }

    @Test
    fun unlockFallsBackToSecondAdIdThenTimesOut() {
        // The sigmob reward id is empty and ad_time_long is 1. Although novel_reward_ad_id is
        // empty as well, the first unlock still ends with a rewarded order.
        config("adc_sigmob_reward_ad_id", "")
        config("ad_time_long", 1)
        val home = reader("""{"novel_status":0,"novel_reward_ad_id":"","novel_num":0}""")
        home.tap("next")
        home.tap("next")
        home.tap("unlock")
        idle()
        val first = server.adOrders.values.single()
        assertTrue(first.rewarded)
        home.tap("next")
        home.tap("next")
        home.tap("unlock")
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 5000
        // Runs main-looper tasks one at a time until the fragment's orderSn leaves the first
        // order, for at most five seconds. After the 1.5 s sleep, the second unlock must end
        // unrewarded, with the 广告无价值，请重试 toast and the chapter still locked.
        while (story.orderSn?.order_no == first.orderNo && System.currentTimeMillis() < end)
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
        Thread.sleep(1500)
        idle(300)
        assertEquals("广告无价值，请重试", lastToast())
        assertTrue(home.text("body").endsWith("本章需解锁"))
        assertEquals(1, server.adOrders.values.count { it.rewarded })
        // The next unlock after a time-out loads its ad again.
        home.tap("unlock")
        idle()
        assertFalse(home.text("body").contains("本章需解锁"))
        assertEquals(2, server.adOrders.values.count { it.rewarded })
    }

    @Test
    fun vipReadsAtOnceAndNoAdsWithoutNovelStatus() {
        // VIP level 1 opens the locked chapter without an ad order, and novel_status 0 hides the
        // banners even though an ad id is set.
        val home = reader("""{"novel_status":0,"novel_reward_ad_id":"stub_novel_1","novel_num":1}""", vipLevel = 1)
        home.tap("next")
        home.tap("next")
        home.tap("unlock")
        idle(300)
        assertFalse(home.text("body").contains("本章需解锁"))
        assertFalse("广告" in texts(home))
        assertTrue(server.adOrders.isEmpty())
    }

    @Test
    fun lockerStepLocksPagesTheInterceptorAsksFor() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        DJXSdk.init(context)
        var redrawn = -1
        // The redraw callback stores the value it receives, and -1 means it was never called.
        val client = b("书", emptyList(), Rect(0, 0, 1080, 2000), NovPageDrawHelper(100)).apply { onRedraw = { redrawn = it } }
        fun page(chapter: String) = v("text", 0).apply { c(chapter) }
        fun ask(step: LockerStep, page: v) = step.a(p(arrayOf(page("a"), page, page("c")), client))
        val open = page("open")
        val locked = page("locked")
        ask(LockerStep(null, null, 3), locked)
        val step = LockerStep(INovLockerInterceptor { it.chapterId == "locked" }, null, 3)
        // Neither a step with a null interceptor asked about locked, nor a step whose interceptor
        // matches only chapter locked asked about open, adds an entry or triggers a redraw.
        ask(step, open)
        assertTrue(locked.g().isEmpty() && open.g().isEmpty())
        assertEquals(-1, redrawn)
        ask(step, locked)
        ask(step, locked)
        // Asked twice about the locked page, the page holds one entry and the callback received 3,
        // the number passed to the step.
        assertEquals(1, locked.g().size)
        assertEquals(3, redrawn)
        // The expected top is 2000, the bottom of the Rect, minus f.a(context, 400f), minus the
        // 100 given to NovPageDrawHelper.
        assertEquals(2000 - f.a(context, 400f) - 100, locked.g()[0].bounds.top)
        // A custom locker view not yet measured is placed as the default locker, at both steps.
        val unmeasured = object : AbsNovLockerView(context) {}
        val other = page("other")
        ask(LockerStep(INovLockerInterceptor { true }, unmeasured, 3), other)
        assertEquals(locked.g()[0].bounds.top, other.g()[0].bounds.top)
        // A one-chapter source whose proceed returns the single page first; PageLockerStep with
        // the unmeasured view must place its entry at the same top.
        val chapter = Chapter("ch", "章", "text", true)
        val first = page("ch")
        PageLockerStep(unmeasured).a(object : PageInterceptor.a {
            override fun proceed(src: PageSource) = Pages(listOf(first))
            override fun source() = PageSource(b("书", listOf(chapter), Rect(0, 0, 1080, 2000), NovPageDrawHelper(100)), chapter)
        })
        assertEquals(locked.g()[0].bounds.top, first.g()[0].bounds.top)
    }
}
