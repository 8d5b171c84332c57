// Stand-in for the Kuaishou content SDK: content (short video) page and tube (serial drama) page, served
// from the stand-in catalogue (stubcontent.Catalog) as plain player fragments.
package com.kwad.sdk.api

import android.app.Activity
import androidx.fragment.app.Fragment
import com.bytedance.sdk.djx.model.DJXDrama
import com.kwad.sdk.api.tube.KSTubeChannelData
import com.kwad.sdk.api.tube.KSTubeData
import com.kwad.sdk.api.tube.KSTubeParam
import stubcontent.Catalog
import stubcontent.PlayerFragment

object KsAdSDK {
    @JvmStatic
    fun getLoadManager() = KsLoadManager
}

object KsLoadManager {
    /**
     * The scene and its position id are ignored, and a page is always returned, with a default
     * parameter when none is given; the Kuaishou SDK loads the page for the position id the scene
     * carries.
     */
    fun loadTubePage(scene: KsScene, param: KSTubeParam?): KsTubePage? = KsTubePage(param ?: KSTubeParam.obtain())
    fun loadContentPage(scene: KsScene): KsContentPage? = KsContentPage()
}

class KsScene private constructor(val posId: Long) {
    class Builder(private val posId: Long) {
        fun build() = KsScene(posId)
    }
}

class KsContentPage internal constructor() {
    /**
     * The catalogue's drama player, with every episode free and no listener, takes the place of
     * the Kuaishou SDK's short-video feed.
     */
    val fragment: Fragment? = KsPlayer(null, Int.MAX_VALUE, 0)

    class ContentItem(val id: String, val tubeData: KSTubeData)
}

/** Episodes past freeEpisodeCount are locked; each unlock opens unlockEpisodeCount episodes. */
class KsTubePage internal constructor(param: KSTubeParam) {
    internal var listener: InteractListener? = null
    val fragment: Fragment? = KsPlayer(this, param.free, param.unlock)

    fun setPageInteractListener(listener: InteractListener) { this.listener = listener }
    fun destroy() { listener = null }

    interface InteractListener {
        fun isNeedBlock(item: KsContentPage.ContentItem): Boolean
        fun showAdIfNeeded(activity: Activity, item: KsContentPage.ContentItem, callback: RewardCallback)
        fun onTubeChannelClick(tubeChannelData: KSTubeChannelData)
    }

    fun interface RewardCallback {
        fun onRewardSuccess()
    }
}

/** With a listener, isNeedBlock decides the lock and showAdIfNeeded unlocks; without one the SDK's ad plays at once. */
class KsPlayer(private val page: KsTubePage?, free: Int, private val unlockCount: Int) :
    PlayerFragment(Catalog.dramas, 0, 1, free, "ks:") {
    private var current = drama.id

    private fun item(d: DJXDrama, ep: Int, locked: Boolean) =
        KsContentPage.ContentItem("${d.id}:$ep", KSTubeData(locked, d.title.orEmpty(), ep))

    override fun isLocked(d: DJXDrama, ep: Int): Boolean {
        val locked = super.isLocked(d, ep)
        return page?.listener?.isNeedBlock(item(d, ep, locked)) ?: locked
    }

    override fun unlock(d: DJXDrama, ep: Int, done: (Boolean, Int) -> Unit) {
        val listener = page?.listener ?: return done(true, unlockCount)
        listener.showAdIfNeeded(requireActivity(), item(d, ep, true)) { done(true, unlockCount) }
    }

    override fun onPlay(d: DJXDrama, ep: Int) {
        if (d.id == current) return
        current = d.id
        page?.listener?.onTubeChannelClick(KSTubeChannelData(d.id, d.title.orEmpty()))
    }
}
