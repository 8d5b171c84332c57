package com.beldera.app.net

/**
 * 取得数据
 */
fun <T> BaseResp<T>.parseData(listenerBuilder: ResultBuilder<T>.() -> Unit) {
    val resultBuilder = ResultBuilder<T>().apply(listenerBuilder)
    // Only one callback fires per response. A BaseResp outside these three types fires none.
    when (this) {
        is SuccessResp -> {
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

/** parseData(resp) { } 的调用形式 */
@JvmName("parseDataOf")
fun <T> parseData(resp: BaseResp<T>, listenerBuilder: ResultBuilder<T>.() -> Unit) = resp.parseData(listenerBuilder)
