package com.beldera.app.data.mine

/** 追书配置（game/index/getNovel）：novel_status 1 时显示广告，novel_num 为插页间隔 */
data class NovelInfo(val novel_status: Int?, val novel_reward_ad_id: String?, val novel_num: Int)
