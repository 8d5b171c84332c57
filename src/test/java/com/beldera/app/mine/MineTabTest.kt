/*
 * Tests the profile tab inside MainActivity. It checks the header's user data, the screen and
 * extra that each row and header view opens, and that the share row starts nothing while the
 * profile cannot load. It also checks that the tab's event observer is removed with the screen and
 * that the VIP panel follows vip_status. The last test shows that a profile handed over before the
 * view exists still appears.
 */
package com.beldera.app.mine

import com.beldera.app.v.main.activity.MainActivity
import com.beldera.app.v.main.fragment.MineFragment
import android.view.View
import android.view.ViewGroup
import android.content.Context
import android.net.ConnectivityManager
import androidx.arch.core.internal.SafeIterableMap
import androidx.fragment.app.FragmentActivity
import com.beldera.app.data.user.UserData
import com.beldera.app.net.SuccessResp
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.junit.Test

class MineTabTest : UiTest() {
    @Test fun profileRoutesAndTaskButton() {
        signedIn()
        // 52000 coins are shown as money "5.20", that is 10000 coins to one unit.
        val me = server.userByName("13800000000")!!.apply { personalCoin = 52000; avatar = server.baseUrl + "a.png" }
        val a = launch<MainActivity>().also { idle() }
        click(a.dataBinding.llMy)
        val b = a.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().dataBinding
        assertEquals(listOf(me.nickname, "等级：1", "邀请码:${me.inviteCode}"), texts(b.mineTvHome).take(3))
        assertEquals(listOf("52000", "5.20", View.VISIBLE), listOf(b.tvCoinNum.text.toString(), b.tvMoney.text.toString(), b.clVipInfo.visibility))
        // Clicks a view and reduces the started intent to "SimpleName:extra", trying title,
        // content, photos, userId and then type. With no extras at all the result ends in "null".
        fun route(v: View) = click(v).let { nextStarted(a)!!.run { component!!.className.substringAfterLast('.') + ":" + extras?.run { getString("title") ?: getString("content") ?: getStringArrayList("photos") ?: getString("userId") ?: getInt("type") } } }
        assertEquals(listOf("VideoHistoryActivity:1", "VideoHistoryActivity:2", "WebActivity:我的团队", "OfficialGroupActivity:${server.baseUrl}static/group_qrcode.png",
            "PrivacyPolicyActivity:玩法介绍", "WebActivity:分享好友", "ProtocolActivity:用户协议", "ProtocolActivity:隐私政策"),
            (0 until 8).map { route(b.recycler.findViewHolderForAdapterPosition(it)!!.itemView) })
        assertEquals(listOf("PhotoPreviewActivity:[${me.avatar}]", "MineDetailsActivity:${me.uid}", "SettingActivity:null", "VipCentreActivity:null"),
            listOf(b.ivAvatar, b.mineTvHome, b.ivSetting, b.clVipInfo).map(::route))
        // The last child of the tab's root is clicked, and this must move the main pager to page
        // 5.
        click((b.root as ViewGroup).run { getChildAt(childCount - 1) })
        assertEquals(5, a.dataBinding.viewPage.currentItem)
    }

    /** Observers of the "UpdateUserInfoEvent" channel. */
    private fun userInfoObservers(): Int {
        // Reads the bus event's private liveData field and then LiveData's private observer map,
        // and returns the map's size.
        val event = LiveEventBus.get<Any>("UpdateUserInfoEvent")
        val data = event.javaClass.getDeclaredField("liveData").apply { isAccessible = true }.get(event)
        return (LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(data) as SafeIterableMap<*, *>).size()
    }

    @Test fun shareWaitsForProfileAndEventObserverEndsWithScreen() {
        signedIn()
        // useConfig copies the changed movieAd block into AppAdConfig before the screen is built.
        server.data["movieAd"].asJsonObject.addProperty("share_type", "1")
        useConfig()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Offline, the profile request cannot finish, so clicking share must start no screen.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val observers = userInfoObservers()
        // The controller is kept so the test can later pause, stop and destroy the screen.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
        val a = screen.get()
        click(a.dataBinding.llMy)
        val b = a.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().dataBinding
        // Row 5 is the share row, the one that routes to the share web page in the first test.
        click(b.recycler.findViewHolderForAdapterPosition(5)!!.itemView)
        assertTrue(generateSequence { nextStarted(a) }.none { it.component != null })
        // While the screen lives there is one extra observer, and after it is destroyed the count
        // returns to where it was.
        assertEquals(observers + 1, userInfoObservers())
        screen.pause().stop().destroy()
        assertEquals(observers, userInfoObservers())
    }

    @Test fun vipPanelHiddenUnlessVipStatusIs1() {
        signedIn()
        server.data["movieAd"].asJsonObject.addProperty("vip_status", "0")
        val a = launch<MainActivity>().also { idle() }
        click(a.dataBinding.llMy)
        assertEquals(View.GONE, a.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().dataBinding.clVipInfo.visibility)
    }

    /** The main screen can hand the profile on before this page has a view: the page shows it once the view is made. */
    @Test fun profileHandedOnBeforeTheViewShowsOnceMade() {
        val page = MineFragment()
        // The page is handed a profile while it is not attached and has no view.
        page.doGetMyUserInfoData(SuccessResp(UserData(7, "Nick", "", 1, "ABC123", null, 0, 0, 0, "0.00", null, null, null, null, 0, 1, 0)))
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, page).commitNow()
        // commitNow creates the view, and the nickname and invite code handed over earlier appear
        // on it.
        assertEquals(listOf("Nick", "邀请码:ABC123"), listOf(page.dataBinding.mineTvNickname.text.toString(), page.dataBinding.mineTvIcode.text.toString()))
    }
}
