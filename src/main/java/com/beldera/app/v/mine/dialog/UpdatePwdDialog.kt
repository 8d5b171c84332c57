/*
 * Collects the old password and the new one twice in the shared edit-dialog layout, and shows the
 * second and third fields that the other dialogs leave hidden. Sure runs the checks in a fixed
 * order and toasts only the first failure. When all checks pass, the dialog closes and the
 * listener set through setOnClickListener gets the old value and both new values.
 */
package com.beldera.app.v.mine.dialog

import android.content.Context
import android.text.InputType
import com.beldera.app.R
import com.beldera.app.base.dialog.BaseDialog
import com.beldera.app.databinding.DialogEditBinding
import com.beldera.app.utils.showToast
import com.beldera.app.utils.visible

/** Old password, new password twice; the new one must be 6-20 characters and typed the same twice. */
class UpdatePwdDialog(context: Context) : BaseDialog<DialogEditBinding>(context) {

    private var listener: ((String, String, String) -> Unit)? = null

    init {
        dataBinding.tvTitle.setText(R.string.frame_update_pwd)
        dataBinding.etFirst.setHint(R.string.frame_input_old_pwd)
        dataBinding.etFirst.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        dataBinding.etSecond.setHint(R.string.frame_input_new_pwd)
        dataBinding.etThird.setHint(R.string.frame_input_new_pwd2)
        dataBinding.etSecond.visible()
        dataBinding.etThird.visible()
    }

    override fun initListener() {
        dataBinding.tvCancel.setOnClickListener { dismiss() }
        dataBinding.tvSure.setOnClickListener {
            val old = dataBinding.etFirst.text.toString()
            val new1 = dataBinding.etSecond.text.toString()
            val new2 = dataBinding.etThird.text.toString()
            // Checks run from top to bottom. With old "abc" and new "12345", the length check
            // fails first (5 is not in 6..20), before the match is checked. The fields are not
            // trimmed, so spaces count toward the length. The value 0 means every check passed.
            val error = when {
                old.isEmpty() -> R.string.frame_input_old_pwd
                new1.length !in 6..20 -> R.string.frame_pwd_length
                new1 != new2 -> R.string.frame_pwd_differ
                else -> 0
            }
            if (error != 0) return@setOnClickListener showToast(context.getString(error))
            dismiss()
            listener?.invoke(old, new1, new2)
        }
    }

    fun setOnClickListener(listener: (String, String, String) -> Unit): UpdatePwdDialog {
        this.listener = listener
        return this
    }
}
