/*
 * Displays a notice text given through setContent and closes itself when tvPrivacyOk is tapped.
 */
package com.beldera.app.v.main.dialog

import android.content.Context
import com.beldera.app.base.dialog.BaseDialog
import com.beldera.app.databinding.DialogNoticeBinding

class NoticeDialog(context: Context) : BaseDialog<DialogNoticeBinding>(context) {

    override fun initListener() {
        dataBinding.tvPrivacyOk.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Returns the dialog itself so setup calls can be chained.
     */
    fun setContent(notice: String): NoticeDialog {
        dataBinding.tvContent.text = notice
        return this
    }
}
