/*
 * Shows a 250 dp wide dialog with an invite-code field. The confirm button hands the entered text
 * to a caller callback. The close icon dismisses the dialog, but when isCancelable is false that
 * icon is hidden.
 */
package com.beldera.app.v.main.dialog

import android.content.Context
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.beldera.app.base.dialog.BaseDialog
import com.beldera.app.databinding.DialogBindInviteBinding
import com.beldera.app.utils.gone

class BindInviteDialog(context: Context, private val isCancelable: Boolean = true) :
    BaseDialog<DialogBindInviteBinding>(
        context,
        width = SizeUtils.dp2px(250F),
        isCancelable = isCancelable
    ) {

    override fun initListener() {
        if (!isCancelable) {
            dataBinding.ivClose.gone()
        }
        dataBinding.ivClose.setOnClickListener {
            dismiss()
        }
    }

    fun setOnConfirmClickListener(listener: (String) -> Unit): BindInviteDialog {
        dataBinding.tvPrivacyOk.setOnClickListener {
            val inviteCode = dataBinding.etInviteCode.text.toString()
            // Empty input shows a short toast and stops there, so the listener only gets non-empty
            // codes. Whitespace-only text still passes.
            if (inviteCode.isEmpty()) {
                ToastUtils.showShort("请输入推荐码")
                return@setOnClickListener
            }
            // The dialog stays open after the callback, so dismissing it is up to the caller.
            listener(inviteCode)
        }
        return this
    }
}
