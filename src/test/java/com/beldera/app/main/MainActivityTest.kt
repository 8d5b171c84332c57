/*
 * Drives MainActivity under Robolectric against the test server. The first test checks that
 * startup applies the ad configuration, shows an update dialog and an invite-binding dialog, binds
 * an inviter's code, walks every bottom tab and exits on the second back press. The second test
 * checks how the server's bind_type value changes whether the binding dialog appears and whether
 * it can be closed. Each test signs in before launching.
 */
package com.beldera.app.main

import android.view.KeyEvent
import com.beldera.app.AppApplication
import com.beldera.app.AppTest
import com.beldera.app.ad.AppAdConfig
import com.beldera.app.base.dialog.InfoDialog
import com.beldera.app.v.main.activity.MainActivity
import com.beldera.app.v.main.dialog.BindInviteDialog
import com.blankj.utilcode.util.SPUtils
import com.sigmob.windad.WindAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : AppTest() {
    /**
     * Robolectric keeps every dialog ever shown in this list, so a dismissed dialog is still
     * returned; callers use isShowing to tell whether it is still open.
     */
    private fun bindDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<BindInviteDialog>()

    @Test
    fun mainScreenConfigTabsBindAndDoubleBack() {
        // The inviter is registered before launch so that its invite code already exists when the
        // binding request reaches the server.
        val inviter = server.register("inviter", "123456")
        signedIn()
        // Waits until both the configuration and a binding dialog exist, because the checks below
        // read both.
        val m = launch<MainActivity>().also { idleUntil { AppAdConfig.configurationInfo != null && bindDialogs().isNotEmpty() } }
        assertEquals("stub_sigmob_app", WindAds.appId)
        assertEquals("stub_splash_1", SPUtils.getInstance().getString("ad_splash_id"))
        assertEquals(listOf("广告"), texts(m.dataBinding.flContainer))
        assertEquals("发现新版本", ShadowDialog.getShownDialogs().filterIsInstance<InfoDialog>().single().dataBinding.tvTitle.text.toString())
        val bind = bindDialogs().single()
        assertTrue(shadowOf(bind).isCancelable)
        // Typing the inviter's code and clicking the confirm view submits the binding; idle() lets
        // the request and its toast finish.
        bind.dataBinding.etInviteCode.setText(inviter.inviteCode); bind.dataBinding.tvPrivacyOk.performClick(); idle()
        assertEquals("绑定成功", lastToast()); assertFalse(bind.isShowing)
        // The signed-in account is the one named "13800000000", and after binding the server
        // stores the inviter's uid as its agent.
        assertEquals(inviter.uid, server.userByName("13800000000")?.agentUid)
        with(m.dataBinding) {
            val tabs = listOf(llPalyetGromore, llVideoGromore, llPalyetKs, llVideoKs, llConsult, llMoney, llMy)
            val marks = listOf(ivPalyetGromore to tvPalyetGromore, ivVideoGromore to tvVideoGromore, ivPalyetKs to tvPalyetKs,
                ivVideoKs to tvVideoKs, ivConsult to tvConsult, ivMoney to tvMoney, ivMy to tvMy)
            // Tabs are clicked from last to first, so every click moves the pager away from the
            // page it is on; clicking tab 0 first would leave the pager where it started and prove
            // nothing.
            tabs.indices.reversed().forEach { i ->
                tabs[i].performClick(); idle(50)
                assertEquals(i, viewPage.currentItem)
                // The filter collects each index whose icon and label are both selected; for
                // example, after clicking llMoney (i = 5) the result must be exactly [5].
                assertEquals(listOf(i), marks.indices.filter { marks[it].first.isSelected && marks[it].second.isSelected })
            }
        }
        // A back press is sent as a down event followed by an up event, both dispatched straight
        // to the activity.
        fun back() = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { m.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        back()
        // The first press only shows the exit hint and leaves the activity running.
        assertEquals("再按一次退出程序", lastToast()); assertFalse(m.isFinishing)
        back()
        assertTrue(m.isFinishing)
    }

    /** bindType 1 asks nothing; bindType 3 asks without a way to close. */
    @Test
    fun bindInviteDialogFollowsBindType() {
        signedIn()
        // The value is written into the server data before each launch, so each launch reads the
        // value set just before it.
        server.data.addProperty("bind_type", 1)
        // With bind_type 1 no dialog is expected, so the test waits for the user data instead; the
        // empty check only means something once that data has loaded.
        launch<MainActivity>().also { idleUntil { AppApplication.userData != null } }
        assertTrue(bindDialogs().isEmpty())
        server.data.addProperty("bind_type", 3)
        launch<MainActivity>().also { idleUntil { bindDialogs().isNotEmpty() } }
        val bind = bindDialogs().single()
        // With bind_type 3 the dialog ignores back presses and outside touches, and its close icon
        // is hidden.
        assertFalse(shadowOf(bind).isCancelable); assertFalse(bind.dataBinding.ivClose.isShown)
    }
}
