/*
 * Wraps a payload as a BaseResp with code 0 and a default message.
 */
package com.beldera.app.net

class SuccessResp<T>(val response: T, msg: String = "请求成功") :
    BaseResp<T>(0, msg, response)
