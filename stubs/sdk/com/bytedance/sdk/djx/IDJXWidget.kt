// Stand-in for the short-drama content SDK's widget (a fragment the host places in its layout),
// its drama unlock listener and its ad listener.
package com.bytedance.sdk.djx

import androidx.fragment.app.Fragment
import com.bytedance.sdk.djx.model.DJXDrama

interface IDJXWidget {
    val fragment: Fragment
}

/** Asked when a locked episode is to play (unlock mode MODE_SPECIFIC). */
interface IDJXUnlockListener {
    fun onUnlock(drama: DJXDrama, episode: Int, callback: UnlockCallback)

    /** success, and how many episodes from the asked one are unlocked. */
    fun interface UnlockCallback {
        fun onResult(success: Boolean, unlockCount: Int)
    }
}

/** Events of the SDK's own ads (unlock mode MODE_COMMON). */
interface IDJXAdListener {
    fun onRewardVerify(extraData: MutableMap<String, Any>?)
}
