/*
 * Receives WeChat's answers to this app's requests through the open SDK. Both onCreate and
 * onNewIntent pass the current intent to handleIntent, which calls onReq or onResp. The activity
 * finishes when the intent is not WeChat's, or once the callback has run. Only sign-in answers are
 * passed on; other answers, such as share results, just close it.
 */
package com.beldera.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.beldera.app.BaseConstants
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** WeChat's callback: a sign-in answer's code (empty when refused or cancelled) is posted on "wxLogin"; then it closes. */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private val api by lazy { WXAPIFactory.createWXAPI(this, BaseConstants.WECHAT_APP_ID, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the intent just handled.
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp) {
            LiveEventBus.get<String>("wxLogin").post(resp.code.orEmpty())
        }
        finish()
    }
}
