package com.beldera.app.utils

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.netease.mobsec.WatchMan

/** NetEase YiDun anti-fraud: the token goes with every reward-ad order. */
object YiDunUtils {

    fun YiDunInit(context: Context, productId: String) {
        WatchMan.init(context, productId) { code, msg -> LogUtils.i("YiDun init: $code $msg") }
    }

    /** Always answers; the token is "" when YiDun is off or not initialised. */
    fun getToken(businessId: String, callback: (token: String) -> Unit) {
        WatchMan.getToken(businessId) { code, msg, token ->
            if (code != WatchMan.CODE_OK) LogUtils.e("YiDun token: $code $msg")
            callback(token)
        }
    }
}
