/*
 * Holds shared service instances built from networkApi. They can be read anywhere but replaced
 * only here. setUrl rebuilds both, so later reads use networkApi's current configuration. Code
 * that kept an old reference still holds the old instance.
 */
package com.beldera.app.m_vm

import com.blankj.utilcode.util.LogUtils
import com.beldera.app.m_vm.login.LoginService
import com.beldera.app.m_vm.mine.MineService
import com.beldera.app.net.networkApi

var loginService: LoginService = networkApi.create(LoginService::class.java)
    private set

var mineService: MineService = networkApi.create(MineService::class.java)
    private set

/**
 * 切换域名后重新创建服务
 */
fun setUrl(){
    LogUtils.e("切换域名")
    loginService = networkApi.create(LoginService::class.java)
    mineService = networkApi.create(MineService::class.java)
}
