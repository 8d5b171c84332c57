package com.beldera.app.data.user

/**
 * 用户信息（game/user/getUserinfo）。levelEndTime 为 "" 表示尚未购买会员，movie_level 为 0 表示非会员。
 */
data class UserData(
    val uid: Long,
    val nickname: String,
    val avatar: String,
    val level: Int,
    val inviteCode: String,
    val inviteurl: String?,
    val coin: Int,
    val personalCoin: Int,
    val teamCoin: Int,
    val personalWithdrawPrice: String,
    val alipayAccountName: String?,
    val alipayAccount: String?,
    val levelEndTime: String?,
    val movieLevelName: String?,
    val movie_level: Int,
    val bindType: Long,
    val bindStatus: Long
)
