/*
 * Feeds the drama grid from the drama SDK's watch history, or from its favourites when type is 2.
 * Any other type falls back to history.
 */
package com.beldera.app.v.mine.fragment

import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama

/** type 1: play history, 2: favourites. */
class DramaHistoryListFragment(private val type: Int = 1) : DramaGridFragment() {
    override fun request(page: Int, count: Int, callback: IDJXService.IDJXCallback<List<DJXDrama>>) =
        if (type == 2) DJXSdk.service().requestFavoriteDrama(page, count, callback)
        else DJXSdk.service().requestDramaHistory(page, count, callback)
}
