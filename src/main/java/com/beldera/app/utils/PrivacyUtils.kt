/*
 * Puts a sentence on a TextView in which the two agreement titles are tappable spans.
 */
package com.beldera.app.utils

import android.app.Activity
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.beldera.app.BaseUrls
import com.beldera.app.R
import com.beldera.app.v.common.activity.ProtocolActivity

object PrivacyUtils {

    /** "[prefix]《用户协议》和《隐私政策》", each title opening its agreement in ProtocolActivity. */
    fun showPrivacyContent(
        activity: Activity,
        tv: TextView,
        prefix: String = activity.getString(R.string.frame_privacy_agree_prefix)
    ) {
        val builder = SpannableStringBuilder(prefix)
        fun link(titleRes: Int, url: String) {
            val title = activity.getString(titleRes)
            // The start is taken before appending, so the span covers exactly the bracketed title,
            // marks included.
            val start = builder.length
            builder.append("《$title》")
            builder.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    // super is not called, so the default link style is not applied: the title
                    // gets this colour and no underline.
                    ds.color = Color.parseColor("#FF6A00")
                }

                override fun onClick(widget: View) = ProtocolActivity.start(activity, title, url)
            }, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        link(R.string.dialog_user_agreement_title, BaseUrls.BASE_YONGHUXIEYI_URL)
        builder.append(activity.getString(R.string.frame_privacy_and))
        link(R.string.dialog_privacy_title, BaseUrls.BASE_YINSIXIEYI_URL)
        // Spans receive taps only with LinkMovementMethod; the transparent highlight hides the
        // pressed-state background.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.highlightColor = Color.TRANSPARENT
        tv.text = builder
    }
}
