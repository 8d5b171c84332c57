package com.beldera.app.v.common.activity

import android.content.Context

/** An agreement page: the same titled web page as WebActivity. */
class ProtocolActivity : WebActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, title: String, url: String) =
            context.startActivity(WebActivity.newIntent(context, ProtocolActivity::class.java, title, url))
    }
}
