/*
 * Settings screen that shows the app version and cache size, checks for updates, clears the cache,
 * opens the agreement pages and logs out. An update check starts at the button and calls
 * MineViewModel.getAppConfig. Its result arrives on appConfigLiveData and is handled by
 * doGetAppVersionData, which also closes the loading dialog opened at the click. The cache is
 * cleared only after the user confirms in an InfoDialog.
 */
package com.beldera.app.v.mine.activity.setting

import android.text.TextUtils
import androidx.activity.viewModels
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.beldera.app.R
import com.beldera.app.base.activity.BaseTitleActivity
import com.beldera.app.base.dialog.InfoDialog
import com.beldera.app.data.mine.ConfigurationInfo
import com.beldera.app.databinding.ActivitySettingBinding
import com.beldera.app.m_vm.mine.MineViewModel
import com.beldera.app.net.BaseResp
import com.beldera.app.net.parseData
import com.beldera.app.utils.ClickDelayUtils.doClickDelay
import com.beldera.app.utils.DataCleanManager
import com.beldera.app.v.common.activity.ProtocolActivity
import com.beldera.app.v.login.activity.LoginAccountActivity

class SettingActivity : BaseTitleActivity<ActivitySettingBinding>() {

    private val mineViewModel: MineViewModel by viewModels()

    override fun initTitle() {
        super.initTitle()
        setTitleVisible(getString(R.string.setting_title_label))
    }

    override fun initObserve() {
        super.initObserve()
        mineViewModel.appConfigLiveData.observe(this) {
            doGetAppVersionData(it)
        }
    }

    override fun initListener() {
        super.initListener()
        dataBinding.tvUpdateVersion.doClickDelay {
            showLoadingDialog()
            mineViewModel.getAppConfig()
        }
        dataBinding.tvClear.doClickDelay {
            InfoDialog(this).setTitle(getString(R.string.publish_message_tips_title))
                .setContent(getString(R.string.setting_clear_cache_label))
                .setCancel(getString(R.string.button_cancel))
                .setSure(getString(R.string.button_sure))
                .setOnClickDialogListener {
                    showLoadingDialog()
                    DataCleanManager.clearAllCache(this)
                    // The size is measured again right after clearing, so the label shows what
                    // remains.
                    val memorySize = DataCleanManager.getTotalCacheSize(this)
                    dataBinding.tvMemorySize.text = memorySize
                    dismissLoadingDialog()
                }
                .show()
        }
        dataBinding.tvLogout.doClickDelay {
            // Overwrites the stored token before leaving, so the session is no longer kept in
            // preferences.
            SPUtils.getInstance().put("key_token", "")
            // The login screen is started before the others are finished, so finishOtherActivities
            // keeps it and closes every other activity, including this one.
            ActivityUtils.startActivity(LoginAccountActivity::class.java)
            ActivityUtils.finishOtherActivities(LoginAccountActivity::class.java)
        }
    }

    override fun loadData() {
        super.loadData()
        dataBinding.tvVersion.text = "V" + AppUtils.getAppVersionName()
        val memorySize = DataCleanManager.getTotalCacheSize(this)
        dataBinding.tvMemorySize.text = memorySize
        // The agreement links are bound here rather than in initListener; each one opens
        // ProtocolActivity with a title and the address of its page.
        dataBinding.tvUserAgreement.doClickDelay {
            val title = resources.getString(R.string.dialog_user_agreement_title)
            val url = "https://agreements.example/web1/index.html#/"
            ProtocolActivity.start(this, title, url)
        }
        dataBinding.tvPrivacyAgreement.doClickDelay {
            val title = resources.getString(R.string.dialog_privacy_title)
            val url = "https://agreements.example/web2/index.html#/"
            ProtocolActivity.start(this, title, url)
        }
    }

    private fun doGetAppVersionData(resp: BaseResp<ConfigurationInfo>) {
        // The loading dialog is dismissed before parsing, so it closes whatever the outcome; only
        // the success branch acts on the data.
        dismissLoadingDialog()
        resp.parseData {
            success {
                // An update is offered only when both the download link and the version are
                // non-empty; otherwise the app is reported as up to date.
                if (!TextUtils.isEmpty(it.upload_apk)
                    && !TextUtils.isEmpty(it.app_version)
                ) {
                    showUpdateDialog(it)
                } else {
                    ToastUtils.showShort(resources.getString(R.string.set_version_new))
                    dataBinding.tvUpdateVersionTips.text =
                        resources.getString(R.string.set_version_new)
                }
            }
        }
    }
}
