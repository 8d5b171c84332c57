/*
 * Tests the withdrawal screen. With enough coins and a bound Alipay account, choosing an amount
 * and method records a withdrawal and shows a dialog. The record link carries the session token.
 * The checks fire in order: amount first, then method, then account.
 */
package com.beldera.app.mine

import android.view.View
import com.beldera.app.v.common.activity.WebActivity
import com.beldera.app.v.mine.activity.WithdrawActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class WithdrawTest : UiTest() {
    @Test fun withdrawToAlipay() {
        val token = signedIn()
        // 52000 coins are shown as "5.20".
        server.userByName("13800000000")!!.apply { personalCoin = 52000; alipayAccount = "13900001111"; alipayName = "张三" }
        val a = launch<WithdrawActivity>().also { idle() }
        val b = a.dataBinding
        assertEquals(listOf("52000", "5.20"), listOf(b.tvCoinNum.text, b.tvMoney.text).map { it.toString() })
        assertEquals(listOf("0.3元", "1元", "5元", "10元", "50元"), texts(b.recyclerView))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(b.tvZfb, b.tvWx).map { it.visibility })
        // Row 2 is "5元", which the server records as amount "5" costing 50000 coins.
        clickRow(b.recyclerView, 2)
        click(b.tvZfb)
        click(b.tvWithdrae, 1500)
        // The result appears as the second text of the dialog on top.
        assertEquals("提现成功,审核过后将在24小时内到账", dialogTexts()[1])
        with(server.withdrawals.single()) { assertEquals(listOf("5", "alipay", 50000), listOf(amount, type, coins)) }
        click(b.tvRecord)
        val web = nextStarted(a)!!
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        // The value signedIn() returned is appended as the token query parameter.
        assertTrue(web.getStringExtra("url")!!.endsWith("token=$token"))
    }

    @Test fun withdrawChecksAmountThenMethodThenAccount() {
        signedIn()
        val screen = Robolectric.buildActivity(WithdrawActivity::class.java).setup().also { idle() }
        val b = screen.get().dataBinding
        assertEquals("请选择提现金额", toastAfter(b.tvWithdrae))
        clickRow(b.recyclerView, 0)
        // Back from another screen the amounts are loaded again, none chosen.
        screen.pause().resume().also { idle() }
        assertEquals("请选择提现金额", toastAfter(b.tvWithdrae))
        clickRow(b.recyclerView, 0)
        assertEquals("请选择提现方式", toastAfter(b.tvWithdrae))
        click(b.tvWx)
        // WeChat is chosen but no openid is bound, so the third check fires and no withdrawal is
        // recorded.
        assertEquals("请先绑定微信", toastAfter(b.tvWithdrae, 1500))
        assertTrue(server.withdrawals.isEmpty())
    }
}
