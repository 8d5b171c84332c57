package com.beldera.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import com.beldera.app.ad.AppAdConfig
import com.beldera.app.m_vm.setUrl
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubcontent.Catalog
import stubserver.StubServer

/** Base of the app's tests: process-wide state reset, the back-end stand-in on 127.0.0.1 and the base-URL setting pointed at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        AppAdConfig.configurationInfo = null
        AppApplication.userData = null
        Catalog.unlocked.clear()
        Catalog.history.clear()
        server = StubServer().start(0)
        SPUtils.getInstance().clear()
        SPUtils.getInstance().put("key_base_url", server.baseUrl)
        setUrl()
    }

    /** Also ends the screens' lifecycles, so their LiveEventBus observers do not outlive the test. */
    @After
    fun stopServer() {
        server.stop()
        ActivityUtils.getActivityList().filterIsInstance<ComponentActivity>()
            .forEach { (it.lifecycle as LifecycleRegistry).currentState = Lifecycle.State.DESTROYED }
    }

    /** Runs the main looper until the requests in flight (on IO threads) have answered. */
    fun idle(ms: Long = 1500) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until [done] holds, for at most [ms]: a cold or busy machine answers later than [idle] waits. */
    fun idleUntil(ms: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) idle(50)
    }

    /** utilcode's ToastUtils uses its own view, so the text is read from it. */
    fun lastToast(): String? = ShadowToast.getLatestToast()?.let {
        ShadowToast.getTextOfLatestToast() ?: it.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    inline fun <reified A : Activity> launch(intent: Intent? = null): A {
        val controller = if (intent == null) Robolectric.buildActivity(A::class.java)
        else Robolectric.buildActivity(A::class.java, intent)
        return controller.setup().get().also { idle(300) }
    }

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** The visible texts under a view, for checks on what a screen shows. */
    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Registers a user through the stand-in's own register endpoint and signs them in; returns the token. */
    fun signedIn(phone: String = "13800000000", pwd: String = "123456"): String {
        server.register(phone, pwd)
        val token = server.tokenOf(server.userByName(phone)!!)!!
        SPUtils.getInstance().put("key_token", token)
        return token
    }
}
