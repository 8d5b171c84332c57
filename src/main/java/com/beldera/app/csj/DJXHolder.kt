package com.beldera.app.csj

import android.app.Activity
import android.app.Application
import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams
import com.bytedance.sdk.nov.api.NovSdk
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Starts the drama SDK and then the story SDK. Once started, "DramaHomeFragment" and
 * "MyStoryHomeFragment" are posted so the pages waiting for them build their widgets.
 */
object DJXHolder {
    // 免费集数 / 每次解锁集数（沉浸式短剧流）
    private const val FREE_SET = 5
    private const val LOCK_SET = 5

    fun init(application: Application, callback: (Boolean) -> Unit) {
        DJXSdk.init(application)
        DJXSdk.start { isSuccess, message ->
            LogUtils.d("DJXSdk start: $isSuccess, $message")
            if (!isSuccess) return@start callback(false)
            NovSdk.start(object : NovSdk.StartListener {
                override fun onStartComplete(isSuccess: Boolean, message: String?, error: DJXError?) {
                    LogUtils.d("NovSdk start: $isSuccess, $message, $error")
                    callback(true)
                    LiveEventBus.get<Any>("DramaHomeFragment").post(true)
                    if (isSuccess) LiveEventBus.get<Any>("MyStoryHomeFragment").post(true)
                }
            })
        }
    }

    /**
     * The draw (immersive feed) widget: episodes past [freeSet] are unlocked [lockSet] at a time by the
     * SDK's own reward ad, reported to [adListener]. Null without an activity or a started SDK.
     */
    fun loadDramaDraw(activity: Activity?, freeSet: Int?, lockSet: Int?, adListener: DefaultAdListener): IDJXWidget? {
        activity ?: return null
        val config = DJXDramaDetailConfig.obtain(DJXDramaUnlockAdMode.MODE_COMMON, freeSet ?: FREE_SET, null, lockSet ?: LOCK_SET)
        return DJXSdk.factory().createDraw(DJXWidgetDrawParams(config, adListener))
    }
}
