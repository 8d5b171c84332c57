/*
 * Shows four app dialogs one after another on a bare FragmentActivity, checks the text each
 * displays and clicks their buttons. Every listener appends to a single calls list, so the final
 * assertion checks both which callbacks fired and their order. The last check expects the first
 * three dialogs to be closed by their buttons and the invite dialog to still be showing.
 */
package com.beldera.app.common

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.beldera.app.R
import com.beldera.app.base.dialog.BaseDialog
import com.beldera.app.mine.UiTest
import com.beldera.app.v.main.dialog.BindInviteDialog
import com.beldera.app.v.main.dialog.NoticeDialog
import com.beldera.app.v.main.dialog.RedPacketDialog
import com.beldera.app.v.main.dialog.UnlockDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DialogsTest : UiTest() {
    @Test fun dialogsShowContentAndCallListeners() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val calls = mutableListOf<String>()
        val notice = NoticeDialog(host).setContent("系统维护通知").apply { show() }
        assertEquals("系统维护通知", dialogTexts()[1])
        click(notice.dataBinding.tvPrivacyOk)
        val red = RedPacketDialog(host).setCount("300").apply {
            onClickDialogListener = object : BaseDialog.OnClickDialogListener { override fun onClickSure() { calls += "sure" } }
            show()
        }
        assertEquals("300", dialogTexts()[1])
        // Tapping the packet's centre part hides it before the confirm button is pressed.
        click(red.dataBinding.ivPacketPartCenter)
        assertEquals(View.GONE, red.dataBinding.ivPacketPartCenter.visibility)
        click(red.dataBinding.tvConfirm)
        // With false as the last argument, the close icon is expected to be GONE, and the "5" is
        // the text the dialog shows.
        val unlock = UnlockDialog(host, "5", false).setListener({ calls += "ad" }, { calls += "close" }).apply { show() }
        assertEquals(listOf("5", View.GONE), listOf(dialogTexts()[2], unlock.findViewById<View>(R.id.ivClose)!!.visibility))
        click(unlock.findViewById<View>(R.id.ivOpen)!!)
        val bind = BindInviteDialog(host, false).setOnConfirmClickListener { calls += it }.apply { show() }
        assertEquals(listOf(View.GONE, false), listOf(bind.dataBinding.ivClose.visibility, shadowOf(bind).isCancelable))
        // An empty invite code only toasts, and nothing reaches the listener.
        assertEquals("请输入推荐码", toastAfter(bind.dataBinding.tvPrivacyOk))
        bind.dataBinding.etInviteCode.setText("AB12")
        click(bind.dataBinding.tvPrivacyOk)
        assertEquals(listOf("sure", "ad", "AB12"), calls)
        assertEquals(listOf(false, false, false, true), listOf(notice, red, unlock, bind).map { it.isShowing })
    }
}
