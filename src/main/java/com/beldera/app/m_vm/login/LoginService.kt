package com.beldera.app.m_vm.login

import com.beldera.app.data.login.LoginData
import com.beldera.app.data.user.UserData
import com.beldera.app.net.BaseResp
import com.beldera.app.net.HashMapNonNull
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LoginService {

    /**
     * The phone number is sent in the query string, not as a form body.
     */
    @GET("game/index/sendSms")
    suspend fun sendPhoneCode(@Query("mobile") phone: String): BaseResp<Any>

    /**
     * Posts to the same endpoint as login; only the parsed result differs, and here it is kept as
     * Any.
     */
    @FormUrlEncoded
    @POST("game/wechat/login")
    suspend fun register(@FieldMap params: HashMapNonNull): BaseResp<Any>

    @FormUrlEncoded
    @POST("game/wechat/login")
    suspend fun login(@FieldMap params: HashMapNonNull): BaseResp<LoginData>

    /**
     * Returns the same LoginData shape as login.
     */
    @FormUrlEncoded
    @POST("game/wechat/getToken")
    suspend fun getToken(@FieldMap params: HashMapNonNull): BaseResp<LoginData>

    @FormUrlEncoded
    @POST("game/user/bing_we_check")
    suspend fun getBinWX(@FieldMap params: HashMapNonNull): BaseResp<LoginData>


    @FormUrlEncoded
    @POST("game/index/resetPwd")
    suspend fun resetPsw(@FieldMap params: HashMapNonNull): BaseResp<Any>

    @FormUrlEncoded
    @POST("game/Agent/bindAgent")
    suspend fun bindAgent(@FieldMap params: HashMapNonNull): BaseResp<Any>

    @GET("game/user/getUserinfo")
    suspend fun getMyUserInfo(): BaseResp<UserData>

}
