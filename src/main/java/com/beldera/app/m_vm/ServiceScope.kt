package com.beldera.app.m_vm

import com.blankj.utilcode.util.LogUtils
import com.beldera.app.m_vm.login.LoginService
import com.beldera.app.m_vm.mine.MineService
import com.beldera.app.net.getNetworkApi

/**
 * Built when first read; after the host changes, setUrl must rebuild these or calls keep the old
 * one.
 */
var loginService: LoginService = getNetworkApi().create(LoginService::class.java)
    private set

var mineService: MineService = getNetworkApi().create(MineService::class.java)
    private set

/**
 * 切换域名后重新创建服务
 */
fun setUrl(){
    LogUtils.e("切换域名")
    loginService = getNetworkApi().create(LoginService::class.java)
    mineService = getNetworkApi().create(MineService::class.java)
}
