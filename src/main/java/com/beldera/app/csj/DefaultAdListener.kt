package com.beldera.app.csj

import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.djx.IDJXAdListener

/** The drama SDK's ad listener with logging defaults; override what a page needs. */
open class DefaultAdListener : IDJXAdListener {
    override fun onRewardVerify(extraData: MutableMap<String, Any>?) {
        LogUtils.d("onRewardVerify: $extraData")
    }
}
