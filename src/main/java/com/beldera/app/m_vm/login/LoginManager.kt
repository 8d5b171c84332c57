/*
 * Provides one lazily created, shared LoginManager. Each suspend method wraps a single
 * loginService call in BaseReqManager.request and returns its Flow of BaseResp. Most methods pass
 * true as request's first argument. getMyUserInfo passes false.
 */
package com.beldera.app.m_vm.login

import com.beldera.app.data.login.LoginData
import com.beldera.app.data.user.UserData
import com.beldera.app.m_vm.loginService
import com.beldera.app.net.BaseReqManager
import com.beldera.app.net.BaseResp
import com.beldera.app.net.HashMapNonNull
import kotlinx.coroutines.flow.Flow

/**
 * SYNCHRONIZED lazy builds the manager once, on first access, even when several threads reach it
 * at the same time.
 */
val loginManager: LoginManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LoginManager() }

class LoginManager : BaseReqManager() {
    /**
     * 发送手机验证码
     */
    suspend fun sendPhoneCode(phone: String): Flow<BaseResp<Any>> {
        return request(
            true,
            {
                // loginService is read when the lambda runs, not when it is created, so a service
                // replaced by setUrl is used from then on.
                loginService.sendPhoneCode(phone)
            },
        )
    }

    suspend fun login(param: HashMapNonNull): Flow<BaseResp<LoginData>> {
        return request(
            true,
            {
                loginService.login(param)
            },
        )
    }

    suspend fun getToken(param: HashMapNonNull): Flow<BaseResp<LoginData>> {
        return request(
            true,
            {
                loginService.getToken(param)
            },
        )
    }

    suspend fun getBinWX(param: HashMapNonNull): Flow<BaseResp<LoginData>> {
        return request(
            true,
            {
                loginService.getBinWX(param)
            },
        )
    }

    suspend fun resetPsw(param: HashMapNonNull): Flow<BaseResp<Any>> {
        return request(
            true,
            {
                loginService.resetPsw(param)
            },
        )
    }

    suspend fun register(param: HashMapNonNull): Flow<BaseResp<Any>> {
        return request(
            true,
            {
                loginService.register(param)
            },
        )
    }

    suspend fun getMyUserInfo(): Flow<BaseResp<UserData>> {
        return request(
            false,
            {
                loginService.getMyUserInfo()
            },
        )
    }

    suspend fun bindAgent(param: HashMapNonNull): Flow<BaseResp<Any>> {
        // Passes only the lambda, so request's default is used for the flag that the other methods
        // pass explicitly.
        return request {
            loginService.bindAgent(param)
        }
    }

}
