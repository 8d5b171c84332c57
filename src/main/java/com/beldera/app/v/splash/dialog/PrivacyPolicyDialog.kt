/*
 * Shows the privacy text with refuse and agree buttons in the shared InfoDialog, which cannot be
 * cancelled. The agree handler is registered with InfoDialog at construction. The refuse handler
 * replaces the cancel button's click handler in initListener. Both handlers report to the listener
 * from setOnAgreeListener and read it at click time, so setting it after construction still works.
 */
package com.beldera.app.v.splash.dialog

import android.app.Activity
import com.beldera.app.R
import com.beldera.app.base.dialog.InfoDialog
import com.beldera.app.utils.PrivacyUtils
import com.blankj.utilcode.util.SPUtils

/** First-launch consent: agree stores key_agree_service_data and answers true; refuse answers false. */
class PrivacyPolicyDialog(activity: Activity) : InfoDialog(activity, isCancelable = false) {

    private var onAgreeListener: ((Boolean) -> Unit)? = null

    init {
        setTitle(activity.getString(R.string.frame_privacy_title))
        PrivacyUtils.showPrivacyContent(activity, dataBinding.tvContent, activity.getString(R.string.frame_privacy_prefix))
        setCancel(activity.getString(R.string.frame_privacy_refuse))
        setSure(activity.getString(R.string.frame_privacy_agree))
        setOnClickDialogListener {
            SPUtils.getInstance().put("key_agree_service_data", true)
            onAgreeListener?.invoke(true)
        }
    }

    override fun initListener() {
        super.initListener()
        // Set after super.initListener so it replaces any cancel handler that InfoDialog
        // installed.
        dataBinding.tvCancel.setOnClickListener {
            dismiss()
            onAgreeListener?.invoke(false)
        }
    }

    fun setOnAgreeListener(listener: (Boolean) -> Unit): PrivacyPolicyDialog {
        onAgreeListener = listener
        return this
    }
}
