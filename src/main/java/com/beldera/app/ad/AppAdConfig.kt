package com.beldera.app.ad

import com.beldera.app.data.mine.ConfigurationInfo

/**
 * The ad configuration last fetched from `movieAd`. Every switch is off and every id empty while
 * no configuration has arrived; a switch is on when its field is 1.
 */
object AppAdConfig {

    var configurationInfo: ConfigurationInfo? = null

    private val interstitialShow get() = configurationInfo?.interstitial_ad_show

    val isOpenInterstitialAdEnable get() = interstitialShow?.open == 1

    val isTaskInterstitialAdEnable get() = interstitialShow?.task == 1

    val isMineInterstitialAdEnable get() = interstitialShow?.mine == 1

    val isSignInInterstitialAdEnable get() = interstitialShow?.sign_in == 1

    val isWithDrawInterstitialAdEnable get() = interstitialShow?.withdraw == 1

    val isSigmobSplashAdEnable get() = configurationInfo?.adc_sigmob_splash_status == 1

    val isSigmobRewardAdEnable get() = configurationInfo?.adc_sigmob_reward_status == 1

    val isSigmobBannerAdEnable get() = configurationInfo?.adc_sigmob_banner_status == 1

    val interstitialAdId get() = configurationInfo?.adc_sigmob_interstitial_ad_id ?: ""

    val bannerAdId get() = configurationInfo?.adc_sigmob_banner_ad_id ?: ""

    val rewardAdIdCenter get() = configurationInfo?.adc_sigmob_reward_ad_id ?: ""

    val rewardAdIdSecond get() = configurationInfo?.adc_sigmob_reward_ad_id_second ?: ""

    /** "1" opens the invite link outside the app, "2" shares it to WeChat, "3" opens it in WebActivity. */
    val shareType get() = configurationInfo?.share_type ?: ""
}
