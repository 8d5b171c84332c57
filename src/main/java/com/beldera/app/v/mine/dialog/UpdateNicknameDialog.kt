/*
 * Asks for a new nickname in the shared edit-dialog layout. Sure trims the text. If nothing is
 * left, the input hint is shown again as a toast and the dialog stays open. Otherwise the dialog
 * closes and the trimmed name goes to the listener given to setOnClickListener.
 */
package com.beldera.app.v.mine.dialog

import android.content.Context
import com.beldera.app.R
import com.beldera.app.base.dialog.BaseDialog
import com.beldera.app.databinding.DialogEditBinding
import com.beldera.app.utils.showToast

class UpdateNicknameDialog(context: Context) : BaseDialog<DialogEditBinding>(context) {

    private var listener: ((String) -> Unit)? = null

    init {
        dataBinding.tvTitle.setText(R.string.frame_update_nickname)
        dataBinding.etFirst.setHint(R.string.frame_input_nickname)
    }

    override fun initListener() {
        dataBinding.tvCancel.setOnClickListener { dismiss() }
        dataBinding.tvSure.setOnClickListener {
            val nickname = dataBinding.etFirst.text.toString().trim()
            if (nickname.isEmpty()) return@setOnClickListener showToast(context.getString(R.string.frame_input_nickname))
            dismiss()
            listener?.invoke(nickname)
        }
    }

    fun setOnClickListener(listener: (String) -> Unit): UpdateNicknameDialog {
        this.listener = listener
        return this
    }
}
