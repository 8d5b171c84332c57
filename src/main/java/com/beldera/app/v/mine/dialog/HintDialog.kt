package com.beldera.app.v.mine.dialog

import android.content.Context
import android.view.View
import com.beldera.app.base.dialog.BaseDialog
import com.beldera.app.databinding.DialogHintBinding
import com.blankj.utilcode.util.SizeUtils

/** The reward popup ("+ecpm"); callers put their click handler on [view]. */
class HintDialog(context: Context) :
    BaseDialog<DialogHintBinding>(context, SizeUtils.dp2px(260f), isCancelable = false) {

    val view: View get() = dataBinding.root

    fun setContent(content: String): HintDialog {
        dataBinding.tvContent.text = content
        return this
    }
}
