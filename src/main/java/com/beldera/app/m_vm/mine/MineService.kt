package com.beldera.app.m_vm.mine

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
    @POST("game/user/updateInfo")
    suspend fun updateUserInfo(@Part params: List<MultipartBody.Part>): BaseResp<HashMapNonNull>

    /**
     * Posts with no body; the result is parsed as WithdrawSettingInfo.
     */
    @POST("game/user/getAccountLog")
    suspend fun getWithdrawSetting(): BaseResp<WithdrawSettingInfo>

    //绑定支付宝
    @FormUrlEncoded
    @POST("game/user/bindAlipay")
    suspend fun bindAlipay(@FieldMap params: HashMapNonNull): BaseResp<Any>

    //绑定银行卡
    @FormUrlEncoded
    @POST("game/user/bindBank")
    suspend fun bindBankCard(@FieldMap params: HashMapNonNull): BaseResp<Any>

    /**
     * Default arguments are evaluated on every call, so the stored token is read at call time and
     * a token saved later is still used.
     */
    @GET("game/index/getGrade")
    suspend fun getWithdrawList(@Query("token") token: String = SPUtils.getInstance().getString("key_token"), @Query("device_type") deviceType: String = "android"): BaseResp<TixianInfo>

    @FormUrlEncoded
    @POST("game/Withdraw/withdraw")
    suspend fun applyWithdraw(@FieldMap params: HashMapNonNull): BaseResp<Any>
    //小说列表
    @GET("game/index/getNovel")
    suspend fun getNovel(): BaseResp<NovelInfo>

    @GET("game/movie_level/getList")
    suspend fun getList(): BaseResp<VipLevelInfo>
    @GET("game/callback/getOrderNo")
    suspend fun nonce(): BaseResp<Nonce>

    /**
     * Posts to callback/createOrder; createOrder below posts to movie_level instead, and its
     * result is a String.
     */
    @FormUrlEncoded
    @POST("game/callback/createOrder")
    suspend fun order(@FieldMap map: HashMapNonNull): BaseResp<AddOrder>

    @FormUrlEncoded
    @POST("game/ad/getEcpmInfo")
    suspend fun getByOrderSn(@FieldMap map: HashMapNonNull): BaseResp<OrderSn>

    @FormUrlEncoded
    @POST("game/ad/setAdIncome")
    suspend fun source(@FieldMap map: HashMapNonNull): BaseResp<String>

    @FormUrlEncoded
    @POST("game/index/movieAd")
    suspend fun getMovieAd(@FieldMap map: HashMapNonNull): BaseResp<ConfigurationInfo>

    @FormUrlEncoded
    @POST("game/movie_level/createOrder")
    suspend fun createOrder(@FieldMap map: HashMapNonNull): BaseResp<String>
}
