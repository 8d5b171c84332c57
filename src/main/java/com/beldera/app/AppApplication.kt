package com.beldera.app

import android.app.Application
import com.beldera.app.data.user.UserData
import com.blankj.utilcode.util.Utils

class AppApplication : Application() {

    companion object {
        lateinit var instance: Application

        /** The signed-in user's latest profile, set wherever getUserinfo answers. */
        var userData: UserData? = null
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
    }
}
