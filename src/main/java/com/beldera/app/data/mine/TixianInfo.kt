package com.beldera.app.data.mine

/** 提现档位与方式（game/index/getGrade），withdraw_type 取 "weixin" / "alipay" */
data class TixianInfo(val grade_list: List<String>, val withdraw_type: List<String>)
