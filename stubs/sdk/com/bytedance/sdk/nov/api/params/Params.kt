// Stand-in for the novel/story SDK's reader configuration and story home widget parameters.
package com.bytedance.sdk.nov.api.params

import com.bytedance.sdk.nov.api.iface.INovBannerAdProvider
import com.bytedance.sdk.nov.api.iface.INovMiddlePageAdProvider
import com.bytedance.sdk.nov.api.iface.INovUnlockListener

class NovReaderConfig {
    internal var adMode: NovRewardAdMode? = null
    internal var unlock: INovUnlockListener? = null
    internal var banner: INovBannerAdProvider? = null
    internal var middlePage: INovMiddlePageAdProvider? = null

    fun setRewardAdMode(mode: NovRewardAdMode) { adMode = mode }
    fun setUnlockListener(listener: INovUnlockListener) { unlock = listener }
    fun setBannerViewAdProvider(provider: INovBannerAdProvider) { banner = provider }
    fun setMiddlePageAdProvider(provider: INovMiddlePageAdProvider) { middlePage = provider }

    /** MODE_CUSTOM: the host plays the unlock ad; unset: the SDK's own ad (plays at once here). */
    enum class NovRewardAdMode { MODE_CUSTOM }
}

class NovWidgetHomeParams(val config: NovReaderConfig)
