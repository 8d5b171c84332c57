package com.beldera.app.net

import com.beldera.app.BaseUrls
import com.beldera.app.net.interceptor.MyHeadInterceptor
import com.blankj.utilcode.util.SPUtils
import com.google.gson.GsonBuilder
import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class NetworkApi {

    /**
     * Every call builds a new client, so services share no connection pool. The header interceptor
     * runs before logging.
     */
    private fun getOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(MyHeadInterceptor())
            .addInterceptor(LoggingInterceptor.Builder().setLevel(Level.NONE).build())
            .connectTimeout(20, TimeUnit.SECONDS)//连接超时
            .readTimeout(10, TimeUnit.SECONDS)//设置读取超时
            .writeTimeout(10, TimeUnit.SECONDS)//写入超时
            .build()
    }

    /**
     * @param serviceClass: 请求协议
     */

    fun <T> create(serviceClass: Class<T>): T {
        // Scalars precedes Gson so String bodies stay plain text, because Retrofit picks the first
        // converter that accepts a type. The host is the stored setting key_base_url, else BASE_URL.
        val retrofit = Retrofit.Builder()
            .baseUrl(SPUtils.getInstance().getString("key_base_url").ifEmpty { BaseUrls.BASE_URL })
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .client(getOkHttpClient())
            .build()
        return retrofit.create(serviceClass)
    }
}

/**
 * SYNCHRONIZED ensures only one NetworkApi is built, even under concurrent first access.
 */
val networkApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    NetworkApi()
}
