/*
 * Hosts a web page inside the fragment and lets that page drive native features through a
 * JavaScript bridge named "client". The page is loaded with the stored token in its URL, and the
 * chrome client keeps currentUrl in step with the page so that getToken can check which page is
 * asking. Bridge methods hop to the UI thread to open ad screens, dialogs, sharing and navigation.
 * Ad-screen results come back through one launcher and are passed to the page as signSuccess or
 * backAD calls. Interstitial ads are preloaded into mInterstitialAd, and that cache is refilled on
 * resume and after each cached ad closes.
 */
package com.beldera.app.v.main.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.beldera.app.AppApplication
import com.beldera.app.R
import com.beldera.app.ad.AppAdConfig
import com.beldera.app.ad.SigMobImpl
import com.beldera.app.ad.impl.InterstitialAdListenerImpl
import com.beldera.app.ad.info.InterstitialAd
import com.beldera.app.base.fragment.BaseFragment
import com.beldera.app.databinding.FragmentWebBinding
import com.beldera.app.enums.MainBottomType
import com.beldera.app.v.common.activity.WebActivity
import com.beldera.app.v.main.activity.MainActivity
import com.beldera.app.v.main.activity.ShowADActivity
import com.beldera.app.v.main.activity.ShowSignAdActivity
import com.beldera.app.v.main.dialog.UnlockDialog
import com.beldera.app.v.mine.activity.WithdrawActivity
import com.beldera.app.v.mine.pay.WXPayUtils
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient

