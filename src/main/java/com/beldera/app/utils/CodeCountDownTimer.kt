package com.beldera.app.utils

import android.os.CountDownTimer
import android.widget.TextView

/** Shows the seconds left on [tv] and keeps it disabled until the count ends. */
class CodeCountDownTimer(millisInFuture: Long, countDownInterval: Long, private val tv: TextView) :
    CountDownTimer(millisInFuture, countDownInterval) {

    private val idleText = tv.text

    override fun onTick(millisUntilFinished: Long) {
        tv.isEnabled = false
        tv.text = "${(millisUntilFinished + 999) / 1000}s"
    }

    override fun onFinish() {
        tv.isEnabled = true
        tv.text = idleText
    }
}
