/*
 * Covers three profile screens. The VIP centre test checks the first-purchase price, the
 * payment-method check, a failed payment that leaves an unpaid order, and the display after that
 * order is marked paid. The settings test checks the update check, cache size and clearing, the
 * agreement link and logout. The history test opens both history types from the stub catalogue.
 */
package com.beldera.app.mine

import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.alipay.sdk.app.PayTask
import com.beldera.app.R
import com.beldera.app.v.main.activity.DramaDetailActivity
import com.beldera.app.v.mine.activity.VideoHistoryActivity
import com.beldera.app.v.mine.activity.VipCentreActivity
import com.beldera.app.v.mine.activity.setting.SettingActivity
import com.beldera.app.v.mine.fragment.DramaHistoryListFragment
import com.blankj.utilcode.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import stubcontent.Catalog
import java.io.File

class ScreensTest : UiTest() {
    @Test fun vipCentreFirstPriceAndUnpaidOrder() {
        signedIn(); useConfig()
        // With no status set, the payment stub's result leads to the failure toast asserted below.
        PayTask.testResultStatus = null
        val b = launch<VipCentreActivity>().also { idle() }.dataBinding
        assertEquals(listOf("首购特惠", "周卡会员", "1.90", "9.90"), texts(b.rvList.getChildAt(0)))
        assertEquals(listOf("尚未购买会员", "同意协议并支付1.90元"), listOf(b.tvTime, b.tvBuyVip).map { it.text.toString() })
        assertEquals(View.VISIBLE, b.ivZfb.visibility)
        // Clicking buy before choosing a payment method only shows a toast.
        assertEquals("请选择支付方式", toastAfter(b.tvBuyVip))
        clickRow(b.rvList, 1)
        click(b.ivZfb)
        assertEquals("支付失败", toastAfter(b.tvBuyVip, 1500))
        val order = server.vipOrders.values.single()
        // Choosing row 1 made the order level 2 at 9.90, and the failed payment leaves it unpaid.
        assertEquals(listOf(2, "9.90", false), listOf(order.levelId, order.amount, order.paid))
        // Marking the order paid on the server lets a fresh launch show the bought membership.
        server.payVipOrder(order.outTradeNo)
        val b2 = launch<VipCentreActivity>().also { idle() }.dataBinding
        assertEquals(listOf("月卡会员", "同意协议并支付9.90元"), listOf(b2.tvMember, b2.tvBuyVip).map { it.text.toString() })
        assertTrue(b2.tvTime.text.startsWith("会员有效时间："))
    }

    @Test fun settingsUpdateCacheAgreementLogout() {
        signedIn()
        // A 2048-byte cache file is shown as "2.00KB", and after clearing the size reads "0B".
        File(ApplicationProvider.getApplicationContext<android.app.Application>().cacheDir, "c").writeBytes(ByteArray(2048))
        val a = launch<SettingActivity>()
        val b = a.dataBinding
        click(b.tvUpdateVersion, 1000)
        assertEquals(listOf("发现新版本", "最新版本：V2"), dialogTexts().take(2))
        // With app_version "0", the next check reports the app as up to date instead of opening
        // the dialog.
        server.data["movieAd"].asJsonObject.addProperty("app_version", "0")
        assertEquals("已是最新版本", toastAfter(b.tvUpdateVersion, 1000))
        assertEquals("2.00KB", b.tvMemorySize.text.toString())
        click(b.tvClear)
        click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure)!!)
        assertEquals("0B", b.tvMemorySize.text.toString())
        click(b.tvUserAgreement)
        assertEquals("用户协议", nextStarted(a)!!.getStringExtra("title"))
        click(b.tvLogout)
        assertEquals("LoginAccountActivity", nextStarted(a)!!.component!!.className.substringAfterLast('.'))
        assertEquals("", SPUtils.getInstance().getString("key_token"))
    }

    @Test fun historyAndFavourites() {
        // Catalog is global and outlives a test, so it is emptied first; drama 0 is watched up to
        // episode 3 and drama 1 is favourited.
        Catalog.history.clear(); Catalog.favorites.clear()
        Catalog.watch(Catalog.dramas[0], 3)
        Catalog.favor(Catalog.dramas[1], true)
        val shown = (1..2).map { type ->
            val a = launch<VideoHistoryActivity>(Intent(ApplicationProvider.getApplicationContext(), VideoHistoryActivity::class.java).putExtra("type", type)).also { idle() }
            val rv = a.supportFragmentManager.fragments.filterIsInstance<DramaHistoryListFragment>().single().dataBinding.recyclerView
            clickRow(rv, 0)
            // The history row opens at the watched episode 3, and the favourite row at 1.
            assertEquals(if (type == 1) 3 else 1, nextStarted(a)!!.getIntExtra("index", 0))
            // Each result holds the screen title, the first row's title and the drama that
            // DramaDetailActivity holds after the click.
            texts(a.dataBinding.root).take(2) + DramaDetailActivity.outerDrama!!.title!!
        }
        assertEquals(listOf("播放记录", "逆风归来", "逆风归来"), shown[0])
        assertEquals(listOf("我的收藏", "总裁的替身新娘", "总裁的替身新娘"), shown[1])
    }
}
