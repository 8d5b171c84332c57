package com.beldera.app.base.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.beldera.app.R
import com.beldera.app.base.inflateBinding
import com.blankj.utilcode.util.SizeUtils

/**
 * A centred dialog of the type argument's layout. dataBinding exists right after construction;
 * initListener runs when the dialog is first shown (after subclasses are fully built).
 */
abstract class BaseDialog<VB : ViewBinding>(
    context: Context,
    private val width: Int = SizeUtils.dp2px(290f),
    isCancelable: Boolean = true
) : Dialog(context, R.style.media_BottomDialog) {

    interface OnClickDialogListener {
        fun onClickSure()
    }

    val dataBinding: VB = inflateBinding(layoutInflater)
    var onClickDialogListener: OnClickDialogListener? = null

    init {
        setContentView(dataBinding.root)
        setCancelable(isCancelable)
        setCanceledOnTouchOutside(isCancelable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        initListener()
    }

    open fun initListener() {}
}
