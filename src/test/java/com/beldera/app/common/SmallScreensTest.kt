/*
 * Opens five small screens with extras and checks what each renders. The group screen loads its
 * image from the stub server's static path, and the privacy screen shows HTML as plain text. The
 * web and protocol screens show a title and load the given URL, and the photo preview shows its
 * position.
 */
package com.beldera.app.common

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import androidx.test.core.app.ApplicationProvider
import com.beldera.app.mine.UiTest
import com.beldera.app.v.common.activity.PhotoPreviewActivity
import com.beldera.app.v.common.activity.ProtocolActivity
import com.beldera.app.v.common.activity.WebActivity
import com.beldera.app.v.mine.activity.OfficialGroupActivity
import com.beldera.app.v.splash.activity.PrivacyPolicyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SmallScreensTest : UiTest() {
    /**
     * Builds the explicit intent for A with every pair added as a string extra, then starts it
     * through launch.
     */
    private inline fun <reified A : android.app.Activity> open(vararg extras: Pair<String, String>) =
        launch<A>(Intent(ApplicationProvider.getApplicationContext(), A::class.java).apply { extras.forEach { putExtra(it.first, it.second) } })

    @Test fun screensShowWhatTheyAreGiven() {
        // The extra idle gives the image load from the stub server time to finish before the
        // drawable is checked.
        val group = open<OfficialGroupActivity>("content" to "${server.baseUrl}static/group_qrcode.png").also { idle(2000) }
        assertEquals(listOf("官方群"), texts(group.dataBinding.root))
        assertTrue(group.dataBinding.iv.drawable is BitmapDrawable)
        val privacy = open<PrivacyPolicyActivity>("title" to "玩法介绍", "content" to "<p>邀请<b>好友</b></p>")
        assertEquals(listOf("玩法介绍", "邀请好友"), texts(privacy.dataBinding.root).map { it.trim() })
        val web = listOf(open<WebActivity>("title" to "金币明细", "url" to "https://h5.example/a"), open<ProtocolActivity>("title" to "用户协议", "url" to "https://h5.example/b"))
        assertEquals(listOf("[金币明细]https://h5.example/a", "[用户协议]https://h5.example/b"), web.map { texts(it.dataBinding.root).toString() + shadowOf(it.dataBinding.webView).lastLoadedUrl })
        val photos = launch<PhotoPreviewActivity>(Intent(ApplicationProvider.getApplicationContext(), PhotoPreviewActivity::class.java)
            .putStringArrayListExtra("photos", arrayListOf("a", "b", "c")).putExtra("index", 1))
        // Index 1 of three photos reads "2/3": the shown count is one-based while the pager item
        // stays 1.
        assertEquals(listOf("2/3"), texts(photos.dataBinding.tvIndex))
        assertEquals(1, photos.dataBinding.viewPager.currentItem)
    }
}
