/*
 * Exercises BaseReqManager.request and parseData. Each server answer or thrown exception becomes a
 * SuccessResp, EmptyResp or ErrorResp. Some codes show fixed toasts, and the session codes clear
 * the stored token and start the login screen. req runs one request on a blocking coroutine and
 * then idles the looper, so that toasts and started activities are in place before the assertions
 * run.
 */
package com.beldera.app.main

import android.content.Context
import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import com.beldera.app.AppTest
import com.beldera.app.net.BaseReqManager
import com.beldera.app.net.BaseResp
import com.beldera.app.net.EmptyResp
import com.beldera.app.net.ErrorResp
import com.beldera.app.net.ResultBuilder
import com.beldera.app.net.SuccessResp
import com.beldera.app.net.parseData
import com.beldera.app.v.login.activity.LoginAccountActivity
import com.beldera.app.v.main.activity.MainActivity
import com.blankj.utilcode.util.SPUtils
import com.google.gson.JsonParseException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response

class RequestTest : AppTest() {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * An empty string here means the token was cleared.
     */
    private fun token() = SPUtils.getInstance().getString("key_token")
    /**
     * Reads Robolectric's queue of started intents until one targets LoginAccountActivity. The
     * sequence ends at the first null, and every intent it reads is removed from the queue, so a
     * later call only sees newer starts.
     */
    private fun startedLogin() =
        generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == LoginAccountActivity::class.java.name }

    /**
     * single() requires the flow to emit exactly one result; idle(100) then lets any toast or
     * activity start run.
     */
    private fun <T> req(toast: Boolean = false, block: suspend () -> BaseResp<T>) =
        runBlocking { BaseReqManager().request(toast, block).single() }.also { idle(100) }

    @Test
    fun expiredSessionLeavesOnlyLogin() {
        signedIn()
        // Clearing the server's tokens makes the stored token invalid, so MainActivity's first
        // authenticated call is refused.
        server.tokens.clear()
        val m = launch<MainActivity>().also { idle() }
        assertEquals("", token()); assertTrue(startedLogin()); assertTrue(m.isFinishing)
    }

    @Test
    fun answerCodesMapToResults() {
        // Code 0 with data gives SuccessResp; code 0 with no data, or with an empty list, gives
        // EmptyResp.
        assertEquals("d", (req { BaseResp(0, "ok", "d") } as SuccessResp).response)
        assertEquals("ok", (req { BaseResp<String>(0, "ok") } as EmptyResp).msg)
        assertTrue(req { BaseResp(0, "ok", emptyList<Int>()) } is EmptyResp)
        val e = req { BaseResp<Any>(1, "坏") } as ErrorResp
        // Without the toast flag, an error code returns ErrorResp and shows nothing.
        assertEquals(1 to "坏", e.errorCode to e.errorMsg); assertNull(lastToast())
        req(true) { BaseResp<Any>(1, "坏") }
        assertEquals("坏", lastToast())
        // Codes 310 and 419 show their own fixed text whatever the message is; here the message is
        // "x".
        mapOf(310 to "请验证", 419 to "未绑定手机号").forEach { (code, toast) -> req { BaseResp<Any>(code, "x") }; assertEquals(toast, lastToast()) }
        for (code in listOf(1005, 10015, 10021)) {
            // The token is reset before each code, so each code is seen clearing it.
            SPUtils.getInstance().put("key_token", "t")
            req { BaseResp<Any>(code, "x") }
            assertEquals("", token()); assertTrue(startedLogin())
        }
    }

    @Test
    fun failuresAndOfflineBecomeMinus200() {
        // Every thrown exception becomes code -200. Unknown host and HTTP 500 share one message,
        // while time-out and parse errors each have their own. Any other exception passes its own
        // message through, as "boom" shows.
        mapOf(UnknownHostException() to "网络连接失败", HttpException(Response.error<Any>(500, "".toResponseBody())) to "网络连接失败",
            SocketTimeoutException() to "网络连接超时", JsonParseException("x") to "数据解析失败", IllegalStateException("boom") to "boom")
            .forEach { (ex, msg) -> val r = req<Any> { throw ex } as ErrorResp; assertEquals(-200 to msg, r.errorCode to r.errorMsg) }
        // A null active network means offline. The expected message is not the block's own
        // message, so the offline state is reported in place of whatever the block would throw.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals("请求失败", (req<Any> { error("sent while offline") } as ErrorResp).errorMsg)
    }

    @Test
    fun parseDataCallsTheOneMatchingHandler() {
        val calls = mutableListOf<String>()
        val handlers: ResultBuilder<String>.() -> Unit =
            { success { calls += "s:$it" }; empty { calls += "e" }; error { c, m -> calls += "x:$c:$m" } }
        // The last item is a plain BaseResp, not one of the three result types, and triggers no
        // handler, so four inputs give three calls.
        listOf(SuccessResp("d"), EmptyResp(), ErrorResp(7, "m"), BaseResp(0, "", "d")).forEach { it.parseData(handlers) }
        assertEquals(listOf("s:d", "e", "x:7:m"), calls)
    }
}
