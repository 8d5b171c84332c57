// Stand-in for the short-drama content SDK's holder of the host application context.
package com.bytedance.sdk.djx.utils

import android.content.Context

object HostContext {
    internal var ctx: Context? = null

    @JvmStatic
    fun getContext(): Context = ctx ?: error("DJXSdk.init not called")
}
