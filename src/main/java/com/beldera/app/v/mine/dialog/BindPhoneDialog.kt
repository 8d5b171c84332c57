/*
 * Asks for a phone number in the shared edit-dialog layout, with a phone keyboard. Sure trims the
 * input and checks it with RegexUtils.isMobileSimple. A failing number shows a toast and keeps the
 * dialog open. A passing number closes the dialog and goes to the listener set through
 * setOnClickListener, which returns the dialog for chaining.
 */
package com.beldera.app.v.mine.dialog

import android.content.Context
import android.text.InputType
import com.beldera.app.R
import com.beldera.app.base.dialog.BaseDialog
import com.beldera.app.databinding.DialogEditBinding
import com.beldera.app.utils.showToast
import com.blankj.utilcode.util.RegexUtils

class BindPhoneDialog(context: Context) : BaseDialog<DialogEditBinding>(context) {

    private var listener: ((String) -> Unit)? = null

    init {
        dataBinding.tvTitle.setText(R.string.frame_bind_phone)
        dataBinding.etFirst.setHint(R.string.frame_input_phone)
        dataBinding.etFirst.inputType = InputType.TYPE_CLASS_PHONE
    }

    override fun initListener() {
        dataBinding.tvCancel.setOnClickListener { dismiss() }
        dataBinding.tvSure.setOnClickListener {
            val phone = dataBinding.etFirst.text.toString().trim()
            if (!RegexUtils.isMobileSimple(phone)) return@setOnClickListener showToast(context.getString(R.string.frame_phone_error))
            dismiss()
            // If no listener is set, a valid number only closes the dialog.
            listener?.invoke(phone)
        }
    }

    fun setOnClickListener(listener: (String) -> Unit): BindPhoneDialog {
        this.listener = listener
        return this
    }
}
