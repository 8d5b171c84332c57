package com.beldera.app.net

/**
 * 接口返回的统一结构，Gson 按 {"code","msg","data"} 读取。code 0 为成功。
 */
open class BaseResp<out T>(val code: Int = 0, val msg: String = "", val data: T? = null)
