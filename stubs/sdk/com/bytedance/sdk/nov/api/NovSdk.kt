// Stand-in for the novel/story SDK entry point (NovSdk): starts once the drama SDK stand-in has started
// and builds the story home widget (stubcontent.NovHomeFragment).
package com.bytedance.sdk.nov.api

import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.nov.api.params.NovWidgetHomeParams
import stubcontent.Catalog
import stubcontent.NovHomeFragment
import stubcontent.StubWidget

object NovSdk {
    private var started = false

    interface StartListener {
        fun onStartComplete(isSuccess: Boolean, message: String?, error: DJXError?)
    }

    fun isStartSuccess() = started

    fun start(listener: StartListener) {
        val error = if (!DJXSdk.isStartSuccess()) "content SDK not started"
        else runCatching { Catalog.stories; null }.getOrElse { "catalogue: ${it.message}" }
        started = error == null
        listener.onStartComplete(started, error, error?.let { DJXError(-1, it) })
    }

    fun factory(): Factory? = if (started) Factory else null

    object Factory {
        fun createStoryHome(params: NovWidgetHomeParams): IDJXWidget? = StubWidget(NovHomeFragment(params.config))
    }
}

/** The result of a host-played reward ad (NovReaderConfig.NovRewardAdMode.MODE_CUSTOM). */
class NovRewardAdResult(val isVerify: Boolean)
