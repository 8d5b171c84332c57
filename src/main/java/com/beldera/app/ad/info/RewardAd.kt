package com.beldera.app.ad.info

import android.app.Activity

/**
 * A loaded reward ad of one SDK. sdkType and sdkName are reported to the server with the
 * exposure (`source`).
 */
class RewardAd<T>(
    val ad: T,
    val sdkType: String?,
    val sdkName: String?,
    private val show: (Activity) -> Unit
) {
    fun showAd(activity: Activity) = show(activity)
}
