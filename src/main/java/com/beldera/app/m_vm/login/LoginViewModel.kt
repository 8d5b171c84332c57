/*
 * Each public method starts one request and posts every response its Flow emits into the matching
 * LiveData, so screens observe the LiveData instead of reading return values.
 */
package com.beldera.app.m_vm.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beldera.app.data.login.LoginData
import com.beldera.app.data.user.UserData
import com.beldera.app.net.BaseResp
import com.beldera.app.net.HashMapNonNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 登录、注册、验证码、用户信息等请求。每个请求的结果写入对应的 LiveData。
 */
class LoginViewModel : ViewModel() {
    val getMyUserInfoData = MutableLiveData<BaseResp<UserData>>()
    val getLoginData = MutableLiveData<BaseResp<LoginData>>()
    /**
     * getToken and getBinWX each name both a LiveData and a method; inside load(getToken) the bare
     * name resolves to the property, and callers tell them apart by the argument list.
     */
    val getToken = MutableLiveData<BaseResp<LoginData>>()
    val getRegisterData = MutableLiveData<BaseResp<Any>>()
    val getSendPhoneCodeData = MutableLiveData<BaseResp<Any>>()
    val getResetPswData = MutableLiveData<BaseResp<Any>>()
    val getBinWX = MutableLiveData<BaseResp<LoginData>>()
    val bindAgentData = MutableLiveData<BaseResp<Any>>()

    fun getMyUserInfo() = load(getMyUserInfoData) { loginManager.getMyUserInfo() }
    fun login(param: HashMapNonNull) = load(getLoginData) { loginManager.login(param) }
    fun getToken(param: HashMapNonNull) = load(getToken) { loginManager.getToken(param) }
    fun register(param: HashMapNonNull) = load(getRegisterData) { loginManager.register(param) }
    fun sendPhoneCode(phone: String) = load(getSendPhoneCodeData) { loginManager.sendPhoneCode(phone) }
    fun resetPsw(param: HashMapNonNull) = load(getResetPswData) { loginManager.resetPsw(param) }
    fun getBinWX(param: HashMapNonNull) = load(getBinWX) { loginManager.getBinWX(param) }

    /** 用邀请码绑定代理商 */
    fun bindAgent(inviteCode: String) =
        load(bindAgentData) { loginManager.bindAgent(HashMapNonNull().apply { put("invite_code", inviteCode) }) }

    /**
     * Coroutines live in viewModelScope and are cancelled when the ViewModel is cleared. Calling
     * the same method twice starts a second collection without stopping the first. LiveData keeps
     * only the latest value, so an observer that is not active sees just the last response.
     */
    private fun <T> load(liveData: MutableLiveData<BaseResp<T>>, block: suspend () -> Flow<BaseResp<T>>) {
        viewModelScope.launch { block().collectLatest { liveData.value = it } }
    }
}
