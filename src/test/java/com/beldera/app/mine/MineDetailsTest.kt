/*
 * Tests the profile details screen. The rows show the server's user data, each edit dialog sends
 * its change to the server and refreshes the list, and picking an image uploads the file's bytes.
 * The two masking helpers hide parts of names and phone numbers. open passes the user id as an
 * extra; edit fills the newest dialog and confirms it.
 */
package com.beldera.app.mine

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.beldera.app.databinding.DialogEditBinding
import com.beldera.app.base.dialog.BaseDialog
import com.beldera.app.v.mine.activity.MineDetailsActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.io.File

class MineDetailsTest : UiTest() {
    private fun open() = launch<MineDetailsActivity>(Intent(ApplicationProvider.getApplicationContext(), MineDetailsActivity::class.java).putExtra("userId", "1")).also { idle() }

    @Suppress("UNCHECKED_CAST")
    private fun edit(vararg values: String) {
        // The newest dialog is the one the row click just opened, and its binding is read as the
        // edit layout with three input fields.
        val b = (ShadowDialog.getLatestDialog() as BaseDialog<DialogEditBinding>).dataBinding
        // zip stops at the shorter list, so passing a single value fills only the first field.
        listOf(b.etFirst, b.etSecond, b.etThird).zip(values).forEach { (e, v) -> e.setText(v) }
        // The 1500 ms wait gives the save request time to finish before the toast is read.
        assertEquals("修改成功", toastAfter(b.tvSure, 1500))
    }

    @Test fun changesReachServerAndRefresh() {
        signedIn()
        // Alipay details are set on the server before opening, so the fourth row shows them
        // masked.
        val me = server.userByName("13800000000")!!.apply { alipayName = "张三丰"; alipayAccount = "13900001111" }
        val a = open()
        val rows = a.dataBinding.recycler
        assertEquals(listOf("ID", "${me.uid}", "昵称", me.nickname), texts(rows).take(4))
        // "张三丰" keeps its first and last characters, and "13900001111" keeps its first 3 and last
        // 4 digits inside parentheses.
        assertEquals(listOf("绑定支付宝账号", "张*丰(139****1111)"), texts(rows.getChildAt(3)))
        clickRow(rows, 1); edit("新昵称")
        assertEquals("新昵称", texts(rows)[3])
        clickRow(rows, 2); edit("13700002222")
        // The password dialog takes three values, and the server ends up storing the third.
        clickRow(rows, 4); edit("123456", "abcdef", "abcdef")
        assertEquals(listOf("新昵称", "13700002222", "abcdef"), listOf(me.nickname, me.mobile, me.password))
        val img = File.createTempFile("avatar", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        click(a.dataBinding.ivAvatar)
        // Calls the selector's result listener directly with the temp file's path, as a completed
        // image pick would.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(LocalMedia().apply { realPath = img.path }))
        idle()
        assertEquals("修改成功", lastToast())
        assertArrayEquals(byteArrayOf(1, 2, 3), server.avatars[me.uid])
    }

    @Test fun alipayMasking() {
        val a = open()
        // The first character is kept, and names of three or more characters also keep the last.
        // Each character in between becomes one star: "欧阳西门锋" (5 characters) gives "欧***锋". An
        // empty name stays empty.
        assertEquals(listOf("张*", "张*丰", "欧***锋", ""), listOf("张三", "张三丰", "欧阳西门锋", "").map(a::desensitizeUsername))
        // Only the 11-digit number is masked and wrapped; the email address and the 7-digit string
        // come back unchanged.
        assertEquals(listOf("(139****1111)", "zs@example.com", "1390000"), listOf("13900001111", "zs@example.com", "1390000").map(a::desensitizePhoneNumber))
    }
}
