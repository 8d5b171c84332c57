package com.beldera.app.data.mine

/** 提现页的一个金额选项 */
data class WalletInfo(val money: String, var isSelect: Boolean)
