package com.beldera.app.net

/**返回错误：服务端的非 0 code 或本地的 -200*/
class ErrorResp<T>(val errorCode: Int, val errorMsg: String) : BaseResp<T>(errorCode, errorMsg)
