// Stand-in for Alipay's PayTask: no payment service is reached, so every payment ends unpaid
// (resultStatus "6001", cancelled by the user). Only a test may set another answer, through
// testResultStatus.
package com.alipay.sdk.app

import android.app.Activity
import androidx.annotation.VisibleForTesting

class PayTask(activity: Activity) {

    /** Blocks like the real call, so callers run it off the main thread. */
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> {
        val status = testResultStatus ?: UNPAID
        return mapOf(
            "resultStatus" to status,
            "memo" to if (status == PAID) "" else "用户中途取消",
            "result" to if (status == PAID) orderInfo else ""
        )
    }

    companion object {
        const val PAID = "9000"
        const val UNPAID = "6001"

        /** null (the default) answers unpaid; a test may set e.g. "9000". */
        @VisibleForTesting
        @JvmStatic
        var testResultStatus: String? = null
    }
}
