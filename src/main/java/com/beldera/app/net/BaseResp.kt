/*
 * Holds the common response shape; parseData picks the ResultBuilder callback that matches the
 * response's subclass, and a response of any other class calls no callback.
 */
package com.beldera.app.net

/**
 * 接口返回的统一结构，Gson 按 {"code","msg","data"} 读取。code 0 为成功。
 */
open class BaseResp<out T>(val code: Int = 0, val msg: String = "", val data: T? = null)

/**
 * 取得数据
 */
fun <T> BaseResp<T>.parseData(listenerBuilder: ResultBuilder<T>.() -> Unit) {
    val resultBuilder = ResultBuilder<T>().apply(listenerBuilder)
    when (this) {
        is SuccessResp -> {
            // The !! throws NullPointerException when a success response carries a null response.
            resultBuilder.onSuccess.invoke(response!!)
        }
        is EmptyResp -> {
            resultBuilder.onEmpty.invoke()
        }
        is ErrorResp -> {
            resultBuilder.onError.invoke(errorCode, errorMsg)
        }
    }
}
