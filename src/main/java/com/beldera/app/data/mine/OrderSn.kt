package com.beldera.app.data.mine

/** 广告订单的收益（game/ad/getEcpmInfo） */
data class OrderSn(val ecpm: String?)