class WebFragment(val type: Int): BaseFragment<FragmentWebBinding>() {
    /**
     * Holds the preloaded interstitial; it stays null until a load started with isShow false
     * succeeds.
     */
    var mInterstitialAd: InterstitialAd<*>? = null
    private var agentWeb:AgentWeb?=null
    private var launcher: ActivityResultLauncher<Intent>? = null
    private var wxPayUtils:WXPayUtils?=null
    /**
     * Written from chrome-client callbacks on the UI thread but read by bridge calls, which
     * WebView runs on its own background thread, so the latest value must be visible across
     * threads.
     */
    @Volatile
    private var currentUrl: String? = null
    override fun initView(view: View) {
        super.initView(view)
        wxPayUtils=WXPayUtils(activity)

        var token=SPUtils.getInstance().getString("key_token")
        var tokenUrl="https://app.example/web/#/pages/index/index?token="+token
        // Seeded before loading so that isAppPage has a URL to check even before the first chrome
        // callback fires.
        currentUrl=tokenUrl
        agentWeb= AgentWeb.with(this)
            .setAgentWebParent(dataBinding.web , LinearLayout.LayoutParams(-1 , -1) )
            .closeIndicator() //关闭进度条
            .setMainFrameErrorView(R.layout.agentweb_error_page ,-1) //使用默认错误界面
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)//禁止打开其他应用
            .interceptUnkownUrl() //拦截找不到相关页面的Scheme
            .createAgentWeb()
            .ready()
            .go(tokenUrl)
        // Each title or progress update copies the WebView's live URL, so redirects and in-page
        // navigation are tracked; the loading dialog closes once progress reaches 100.
        agentWeb?.webCreator?.webView?.webChromeClient=object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                currentUrl=view?.url
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                currentUrl=view?.url
                if (newProgress==100){
                    dismissLoadingDialog()
                }
            }
        }

        // Every method below marked @JavascriptInterface becomes callable from the page as
        // window.client.<name>.
        agentWeb?.jsInterfaceHolder?.addJavaObject("client", this)

        // The launcher is registered here, during setup, because results can only be delivered to
        // launchers registered before the fragment starts; all three ad-screen launches share it.
        launcher=registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // RESULT_CODE means the sign ad finished; the page hears signSuccess only when the
            // reward actually arrived, otherwise nothing is sent.
            if (it.resultCode==ShowSignAdActivity.RESULT_CODE){
                val isRewardArrived=it.data?.getBooleanExtra("isRewardArrived",false)
                if (isRewardArrived==true){
                    agentWeb?.jsAccessEntrace?.quickCallJs("signSuccess")
                }
            }else{
                // Any other result code, including a cancelled screen, sends backAD with the ecpm
                // extra, which is null when no data came back.
                agentWeb?.jsAccessEntrace?.quickCallJs("backAD",it.data?.getStringExtra("ecpm"))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        agentWeb?.webLifeCycle?.onDestroy()
    }

    /**
     * With isShow true the loaded ad is shown at once and never cached, and closing it loads
     * nothing new; with isShow false it is cached, and closing it starts a fresh load so one stays
     * ready.
     */
    private fun getInterstitialAd(isShow: Boolean = false) {
        SigMobImpl.getInterstitialAd(requireActivity(), AppAdConfig.interstitialAdId, object :
            InterstitialAdListenerImpl() {
            override fun <AD> onAdLoadSuccess(interstitialAd: InterstitialAd<AD>) {
                interstitialAd.let {
                    if (isShow){
                        it.showAd(requireActivity())
                    }else{
                        mInterstitialAd = interstitialAd
                    }
                }
            }

            override fun onAdClose() {
                if (!isShow){
                    getInterstitialAd()
                }
            }

        })
    }

    //显示开屏插屏广告
    private fun showOpenAd(){
        // When nothing is cached this call only starts a background load and shows nothing, so the
        // ad appears on a later call; a cached ad already marked as shown is skipped.
        if (AppAdConfig.isOpenInterstitialAdEnable){
            if (mInterstitialAd == null) {
                getInterstitialAd()
            }else{
                if (!mInterstitialAd!!.isShow){
                    mInterstitialAd!!.showAd(requireActivity())
                }
            }
        }
    }

    //显示签到任务页插屏广告
    @JavascriptInterface
    fun showInterstitialAd(){
        if (AppAdConfig.isSignInInterstitialAdEnable){
            if (mInterstitialAd == null) {
                // Unlike showOpenAd, an empty cache here loads with isShow true, so the ad shows
                // as soon as it arrives.
                getInterstitialAd(true)
            }else{
                if (!mInterstitialAd!!.isShow){
                    mInterstitialAd!!.showAd(requireActivity())
                }
            }

        }
    }

    // 与js交互时用到的方法，复制链接到剪切板
    @JavascriptInterface
    fun js_saveUrl(url: String) {
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("message", url))
        ToastUtils.showShort("链接已粘贴到剪切板")
    }

    @JavascriptInterface
    fun shareUrl() {
        val token=SPUtils.getInstance().getString("key_token")
        val url="https://app.example/web/#/pages/share2/share?token=${token}"
        // The share mode comes from remote configuration: "1" opens the URL in an external viewer,
        // "2" hands title, text and URL to wxWebShare, "3" opens it in the in-app WebActivity;
        // null or any other value does nothing.
        when (AppAdConfig.configurationInfo?.index_share) {
            "1" -> {
                val intent=Intent(Intent.ACTION_VIEW,Uri.parse(url))
                startActivity(intent)
            }
            "2" -> {
                wxPayUtils?.wxWebShare(getString(R.string.app_name),"分享好友",url,0)
            }
            "3" -> {
                WebActivity.start(requireActivity(),"分享好友",url)
            }
        }
    }

    @JavascriptInterface
    fun gotoDrama(){
        LogUtils.i("gotoDrama")
        // Switching bottom tabs touches views, so the call is posted to the UI thread.
        ThreadUtils.runOnUiThread {
            (activity as MainActivity).showBottomTab(MainBottomType.PLAYLET_GROMORE)
        }
    }

    @JavascriptInterface
    fun gotoCash(){
        LogUtils.i("gotoCash")
        WithdrawActivity.start(requireActivity())
    }


    @JavascriptInterface
    fun showSignAd(adId:String,needReward:String){
        LogUtils.i("showSignAd")
        // The result arrives in the launcher callback, which sends signSuccess only when
        // isRewardArrived is true.
        ThreadUtils.runOnUiThread {
            val intent=Intent()
            intent.setClass(requireActivity(), ShowSignAdActivity::class.java)
            intent.putExtra(ShowSignAdActivity.INTENT_KEY_POS_ID,adId)
            intent.putExtra(ShowSignAdActivity.INTENT_KEY_NEED_REWARD,needReward)
            launcher?.launch(intent)
        }
    }

    @JavascriptInterface
    fun gotoSeeAd(){
        LogUtils.i("gotoSeeAd")
        // Bridge calls arrive off the main thread, so the dialog and ads are handled on the UI
        // thread.
        ThreadUtils.runOnUiThread {
            // The first listener opens the ad screen with sign_type "1" only when reward ads are
            // enabled; the second answers the page with backAD and no arguments. The open
            // interstitial is requested right after the dialog shows.
            var dialog=UnlockDialog(requireActivity(),"",false)
            dialog.setListener({
                if (!AppAdConfig.isSigmobRewardAdEnable) return@setListener
                val intent=Intent()
                intent.setClass(requireActivity(), ShowADActivity::class.java)
                intent.putExtra("sign_type","1")
                launcher?.launch(intent)
            }, {
                agentWeb?.jsAccessEntrace?.quickCallJs("backAD")
            })
            dialog.show()
            showOpenAd()
        }
    }



    @JavascriptInterface
    fun gotoSeeTaskAd(id:String){
        LogUtils.i("gotoSeeTaskAd: $id")
        ThreadUtils.runOnUiThread {
            // Same flow as gotoSeeAd, but the dialog gets true and the ad screen gets sign_type
            // "2" plus the task id from the page.
            var dialog=UnlockDialog(requireActivity(),"",true)
            dialog.setListener({
                if (!AppAdConfig.isSigmobRewardAdEnable) return@setListener
                val intent=Intent()
                intent.setClass(requireActivity(), ShowADActivity::class.java)
                intent.putExtra("sign_type","2")
                intent.putExtra("task_id",id)
                launcher?.launch(intent)
            }, {
                agentWeb?.jsAccessEntrace?.quickCallJs("backAD")
            })
            dialog.show()
            showOpenAd()
        }

    }

    // 与js交互时用到的方法，在js里调用window.client.getToken()会触发此方法
    @JavascriptInterface
    fun getToken(): String {
        // Returns an empty string unless the page now loaded passes isAppPage.
        if (!isAppPage()) return ""
        return SPUtils.getInstance().getString("key_token")
    }

    private fun isAppPage(): Boolean {
        // A null currentUrl gives false; for a parsed URL, both the scheme and the host must match
        // exactly, so an http page or a page on any other host also gives false.
        val uri = currentUrl?.let { Uri.parse(it) } ?: return false
        return uri.scheme == "https" && uri.host == "app.example"
    }

    @JavascriptInterface
    fun getCoinNum():String{
        // When userData is null, Kotlin's nullable toString yields the text "null".
        return AppApplication.userData?.coin.toString()
    }

    override fun onResume() {
        super.onResume()
        // Asks the page to reload its data each time the fragment returns, then refills the
        // interstitial cache if it is empty or holds an ad already marked as shown.
        agentWeb?.jsAccessEntrace?.quickCallJs("refreshPage")
        if (mInterstitialAd==null||mInterstitialAd!!.isShow){
            getInterstitialAd()
        }
    }

}
