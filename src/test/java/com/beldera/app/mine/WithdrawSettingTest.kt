/*
 * Tests binding withdrawal accounts. Saving Alipay details closes the screen, saving bank details
 * stores the four values, and a WeChat auth code becomes the user's openid. Each empty or
 * malformed field is reported in order, and nothing reaches the server until every check passes.
 */
package com.beldera.app.mine

import android.widget.EditText
import com.beldera.app.v.mine.activity.setting.WithdrawSettingActivity
import com.beldera.app.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class WithdrawSettingTest : UiTest() {
    /**
     * The getter looks the user up again on each read, so it always reflects the server's current
     * state.
     */
    private val me get() = server.userByName("13800000000")!!

    private fun fill(vararg pairs: Pair<EditText, String>) = pairs.forEach { (e, s) -> e.setText(s) }

    @Test fun bindAlipayBankAndWechat() {
        signedIn()
        me.apply { alipayName = "李四"; alipayAccount = "13911112222" }
        var a = launch<WithdrawSettingActivity>().also { idle() }
        // The name field is filled from the server's stored Alipay name.
        assertEquals("李四", a.dataBinding.etZfbName.text.toString())
        fill(a.dataBinding.etZfbName to "张三", a.dataBinding.etZfbAccount to "13900001111")
        assertEquals("保存成功", toastAfter(a.dataBinding.tvSaveZfb))
        // Saving closes the screen, so each later section launches a new one.
        assertTrue(a.isFinishing)
        assertEquals(listOf("张三", "13900001111"), listOf(me.alipayName, me.alipayAccount))

        a = launch<WithdrawSettingActivity>().also { idle() }
        with(a.dataBinding) { fill(etBankUserName to "张三", etBankAccount to "6222020000000001", etBankName to "工商银行", etBankSubName to "西湖支行") }
        assertEquals("保存成功", toastAfter(a.dataBinding.tvSaveBank))
        assertEquals(mapOf("realname" to "张三", "card_number" to "6222020000000001", "bank" to "工商银行", "sub_branch" to "西湖支行"), me.bank)

        a = launch<WithdrawSettingActivity>().also { idle() }
        click(a.dataBinding.tvWX)
        // WXEntryActivity is created on its own and handed an auth response with code "c1", which
        // the server stores as openid "wx_c1".
        Robolectric.buildActivity(WXEntryActivity::class.java).create().get().onResp(SendAuth.Resp().apply { code = "c1" })
        idle()
        assertEquals("绑定成功", lastToast())
        assertEquals("wx_c1", me.openid)
        assertTrue(a.isFinishing)
    }

    @Test fun bindInputChecks() {
        signedIn()
        val a = launch<WithdrawSettingActivity>().also { idle() }
        with(a.dataBinding) {
            assertEquals("请输入支付宝姓名", toastAfter(tvSaveZfb))
            fill(etZfbName to "张三")
            assertEquals("请输入支付宝帐号", toastAfter(tvSaveZfb))
            fill(etZfbAccount to "zs@example.com")
            // An email address is rejected as an account here.
            assertEquals("帐号格式不正确", toastAfter(tvSaveZfb))
            val bank = listOf(etBankUserName to "请输入持卡人姓名", etBankAccount to "请输入银行卡卡号", etBankName to "请输入银行名称", etBankSubName to "请输入银行支行名称")
            // Each bank field is filled only after its toast, so each click reports the next empty
            // field in order.
            bank.forEach { (field, hint) -> assertEquals(hint, toastAfter(tvSaveBank)); field.setText("x") }
        }
        // None of the failed saves reached the server.
        assertEquals("", me.alipayAccount)
        assertNull(me.bank)
    }
}
