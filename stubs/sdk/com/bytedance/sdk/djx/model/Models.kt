// Stand-in for the short-drama content SDK's models: drama, error, extra info, detail config, unlock mode.
package com.bytedance.sdk.djx.model

import com.bytedance.sdk.djx.IDJXUnlockListener

/** status 1 = still running; index = episode (last watched in history). */
data class DJXDrama(
    val id: Long = 0, val title: String? = null, val coverImage: String? = null, val desc: String? = null,
    val type: String? = null, val status: Int = 0, val total: Int = 0, val index: Int = 1
)

data class DJXError(val code: Int, val msg: String)

class DJXOthers

enum class DJXDramaUnlockAdMode { MODE_COMMON, MODE_SPECIFIC }

/** Episodes 1..freeSet are free; MODE_SPECIFIC asks [listener], MODE_COMMON unlocks [lockSet] after the SDK's ad. */
class DJXDramaDetailConfig private constructor(
    val mode: DJXDramaUnlockAdMode, val freeSet: Int, val listener: IDJXUnlockListener?, val lockSet: Int
) {
    companion object {
        @JvmStatic
        fun obtain(mode: DJXDramaUnlockAdMode, freeSet: Int, listener: IDJXUnlockListener?, lockSet: Int = 1) =
            DJXDramaDetailConfig(mode, freeSet, listener, lockSet)
    }
}
