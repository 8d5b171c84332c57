package com.beldera.app.base.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.viewbinding.ViewBinding
import com.beldera.app.R
import com.beldera.app.base.dialog.InfoDialog
import com.beldera.app.base.dialog.LoadingDialog
import com.beldera.app.base.inflateBinding
import com.beldera.app.data.login.LoginData
import com.beldera.app.data.mine.ConfigurationInfo
import com.beldera.app.v.login.activity.LoginAccountActivity
import com.beldera.app.v.main.activity.MainActivity
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils

/**
 * [barMode]: 1 (default) white status bar with dark icons; 2 transparent status bar over the
 * content with dark icons; 3 status bar hidden (full screen).
 * Hooks run in onCreate in this order: initExtras, initTitle, initViews, initListener,
 * initObserve, loadData.
 */
abstract class BaseActivity<VB : ViewBinding>(private val barMode: Int = 1) : BasePermissionsActivity() {

    lateinit var dataBinding: VB
    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataBinding = inflateBinding(layoutInflater)
        setContentView(dataBinding.root)
        when (barMode) {
            2 -> BarUtils.transparentStatusBar(this)
            3 -> BarUtils.setStatusBarVisibility(this, false)
            else -> window.statusBarColor = Color.WHITE
        }
        if (barMode != 3) BarUtils.setStatusBarLightMode(this, true)
        initExtras()
        initTitle()
        initViews()
        initListener()
        initObserve()
        loadData()
    }

    open fun initExtras() {}
    open fun initTitle() {}
    open fun initViews() {}
    open fun initListener() {}
    open fun initObserve() {}
    open fun loadData() {}

    fun showLoadingDialog() {
        if (isFinishing) return
        val dialog = loadingDialog ?: LoadingDialog(this).also { loadingDialog = it }
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissLoadingDialog() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onDestroy() {
        dismissLoadingDialog()
        super.onDestroy()
    }

    /**
     * Stores the token of a successful sign-in. [isToMain] opens MainActivity; otherwise the
     * content SDK's pending login callback is told of the success. Either way this screen closes.
     */
    fun saveLoginInfo(loginData: LoginData?, isToMain: Boolean) {
        loginData?.let { SPUtils.getInstance().put("key_token", it.token) }
        if (isToMain) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            LoginAccountActivity.adLoginCallback?.onSuccess(true, null)
        }
        finish()
    }

    /** Runs once the token is known; no chat service here, so it goes on to MainActivity. */
    fun requestTxUserSig(isToMain: Boolean) {
        if (isToMain) startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /** Offers the new version; the button opens upload_apk in the browser. */
    fun showUpdateDialog(info: ConfigurationInfo?) {
        val url = info?.upload_apk ?: return
        InfoDialog(this).setTitle(getString(R.string.frame_update_title))
            .setContent(getString(R.string.frame_update_content, info.app_version ?: ""))
            .setCancel(getString(R.string.frame_cancel))
            .setSure(getString(R.string.frame_update_now))
            .setOnClickDialogListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
            .show()
    }
}
