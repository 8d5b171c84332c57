/*
 * Drives the task tab's WebFragment inside MainActivity under Robolectric and checks its
 * JavaScript bridge. Each bridge call should open a screen, write to the clipboard or return a
 * value, and each result fed back from an opened screen should reach the page as a JavaScript
 * call. Every test first calls taskTab. The fragment is then reached through page and its WebView
 * through web, and lastJs reads the last script that WebView evaluated.
 */
package com.beldera.app.task

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import com.beldera.app.R
import com.beldera.app.content.UiTest
import com.beldera.app.v.common.activity.WebActivity
import com.beldera.app.v.main.activity.MainActivity
import com.beldera.app.v.main.activity.ShowADActivity
import com.beldera.app.v.main.activity.ShowSignAdActivity
import com.beldera.app.v.main.fragment.WebFragment
import com.beldera.app.v.mine.activity.WithdrawActivity
import com.blankj.utilcode.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WebTaskTest : UiTest() {
    private lateinit var main: MainActivity
    private val page get() = main.supportFragmentManager.find<WebFragment>()
    /**
     * AgentWeb adds a FrameLayout to the container and puts the WebView inside it as the first
     * child, so the WebView sits two levels down.
     */
    private val web get() = (page.dataBinding.web.getChildAt(0) as ViewGroup).getChildAt(0) as WebView
    /**
     * quickCallJs quotes each argument with JSONObject.quote, so a call for backAD with "500" is
     * recorded as backAD("500").
     */
    private val lastJs get() = shadowOf(web).lastEvaluatedJavascript

    private fun taskTab() {
        main = main()
        main.dataBinding.llMoney.performClick()
        idle(300)
    }

    /** The page calls the bridge on a thread of its own, not on the main thread. */
    private fun bridge(call: WebFragment.() -> Unit) = page.let { p -> Thread { p.call() }.apply { start(); join() } }.also { idle(100) }

    /**
     * single() fails unless exactly one screen was started. The intent is returned so its extras
     * can be checked.
     */
    private fun opens(cls: Class<*>) = opened(main).single().also { assertEquals(cls.name, it.component!!.className) }

    @Test
    fun bridgeOpensScreensAndReportsResults() {
        taskTab()
        // Runs on a worker thread, as when the page calls it. The tapped ivOpen then starts the ad
        // screen.
        bridge { gotoSeeTaskAd("7") }
        tapDialog(R.id.ivOpen)
        val ad = opens(ShowADActivity::class.java)
        assertEquals("2" to "7", ad.getStringExtra("sign_type") to ad.getStringExtra("task_id"))
        // Result for request code 1 carrying ecpm "500" must come back to the page as
        // backAD("500").
        shadowOf(main).receiveResult(ad, 1, Intent().putExtra("ecpm", "500"))
        assertEquals("backAD(\"500\")", lastJs)
        page.showSignAd("stub_reward_1", "1")
        idle(100)
        val sign = opens(ShowSignAdActivity::class.java)
        assertEquals("stub_reward_1" to "1", sign.getStringExtra("posId") to sign.getStringExtra("needReward"))
        // Request code 1002 with isRewardArrived true must give signSuccess().
        shadowOf(main).receiveResult(sign, 1002, Intent().putExtra("isRewardArrived", true))
        assertEquals("signSuccess()", lastJs)
        page.js_saveUrl("https://x.test/1")
        val clip = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://x.test/1", clip.primaryClip!!.getItemAt(0).text)
        page.shareUrl()
        // The shared link's extras must contain the token stored under key_token.
        assertTrue(opens(WebActivity::class.java).extras.toString().contains(SPUtils.getInstance().getString("key_token")))
        page.gotoCash()
        opens(WithdrawActivity::class.java)
        assertEquals("0", page.getCoinNum())
        page.gotoDrama()
        idle(100)
        assertEquals(0, main.dataBinding.viewPage.currentItem)
    }

    @Test
    fun tokenGoesOnlyToAppHostOverHttps() {
        taskTab()
        assertEquals(SPUtils.getInstance().getString("key_token"), page.getToken())
        // Each url fails one rule: the first is plain http, the second is https on another host.
        for (url in listOf("http://app.example/web/", "https://other.example/web/")) {
            web.loadUrl(url)
            // Progress 100 reported by hand makes the fragment treat the new url as loaded.
            web.webChromeClient!!.onProgressChanged(web, 100)
            assertEquals("", page.getToken())
        }
    }

    @Test
    fun rewardAdsOffKeepTaskAdClosed() {
        // Set before taskTab, so the fragment already sees reward ads as off.
        config("adc_sigmob_reward_status", 0)
        taskTab()
        bridge { gotoSeeAd() }
        tapDialog(R.id.ivOpen)
        assertEquals(0, opened(main).size)
        page.gotoSeeAd()
        // Closing the dialog still answers the page, with backAD() and no ecpm.
        tapDialog(R.id.ivClose)
        assertEquals("backAD()", lastJs)
    }
}
