/*
 * Shows a titled page whose title and HTML body arrive as the "title" and "content" intent extras,
 * with the body rendered through Html.fromHtml into tvText.
 */
package com.beldera.app.v.splash.activity

import android.text.Html
import com.beldera.app.base.activity.BaseTitleActivity
import com.beldera.app.databinding.ActivityPrivacyPolicyBinding

class PrivacyPolicyActivity : BaseTitleActivity<ActivityPrivacyPolicyBinding>() {

    /**
     * These are lateinit, so reading them before initExtras has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var title: String
    private lateinit var content: String

    override fun initExtras() {
        super.initExtras()
        title = intent.getStringExtra("title").toString()
        content = intent.getStringExtra("content").toString()
    }

    override fun initTitle() {
        super.initTitle()
        setTitleVisible(title)
    }

    override fun loadData() {
        super.loadData()
        dataBinding.tvText.text = Html.fromHtml(content)
    }
}
