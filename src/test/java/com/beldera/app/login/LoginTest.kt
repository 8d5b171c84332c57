/*
 * Covers the sign-in flows against the stub server: first-launch consent and the splash-to-ad
 * path, account login, and WeChat login through WXEntryActivity. It also covers registration with
 * an SMS code, password reset, input checks that stop before any request, and an invite code taken
 * from the install trace. Taps go through a local tap that first runs delayed main-looper tasks,
 * then idles so a request can answer. Results are read from the latest toast, the next started
 * activity, the stored token and the stub's users, tokens and smsCodes.
 */
package com.beldera.app.login

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import cn.net.shoot.sharetracesdk.ShareTrace
import com.beldera.app.AppTest
import com.beldera.app.R
import com.beldera.app.ad.AppAdConfig
import com.beldera.app.base.dialog.LoadingDialog
import com.beldera.app.v.login.activity.LoginAccountActivity
import com.beldera.app.v.login.activity.RegisterActivity
import com.beldera.app.v.login.activity.ResetPasswordActivity
import com.beldera.app.v.main.activity.MainActivity
import com.beldera.app.v.splash.activity.AdvertisingActivity
import com.beldera.app.v.splash.activity.SplashActivity
import com.beldera.app.v.splash.dialog.PrivacyPolicyDialog
import com.beldera.app.wxapi.WXEntryActivity
import com.blankj.utilcode.util.SPUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppTest() {
    private val phone = "13800000001"

    @Before
    fun noCachedConfig() { AppAdConfig.configurationInfo = null }

    @After
    fun noTrace() {
        // ShareTrace.testParamsData is static, so any value a test sets is cleared here.
        ShareTrace.testParamsData = null
    }

    private fun View.tap(ms: Long = 1500) {
        // Advancing the paused main looper first runs delayed tasks left by earlier taps. The ms
        // of idling afterwards waits for the request, and 0 keeps that wait to a single pass for
        // local-only taps such as the privacy checkbox.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        performClick()
        idle(ms)
    }

    /**
     * Class name of the next activity the given one started, or null when there is none.
     */
    private fun started(a: Activity) = nextStarted(a)?.component?.className
    private fun str(id: Int) = ApplicationProvider.getApplicationContext<Application>().getString(id)
    private fun token() = SPUtils.getInstance().getString("key_token")

    @Test
    fun firstLaunchConsentThenSplashAdToLoginOrMain() {
        val refused = launch<SplashActivity>()
        (ShadowDialog.getLatestDialog() as PrivacyPolicyDialog).dataBinding.tvCancel.performClick()
        // Refusing consent starts nothing and leaves the splash running.
        assertNull(nextStarted(refused)); assertFalse(refused.isFinishing)
        val splash = launch<SplashActivity>()
        val dialog = ShadowDialog.getLatestDialog() as PrivacyPolicyDialog
        assertEquals(str(R.string.frame_privacy_title), dialog.dataBinding.tvTitle.text.toString())
        dialog.dataBinding.tvSure.performClick()
        assertEquals(AdvertisingActivity::class.java.name, started(splash))
        // Without a token, the ad screen goes to login, and by then the stub's app config is
        // cached in AppAdConfig.
        assertEquals(LoginAccountActivity::class.java.name, started(launch<AdvertisingActivity>().also { idle() }))
        assertEquals("stub_sigmob_app", AppAdConfig.configurationInfo?.adc_sigmob_app_id)
        // With a token and a saved splash ad id, splash again opens the ad screen, which now leads
        // to main.
        signedIn(); SPUtils.getInstance().put("ad_splash_id", "stub_splash_1")
        assertEquals(AdvertisingActivity::class.java.name, started(launch<SplashActivity>()))
        assertEquals(MainActivity::class.java.name, started(launch<AdvertisingActivity>().also { idle() }))
    }

    @Test
    fun accountLoginSavesTokenAndOpensMain() {
        val user = server.register(phone, "123456")
        val a = launch<LoginAccountActivity>().also { idle() }
        with(a.dataBinding) { etPhone.setText(phone); etPsw.setText("123456"); ivSelect.tap(0); tvLogin.tap() }
        assertEquals("登录成功", lastToast())
        // The saved token maps to this user on the stub but differs from the one register issued,
        // so login created a new token.
        assertEquals(user.uid, server.tokens[token()]); assertFalse(token() == server.tokenOf(user))
        assertEquals(MainActivity::class.java.name, started(a))
    }

    @Test
    fun wechatCodeSignsIn() {
        val a = launch<LoginAccountActivity>().also { idle() }
        a.dataBinding.ivWxLogin.tap(0)
        // Without the privacy box ticked, WeChat login only toasts. Once it is ticked, the toast
        // says WeChat is missing, since Robolectric has no WeChat app installed.
        assertEquals(str(R.string.dialog_privacy_policy_info), lastToast())
        a.dataBinding.ivSelect.tap(0); a.dataBinding.ivWxLogin.tap(0)
        assertEquals("请先安装微信", lastToast())
        // Builds WXEntryActivity and hands its onResp a SendAuth response carrying the given code.
        val wx = { code: String? -> Robolectric.buildActivity(WXEntryActivity::class.java).create().get().onResp(SendAuth.Resp().apply { this.code = code }) }
        wx(null) // cancelled: no code, the loading dialog closes
        idle(300)
        assertFalse((ShadowDialog.getLatestDialog() as LoadingDialog).isShowing)
        wx("c1")
        idle()
        // The user found by openid wx_c1 must own the saved token.
        assertEquals(server.users.single { it.openid == "wx_c1" }.uid, server.tokens[token()])
        assertEquals(MainActivity::class.java.name, started(a))
    }

    @Test
    fun registerCountsDownAndReportsServerError() {
        val a = launch<RegisterActivity>().also { idle() }
        with(a.dataBinding) {
            ivSelect.tap(0); etPhone.setText(phone); etPsw.setText("123456"); etPsw2.setText("123456")
            tvGetCode.tap()
            // Requesting a code starts the 60 s countdown and disables the button, which is
            // enabled again after 60 virtual seconds.
            assertEquals("60s", tvGetCode.text.toString()); assertFalse(tvGetCode.isEnabled)
            etCode.setText("000000"); tvLogin.tap()
            assertEquals("验证码错误", lastToast()); assertFalse(a.isFinishing)
            // The stub records the code it sent in smsCodes, so the right one can be typed here.
            etCode.setText(server.smsCodes[phone]); tvLogin.tap()
            assertEquals(str(R.string.login_registered_successfully), lastToast()); assertTrue(a.isFinishing)
            assertEquals(phone, server.userByName(phone)?.mobile)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
            assertTrue(tvGetCode.isEnabled)
        }
    }

    @Test
    fun resetPasswordWithSmsCode() {
        val user = server.register(phone, "123456")
        val a = launch<ResetPasswordActivity>().also { idle() }
        with(a.dataBinding) {
            etPhone.setText(phone); tvGetCode.tap()
            etCode.setText(server.smsCodes[phone]); etPsw.setText("654321"); etPsw2.setText("654321"); tvLogin.tap()
        }
        // The stub user's password changed, so the reset reached the server.
        assertEquals("密码已重置", lastToast()); assertTrue(a.isFinishing); assertEquals("654321", user.password)
    }

    /** Each mistake toasts and sends nothing (a request would show the loading dialog). */
    @Test
    fun inputChecksStopBeforeRequest() {
        val privacy = str(R.string.dialog_privacy_policy_info); val psw = str(R.string.login_input_psw)
        val badPhone = str(R.string.login_input_phone); val noCode = str(R.string.login_input_code)
        val login = launch<LoginAccountActivity>().also { idle() }.dataBinding
        val register = launch<RegisterActivity>().also { idle() }.dataBinding
        val reset = launch<ResetPasswordActivity>().also { idle() }.dataBinding
        // Uses a shorter wait than the default, since no request is expected.
        fun expect(toast: String, v: View) { v.tap(300); assertEquals(toast, lastToast()) }
        with(login) {
            etPhone.setText(phone); etPsw.setText("123456"); expect(privacy, tvLogin)
            ivSelect.tap(0); etPhone.setText(""); expect(str(R.string.login_account), tvLogin)
            etPhone.setText(phone); etPsw.setText("12345"); expect(psw, tvLogin)
            // Passwords of 5 and 21 characters are refused, while 6 characters passed above.
            etPsw.setText("1".repeat(21)); expect(psw, tvLogin)
        }
        with(register) {
            expect(privacy, tvLogin); ivSelect.tap(0); expect(badPhone, tvLogin)
            etPhone.setText(phone); etPsw.setText("12345"); expect(psw, tvLogin)
            etPsw.setText("123456"); etPsw2.setText("1234567"); expect("两次输入密码不一致", tvLogin)
            etPsw2.setText("123456"); expect(noCode, tvLogin)
            // A ten-digit number starting with 2 fails the code request's format check.
            etPhone.setText("2380000000"); expect("手机号格式不正确", tvGetCode)
        }
        with(reset) {
            etPhone.setText("1380000000"); expect(badPhone, tvLogin)
            etPhone.setText(phone); etPsw.setText("12345"); expect(psw, tvLogin)
            etPsw.setText("123456"); etPsw2.setText("1234567"); expect("两次输入密码不一致", tvLogin)
            etPsw2.setText("123456"); expect(noCode, tvLogin)
            etPhone.setText("2380000000"); expect("手机号格式不正确", tvGetCode)
        }
        assertTrue(ShadowDialog.getShownDialogs().none { it is LoadingDialog })
    }

    /** The invite code is the text after the last "=" of the install trace. */
    @Test
    fun inviteCodeFromInstallTrace() {
        val inviter = server.register("inviter", "123456")
        // The inviter's code in the trace must become the new user's agentUid, both when
        // registering and when signing up through WeChat.
        ShareTrace.testParamsData = "from=x&code=${inviter.inviteCode}"
        with(launch<RegisterActivity>().also { idle() }.dataBinding) {
            // Set by hand so registering needs no code request.
            server.smsCodes[phone] = "111111"
            ivSelect.tap(0); etPhone.setText(phone); etPsw.setText("123456"); etPsw2.setText("123456"); etCode.setText("111111")
            tvLogin.tap()
        }
        assertEquals(inviter.uid, server.userByName(phone)?.agentUid)
        ShareTrace.testParamsData = "code=${inviter.inviteCode}"
        with(launch<LoginAccountActivity>().also { idle() }.dataBinding) { ivSelect.tap(0); ivWxLogin.tap(0) }
        Robolectric.buildActivity(WXEntryActivity::class.java).create().get().onResp(SendAuth.Resp().apply { code = "c2" })
        idle()
        assertEquals(inviter.uid, server.users.single { it.openid == "wx_c2" }.agentUid)
    }
}
