/*
 * Collects the server root and the endpoint strings the app calls, all as compile-time constants.
 * Most entries are relative paths under game/, so a request address is formed by appending one to
 * BASE_URL. The page entries are complete addresses with a #/ fragment, and the two that end in
 * token= expect the caller to append the user's token.
 */
package com.beldera.app

object BaseUrls {

    /**
     * The trailing slash lets the relative paths below, none of which begins with a slash, be
     * joined to this root by plain concatenation.
     */
    const val BASE_URL = "https://app.example/"

    /**
     * Everything after #/ is the URL fragment, so a route appended here selects a view on the
     * client side without changing the requested document.
     */
    const val BASE_HUIYUAN_URL = "https://app.example/web4/index.html#/"
    const val BASE_YONGHUXIEYI_URL= "https://app.example/web1/index.html#/"
    const val BASE_YINSIXIEYI_URL= "https://app.example/web2/index.html#/"

    const val APP_SEND_SMS = "game/index/sendSms"
    const val APP_LOGIN= "game/wechat/login"
    const val APP_REGISTER= "game/wechat/login"
    const val APP_GET_TOKEN = "game/wechat/getToken"

    /**
     * 用户信息
     */
    const val APP_MY_USER_INFO= "game/user/getUserinfo"
    /**
     * 绑定微信
     */
    const val APP_BING_WE_CHECK = "game/user/bing_we_check"
    /**
     * 我的提现明细
     */
    const val APP_WITHDRAW_SETTING = "game/user/getAccountLog"
    /**
     * 更新用户信息
     */
    const val APP_UPDATE_USER_INFO = "game/user/updateInfo"
    /**
     * 绑定支付宝
     */
    const val APP_BIND_ALIPAY = "game/user/bindAlipay"
    /**
     * 绑定银行卡
     */
    const val APP_BIND_BANK = "game/user/bindBank"

    /**
     * 提现列表相关
     */
    const val APP_WITHDRAW_LIST= "game/index/getGrade"
    /**
     * 申请提现
     */
    const val APP_APPLY_WITHDRAW= "game/Withdraw/withdraw"
    /**
     * 找回密码
     */
    const val APP_FIND_PSW= "game/index/resetPwd"
    /**
     * 绑定代理商
     */
    const val APP_BIND_AGENT= "game/Agent/bindAgent"
    /**
     * 追书相关接口
     */
    const val GET_NOVEL= "game/index/getNovel"
    /**
     * 看广告接口
     */
    const val GET_MOVIE_AD= "game/index/movieAd"
    /**
     * 获取列表
     */
    const val GET_GET_LIST= "game/movie_level/getList"
    /**
     * 创建订单
     */
    const val CREATE_ORDER = "game/movie_level/createOrder"
    /**
     * 我的团队
     */
    const val BASE_MY_TEAM = "https://app.example/web/#/pages/my_team/my_team?token="
    /**
     * 提现记录
     */
    const val BASE_WITHDRAW_HISTORY = "https://app.example/web/#/pages/withdrawList/withdrawList/?token="
    /**
     * 订单号
     */
    const val NONCE = "game/callback/getOrderNo"
    /**
     * 创建订单
     */
    const val ORDER = "game/callback/createOrder"
    /**
     * 订单信息
     */
    const val GET_ORDER_INFO = "game/ad/getEcpmInfo"
    /**
     * 广告收益
     */
    const val SOURCE = "game/ad/setAdIncome"
}
