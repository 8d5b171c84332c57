package com.beldera.app.base.dialog

import android.content.Context
import com.beldera.app.R
import com.blankj.utilcode.util.AppUtils

/** Tells which permissions were refused for good; its button opens this app's system settings. */
class PermissionsDialog(context: Context) : InfoDialog(context) {

    init {
        setTitle(context.getString(R.string.frame_permission_title))
        setSure(context.getString(R.string.frame_go_setting))
        setOnClickDialogListener { AppUtils.launchAppDetailsSettings() }
    }

    override fun setContent(content: String): InfoDialog =
        super.setContent(context.getString(R.string.frame_permission_content, content))
}
