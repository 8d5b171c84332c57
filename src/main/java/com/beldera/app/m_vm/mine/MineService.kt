/*
 * Declares, for Retrofit, the HTTP calls behind MineManager: each suspend method maps to one
 * BaseUrls path and returns a BaseResp wrapping its decoded payload. Most POSTs are form-encoded
 * and send every HashMapNonNull entry as a field. updateUserInfo instead takes ready-made
 * multipart parts, and getWithdrawSetting sends no parameters at all. getWithdrawList is the only
 * call that supplies query values, filling the token from stored preferences and the device type
 * by default.
 */
package com.beldera.app.m_vm.mine

import com.beldera.app.BaseUrls
import com.blankj.utilcode.util.SPUtils
import com.beldera.app.data.mine.AddOrder
import com.beldera.app.data.mine.ConfigurationInfo
import com.beldera.app.data.mine.Nonce
import com.beldera.app.data.mine.NovelInfo
import com.beldera.app.data.mine.OrderSn
import com.beldera.app.data.mine.TixianInfo
import com.beldera.app.data.mine.VipLevelInfo
import com.beldera.app.data.mine.WithdrawSettingInfo
import com.beldera.app.net.BaseResp
import com.beldera.app.net.HashMapNonNull
import okhttp3.MultipartBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface MineService {
    /**
     * Parts are sent as given, so callers supply each field name and body. The answer holds the
     * changed fields.
     */
    @Multipart
    @POST(BaseUrls.APP_UPDATE_USER_INFO)
    suspend fun updateUserInfo(@Part params: List<MultipartBody.Part>): BaseResp<HashMapNonNull>

    /**
     * No parameters are declared, so this POST carries no fields.
     */
    @POST(BaseUrls.APP_WITHDRAW_SETTING)
    suspend fun getWithdrawSetting(): BaseResp<WithdrawSettingInfo>

    //绑定支付宝
    @FormUrlEncoded
    @POST(BaseUrls.APP_BIND_ALIPAY)
    suspend fun bindAlipay(@FieldMap params: HashMapNonNull): BaseResp<Any>

    //绑定银行卡
    @FormUrlEncoded
    @POST(BaseUrls.APP_BIND_BANK)
    suspend fun bindBankCard(@FieldMap params: HashMapNonNull): BaseResp<Any>

    /**
     * Kotlin fills both defaults on each call, so the token is read afresh from preferences under
     * key_token unless the caller passes one.
     */
    @GET(BaseUrls.APP_WITHDRAW_LIST)
    suspend fun getWithdrawList(@Query("token") token: String = SPUtils.getInstance().getString("key_token"), @Query("device_type") deviceType: String = "android"): BaseResp<TixianInfo>

    @FormUrlEncoded
    @POST(BaseUrls.APP_APPLY_WITHDRAW)
    suspend fun applyWithdraw(@FieldMap params: HashMapNonNull): BaseResp<Any>
    //小说列表
    @GET(BaseUrls.GET_NOVEL)
    suspend fun getNovel(): BaseResp<NovelInfo>

    /**
     * The payload decodes into VipLevelInfo.
     */
    @GET(BaseUrls.GET_GET_LIST)
    suspend fun getList(): BaseResp<VipLevelInfo>
    @GET(BaseUrls.NONCE)
    suspend fun nonce(): BaseResp<Nonce>

    @FormUrlEncoded
    @POST(BaseUrls.ORDER)
    suspend fun order(@FieldMap map: HashMapNonNull): BaseResp<AddOrder>

    @FormUrlEncoded
    @POST(BaseUrls.GET_ORDER_INFO)
    suspend fun getByOrderSn(@FieldMap map: HashMapNonNull): BaseResp<OrderSn>

    /**
     * The payload is decoded as a plain String, not a structured type.
     */
    @FormUrlEncoded
    @POST(BaseUrls.SOURCE)
    suspend fun source(@FieldMap map: HashMapNonNull): BaseResp<String>

    @FormUrlEncoded
    @POST(BaseUrls.GET_MOVIE_AD)
    suspend fun getMovieAd(@FieldMap map: HashMapNonNull): BaseResp<ConfigurationInfo>

    /**
     * Like source, this returns its payload as a plain String.
     */
    @FormUrlEncoded
    @POST(BaseUrls.CREATE_ORDER)
    suspend fun createOrder(@FieldMap map: HashMapNonNull): BaseResp<String>
}
