/*
 * Loading dialog sized to its content that the back key can cancel; this init runs after
 * BaseDialog's, so outside touches do not.
 */
package com.beldera.app.base.dialog

import android.content.Context
import android.view.ViewGroup
import com.beldera.app.databinding.DialogLoadingBinding

class LoadingDialog(context: Context) :
    BaseDialog<DialogLoadingBinding>(context, ViewGroup.LayoutParams.WRAP_CONTENT, isCancelable = true) {
    init {
        setCanceledOnTouchOutside(false)
    }
}
