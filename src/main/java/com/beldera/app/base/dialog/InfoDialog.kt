/*
 * Confirmation dialog built by chained setters before show; the views are filled at once, while
 * the click handlers are attached only when the dialog is first shown.
 */
package com.beldera.app.base.dialog

import android.content.Context
import com.beldera.app.databinding.DialogInfoBinding
import com.beldera.app.utils.gone

/** Title, content, a cancel and a sure button; each setter returns the dialog. */
open class InfoDialog(context: Context, isCancelable: Boolean = true) :
    BaseDialog<DialogInfoBinding>(context, isCancelable = isCancelable) {

    /**
     * Only one sure action is held, and calling setOnClickDialogListener again replaces it.
     */
    private var sureListener: (() -> Unit)? = null

    override fun initListener() {
        dataBinding.tvCancel.setOnClickListener { dismiss() }
        dataBinding.tvSure.setOnClickListener {
            // The dialog closes before the action runs, so an action that opens a screen or
            // another dialog starts with this one gone.
            dismiss()
            sureListener?.invoke()
        }
    }

    fun setTitle(title: String): InfoDialog {
        dataBinding.tvTitle.text = title
        return this
    }

    /**
     * Open so a subclass can reshape the text before it reaches the view.
     */
    open fun setContent(content: String): InfoDialog {
        dataBinding.tvContent.text = content
        return this
    }

    /** [isHide] true leaves only the sure button. */
    fun setCancel(text: String, isHide: Boolean = false): InfoDialog {
        dataBinding.tvCancel.text = text
        dataBinding.tvCancel.gone(isHide)
        return this
    }

    fun setSure(text: String): InfoDialog {
        dataBinding.tvSure.text = text
        return this
    }

    fun setOnClickDialogListener(listener: () -> Unit): InfoDialog {
        sureListener = listener
        return this
    }
}
