// Stand-in for the NetEase YiDun anti-fraud SDK (WatchMan): no risk service is reached. init keeps
// the product id; getToken makes a one-time token from the product, business, device and time,
// and answers "" with an error code while the SDK is not initialised.
package com.netease.mobsec

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest
import java.util.UUID

object WatchMan {
    const val CODE_OK = 200
    const val CODE_NOT_INIT = 201

    private var context: Context? = null
    private var productId = ""

    fun init(context: Context, productId: String, callback: (code: Int, msg: String) -> Unit) {
        if (productId.isEmpty()) return callback(CODE_NOT_INIT, "productId is empty")
        this.context = context.applicationContext
        this.productId = productId
        callback(CODE_OK, "init success")
    }

    @SuppressLint("HardwareIds")
    fun getToken(businessId: String, callback: (code: Int, msg: String, token: String) -> Unit) {
        val context = context ?: return callback(CODE_NOT_INIT, "not initialised", "")
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val raw = "$productId|$businessId|$deviceId|${Build.MODEL}|${System.currentTimeMillis()}|${UUID.randomUUID()}"
        val token = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray())
            .joinToString("") { "%02x".format(it) }
        callback(CODE_OK, "success", token)
    }
}
