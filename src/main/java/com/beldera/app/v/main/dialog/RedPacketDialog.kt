/*
 * Runs a red-packet reveal. A pulsing center image loops until it is tapped; then it hides and the
 * top part slides up by its own height over 1.2 seconds. The confirm button stops the slide,
 * notifies onClickDialogListener and closes the dialog. setCount fills in the coin-amount text.
 */
package com.beldera.app.v.main.dialog

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import com.beldera.app.base.dialog.BaseDialog
import com.beldera.app.databinding.DialogRedPacketBinding
import com.beldera.app.utils.gone

class RedPacketDialog(context: Context) : BaseDialog<DialogRedPacketBinding>(context) {

    override fun initListener() {
        // The starting y is read once, when the listeners are set up. Every frame offsets from
        // this fixed value, not from the view's current position.
        val partTopY = dataBinding.ivPacketPartTop.y
        val partTopAnimator = ValueAnimator.ofFloat(0F, 1F)
        partTopAnimator.duration = 1200
        partTopAnimator.addUpdateListener {
            val animatedValue = it.animatedValue as Float
            val height = dataBinding.ivPacketPartTop.height
            // Example: with a height of 300 px at value 0.5, the part sits 150 px above its start.
            // At value 1 it has moved a full height up.
            dataBinding.ivPacketPartTop.y =
                partTopY - height * animatedValue
            dataBinding.ivPacketPartTop.requestLayout()
        }

        // 创建一个缩放动画，绑定到中间图片上，并循环播放
        val scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1F, 0.8F, 1F)
        val scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1F, 0.8F, 1F)
        val centerAnimator = ObjectAnimator.ofPropertyValuesHolder(
            dataBinding.ivPacketPartCenter,
            scaleXHolder,
            scaleYHolder
        )
        centerAnimator.duration = 1000
        // Infinite REVERSE repeats make the 1→0.8→1 scale ping-pong until the tap handler cancels
        // it.
        centerAnimator.repeatCount = ValueAnimator.INFINITE
        centerAnimator.repeatMode = ValueAnimator.REVERSE
        centerAnimator.start()
        dataBinding.ivPacketPartCenter.setOnClickListener {
            dataBinding.ivPacketPartCenter.gone()
            centerAnimator.cancel()
            partTopAnimator.start()
        }
        dataBinding.tvConfirm.setOnClickListener {
            // Removing the listeners first means no later frame moves the view while the dialog
            // closes.
            partTopAnimator.removeAllUpdateListeners()
            partTopAnimator.cancel()
            onClickDialogListener?.onClickSure()
            dismiss()
        }
    }

    fun setCount(count: String): RedPacketDialog {
        dataBinding.tvCoinNum.text = count
        return this
    }
}
