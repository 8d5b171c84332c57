/*
 * Interceptor that rebuilds every outgoing request with a fixed set of headers before passing it
 * on.
 */
package com.beldera.app.net.interceptor

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 每个请求带上登录 token（SP key_token）、设备类型和版本号。
 */
class MyHeadInterceptor : Interceptor {
    /**
     * header() replaces any same-named header, and the token is read from SharedPreferences per
     * request, so a newly saved token applies from the next call.
     */
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request().newBuilder()
            .header("token", SPUtils.getInstance().getString("key_token"))
            .header("device_type", "android")
            .header("version", AppUtils.getAppVersionCode().toString())
            .build()
    )
}
