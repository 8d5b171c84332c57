package com.beldera.app.data.mine

/** 会员等级列表（game/movie_level/getList） */
data class VipLevelInfo(val level: List<Level>?)
