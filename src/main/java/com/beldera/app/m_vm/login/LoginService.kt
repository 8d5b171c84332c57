/*
 * Declares the login and account HTTP calls for Retrofit, which builds the implementation; each
 * suspend method calls one BaseUrls path and returns a BaseResp around its payload. Form posts
 * send every HashMapNonNull entry as a url-encoded field, so callers choose the field names.
 * login, getToken and getBinWX decode into LoginData, getMyUserInfo into UserData, and the rest
 * into Any.
 */
package com.beldera.app.m_vm.login

import com.beldera.app.BaseUrls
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
     * The phone number is sent as the query parameter mobile.
     */
    @GET(BaseUrls.APP_SEND_SMS)
    suspend fun sendPhoneCode(@Query("mobile") phone: String): BaseResp<Any>

    @FormUrlEncoded
    @POST(BaseUrls.APP_REGISTER)
    suspend fun register(@FieldMap params: HashMapNonNull): BaseResp<Any>

    @FormUrlEncoded
    @POST(BaseUrls.APP_LOGIN)
    suspend fun login(@FieldMap params: HashMapNonNull): BaseResp<LoginData>

    @FormUrlEncoded
    @POST(BaseUrls.APP_GET_TOKEN)
    suspend fun getToken(@FieldMap params: HashMapNonNull): BaseResp<LoginData>

    @FormUrlEncoded
    @POST(BaseUrls.APP_BING_WE_CHECK)
    suspend fun getBinWX(@FieldMap params: HashMapNonNull): BaseResp<LoginData>


    @FormUrlEncoded
    @POST(BaseUrls.APP_FIND_PSW)
    suspend fun resetPsw(@FieldMap params: HashMapNonNull): BaseResp<Any>

    @FormUrlEncoded
    @POST(BaseUrls.APP_BIND_AGENT)
    suspend fun bindAgent(@FieldMap params: HashMapNonNull): BaseResp<Any>

    @GET(BaseUrls.APP_MY_USER_INFO)
    suspend fun getMyUserInfo(): BaseResp<UserData>

}
