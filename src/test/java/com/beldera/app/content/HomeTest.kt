/*
 * Walks the home tab of MainActivity against the stub server and Catalog. It covers search from
 * the header, the drama home page's history and item links, and the category list with refresh,
 * load more and an empty category. Lists are read as DJXDrama titles from their BaseQuickAdapter
 * items, and row taps need a laid-out RecyclerView so the view holders exist. Opened screens are
 * checked through the intents recorded on main; only the search results screen is actually built
 * from its intent.
 */
package com.beldera.app.content

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.beldera.app.R
import com.beldera.app.v.main.activity.DramaDetailActivity
import com.beldera.app.v.main.fragment.HomeFragment
import com.beldera.app.v.main.fragment.ad.DramaHomeFragment
import com.beldera.app.v.main.fragment.ad.DramaListFragment
import com.beldera.app.v.mine.activity.VideoHistoryActivity
import com.beldera.app.v.mine.activity.VideoSearchActivity
import com.beldera.app.v.mine.fragment.DramaSearchListFragment
import com.bytedance.sdk.djx.model.DJXDrama
import com.chad.library.adapter4.BaseQuickAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubcontent.Catalog

class HomeTest : UiTest() {
    private fun RecyclerView.tapItem(i: Int) {
        // Lets the paused main looper run layout first; before that,
        // findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }
    private fun titles(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).items.map { (it as DJXDrama).title }
    /**
     * Advances the paused main looper by two seconds, so delayed tasks queued by a refresh or load
     * more run before the list is read.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun searchOpensResultsAndCategoriesSwitchPages() {
        val main = main()
        val home = main.supportFragmentManager.find<HomeFragment>()
        with(home.dataBinding) {
            tvSearch.performClick()
            // An empty search box starts nothing, and later() then lets the click guard accept the
            // next tap.
            assertEquals(0, opened(main).size)
            later()
            etContent.setText("重生")
            tvSearch.performClick()
            val search = opened(main).single()
            // Starting a search clears the box.
            assertEquals("", etContent.text.toString())
            val results = Robolectric.buildActivity(VideoSearchActivity::class.java, search).setup().get()
            idle(300)
            val list = results.supportFragmentManager.find<DramaSearchListFragment>().dataBinding.recyclerView
            assertEquals(listOf("重生之我在八零", "再来一次的人生"), titles(list))
            recyclerCategory.tapItem(1)
            assertEquals(1, viewPage.currentItem)
            recyclerCategory.tapItem(0)
            assertEquals(0, viewPage.currentItem)
        }
    }

    @Test
    fun dramaHomeOpensDramaAndHistory() {
        val main = main()
        val page = main.supportFragmentManager.find<HomeFragment>().childFragmentManager.find<DramaHomeFragment>()
        page.dataBinding.tvhistory.performClick()
        val history = opened(main).single()
        assertEquals(VideoHistoryActivity::class.java.name, history.component!!.className)
        assertEquals(1, history.getIntExtra("type", 0))
        page.view!!.tap("item2")
        assertEquals(DramaDetailActivity::class.java.name, opened(main).single().component!!.className)
        assertEquals("外卖小哥是大佬", DramaDetailActivity.outerDrama!!.title)
    }

    @Test
    fun dramaListCategoriesRefreshAndLoadMore() {
        val main = main()
        val home = main.supportFragmentManager.find<HomeFragment>()
        home.dataBinding.recyclerCategory.tapItem(1)
        idle(300)
        with(home.childFragmentManager.find<DramaListFragment>().dataBinding) {
            assertEquals(listOf("都市", "古装", "重生", "悬疑"), texts(recyclerCategory))
            val city = titles(recyclerView)
            // The first category holds five dramas. A refresh and the first load more leave the
            // same list, and the second autoLoadMore call returns false.
            assertEquals(5, city.size)
            refreshLayout.autoRefresh(0)
            settle()
            assertEquals(city, titles(recyclerView))
            assertTrue(refreshLayout.autoLoadMore(0))
            settle()
            assertEquals(city, titles(recyclerView))
            assertFalse(refreshLayout.autoLoadMore(0))
            // Categories loaded again start over on the first one, with load more open again.
            LiveEventBus.get<Any>("DramaHomeFragment").post(true)
            idle(300)
            assertEquals(city, titles(recyclerView))
            assertTrue(refreshLayout.autoLoadMore(0))
            settle()
            recyclerCategory.tapItem(1)
            idle(300)
            val ancient = listOf("长安夜雨", "将军府的小厨娘", "凤鸣九天", "青衫误")
            assertEquals(ancient, titles(recyclerView))
            assertTrue(refreshLayout.autoLoadMore(0))
            settle()
            assertEquals(ancient, titles(recyclerView))
            recyclerView.tapItem(2)
            val detail = opened(main).single()
            assertEquals(DramaDetailActivity::class.java.name, detail.component!!.className)
            assertEquals("凤鸣九天", DramaDetailActivity.outerDrama!!.title)
            // The third row's drama is kept in the static outerDrama, and its intent carries index
            // 1.
            assertEquals(1, detail.getIntExtra("index", 0))
            // A category whose first page comes back empty shows the empty view in place of the old rows.
            val all = Catalog.dramas as MutableList<DJXDrama>
            // Catalog.dramas is shared by all tests, so the removed 悬疑 dramas are restored in
            // finally even when an assertion fails.
            val saved = all.toList()
            try {
                all.removeAll { it.type == "悬疑" }
                recyclerCategory.tapItem(3)
                idle(300)
                assertEquals(emptyList<String>(), titles(recyclerView))
                // Only the empty view's text, R.string.frame_empty, remains visible in the list.
                assertEquals(listOf(main.getString(R.string.frame_empty)), texts(recyclerView))
            } finally {
                all.clear(); all.addAll(saved)
            }
        }
    }
}
