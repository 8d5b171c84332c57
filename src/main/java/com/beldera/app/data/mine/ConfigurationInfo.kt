package com.beldera.app.data.mine

/**
 * 应用配置（game/index/movieAd）：版本更新、登录方式、短信开关、广告开关与广告位 id、分享方式。
 * 开关类 Int / String 字段为 1 / "1" 时表示开启。
 */
data class ConfigurationInfo(
    val businessId: String?,
    val upload_apk: String?,
    val app_version: String?,
    val pay_type: List<String>?,
    val account_status: String?,
    val sms_status: String?,
    val yidun_status: Int,
    val productId: String,
    val adc_sigmob_app_id: String,
    val adc_sigmob_splash_ad_id: String,
    val ad_lost_text: String?,
    val ad_time_long: Int?,
    val vip_status: String?,
    val game_qq_group: String?,
    val invite_friends: String?,
    val index_share: String?,
    val interstitial_ad_show: InterstitialAdShow?,
    val adc_sigmob_splash_status: Int,
    val adc_sigmob_reward_status: Int,
    val adc_sigmob_banner_status: Int,
    val adc_sigmob_reward_ad_id: String?,
    val adc_sigmob_reward_ad_id_second: String?,
    val adc_sigmob_interstitial_ad_id: String?,
    val adc_sigmob_banner_ad_id: String?,
    val share_type: String?
)
