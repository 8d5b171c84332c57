// Stand-in for the Kuaishou content SDK's tube (serial drama) parameters and data.
package com.kwad.sdk.api.tube

class KSTubeParam private constructor() {
    internal var free = 0
    internal var unlock = 1

    fun setFreeEpisodeCount(count: Int) = apply { free = count }
    fun setUnlockEpisodeCount(count: Int) = apply { unlock = count }
    // Presentation and account options: the stand-in's plain page has no such parts.
    fun setShowTitleBar(show: Boolean) = this
    fun setUserId(userId: String) = this
    fun setDisableUnLockTipDialog(disable: Boolean) = this
    fun setDisableAutoOpenPlayPage(disable: Boolean) = this
    fun setDisableShowTubePanelEntry(disable: Boolean) = this
    fun setDetailPageMode(mode: Int) = this
    fun setHideDetailTitleBar(hide: Boolean) = this
    fun setHideDetailBottomTitle(hide: Boolean) = this
    fun setHideDetailPlaySeekbar(hide: Boolean) = this

    companion object {
        @JvmStatic
        fun obtain() = KSTubeParam()
    }
}

class KSTubeData(val isLocked: Boolean, val tubeName: String, val episodeNumber: Int)

class KSTubeChannelData(val tubeId: Long, val tubeName: String)
