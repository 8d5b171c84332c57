package com.beldera.app.data.mine

/** 一档会员价格；first_status 为 1 时按首购价 first_price 购买 */
data class Level(
    val id: Int,
    val name: String,
    val price: String,
    val first_price: String,
    val first_status: Int,
    var isSelect: Boolean = false
)
