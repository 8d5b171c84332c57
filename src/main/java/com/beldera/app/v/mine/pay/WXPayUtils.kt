/*
 * Sends sign-in and web-page share requests to WeChat through an API object that each instance
 * creates and registers once with the app's WeChat id. Both kinds of request go through send. send
 * shows the install-WeChat toast (请先安装微信) when there was no activity to build the API from, or
 * when sendReq reports failure. Nothing here waits for WeChat's answer.
 */
package com.beldera.app.v.mine.pay

import android.app.Activity
import com.beldera.app.BaseConstants
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Requests to WeChat through its open SDK. The answer comes back to WXEntryActivity, which posts a
 * login code on LiveEventBus "wxLogin".
 */
class WXPayUtils(activity: Activity?) {

    private val api = activity?.let {
        WXAPIFactory.createWXAPI(it, BaseConstants.WECHAT_APP_ID, true).apply {
            registerApp(BaseConstants.WECHAT_APP_ID)
        }
    }

    fun toWXLogin() {
        send(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "wx_login"
        })
    }

    /** scene: SendMessageToWX.Req.WXSceneSession (0) to a chat, WXSceneTimeline (1) to Moments. */
    fun wxWebShare(title: String, desc: String, url: String, scene: Int) {
        val message = WXMediaMessage(WXWebpageObject(url)).apply {
            this.title = title
            description = desc
        }
        send(SendMessageToWX.Req().apply {
            // The time-based transaction string gives each share request its own id.
            transaction = "webpage${System.currentTimeMillis()}"
            this.message = message
            this.scene = scene
        })
    }

    private fun send(req: BaseReq) {
        if (api?.sendReq(req) != true) {
            ToastUtils.showShort("请先安装微信")
        }
    }
}
