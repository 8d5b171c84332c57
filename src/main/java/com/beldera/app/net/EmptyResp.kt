package com.beldera.app.net

/**返回为空数据*/
class EmptyResp<T>(
        msg: String = "请求成功"
) : BaseResp<T>(msg = msg)
