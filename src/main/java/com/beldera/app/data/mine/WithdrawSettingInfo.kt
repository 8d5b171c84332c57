package com.beldera.app.data.mine

/** 提现方式设置（game/user/getAccountLog）：已绑定的支付宝及各绑定入口是否开放（1 开放） */
data class WithdrawSettingInfo(val alipay: Alipay, val is_open_alipay: Int, val is_open_weixin: Int)
