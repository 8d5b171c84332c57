/*
 * Runs the two ad screens against the test server. ShowADActivity creates an ad order from its
 * extras, shows a "+ecpm" hint and finishes with a result, and the user is credited the ecpm in
 * coins. Other tests cover a failed load falling back to a second id, the time-out and a
 * configuration failure. ShowSignAdActivity creates an order only when needReward is "1".
 */
package com.beldera.app.task

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import com.beldera.app.content.UiTest
import com.beldera.app.v.main.activity.ShowADActivity
import com.beldera.app.v.main.activity.ShowSignAdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AdOrderTest : UiTest() {
    @Before
    fun user() {
        signedIn()
    }

    private inline fun <reified A : Activity> start(vararg extras: Pair<String, String>) =
        Robolectric.buildActivity(A::class.java, Intent().apply { extras.forEach { putExtra(it.first, it.second) } })

    private inline fun <reified A : Activity> run(vararg extras: Pair<String, String>) =
        start<A>(*extras).setup().get().also { idle() }

    /** Taps the "+ecpm" hint, which closes the screen. */
    private fun hint(): String {
        // The hint is the only text in the dialog that begins with "+".
        val text = texts(dialog().window!!.decorView).single { it.startsWith("+") }
        (dialog().findViewById<ViewGroup>(android.R.id.content)).getChildAt(0).performClick()
        return text
    }

    /**
     * Pairs the result code with the value of the result's single extra; single() fails if there
     * is not exactly one.
     */
    private fun Activity.result() = shadowOf(this).let { it.resultCode to it.resultIntent?.extras?.let { e -> e.get(e.keySet().single()) } }

    @Test
    fun taskAdOrderEndsWithEcpm() {
        val a = run<ShowADActivity>("sign_type" to "2", "task_id" to "7")
        val order = server.adOrders.values.single()
        assertEquals("2" to "7", order.signType to order.taskId)
        assertEquals("sigmob", order.sdkType)
        assertEquals("+500", hint())
        assertTrue(a.isFinishing)
        // The ecpm of 500 is returned as a string with result code 1 and is credited as 500 coins.
        assertEquals(1 to "500", a.result())
        assertEquals(500, server.users.last().personalCoin)
    }

    @Test
    fun failedLoadRetriesSecondIdOnceThenGivesUp() {
        // An empty first id fails the load, and the flow retries with the second id.
        config("adc_sigmob_reward_ad_id", "")
        // The flow ends before the time-out, which then must not end it again.
        config("ad_time_long", 1)
        run<ShowADActivity>("sign_type" to "1")
        assertEquals("+300", hint())
        // With both ids empty, the flow shows a toast and returns an empty value.
        config("adc_sigmob_reward_ad_id_second", "")
        val a = run<ShowADActivity>("sign_type" to "1")
        assertEquals("广告加载失败", lastToast())
        assertEquals(1 to "", a.result())
    }

    @Test
    fun adTimeOutEndsFlow() {
        config("ad_time_long", 1)
        val a = start<ShowADActivity>("sign_type" to "1").setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 5000
        // Runs the main looper one task at a time until the order number is set, giving up after 5
        // s.
        while (a.orderSn == null && System.currentTimeMillis() < end) if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
        // The real 1500 ms sleep lets the time-out configured above run out before the looper is
        // drained.
        Thread.sleep(1500)
        idle(300)
        assertEquals("广告无价值，请重试", lastToast())
        assertTrue(a.isFinishing)
    }

    @Test
    fun configErrorEndsFlow() {
        // With the server stopped, the configuration request fails, and the screen finishes.
        server.stop()
        assertTrue(run<ShowADActivity>("sign_type" to "1").isFinishing)
    }

    @Test
    fun signAdReportsRewardWithOrOwnOrder() {
        val a = run<ShowSignAdActivity>("posId" to "stub_reward_1", "needReward" to "1")
        assertEquals("1", server.adOrders.values.single().signType)
        assertEquals("+300", hint())
        assertEquals(1002 to true, a.result())
        val b = run<ShowSignAdActivity>("posId" to "stub_reward_1", "needReward" to "0")
        // With needReward "0" no new order is created, yet the result is the same.
        assertEquals(1, server.adOrders.size)
        assertEquals(1002 to true, b.result())
    }
}
