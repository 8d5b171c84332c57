/*
 * Immutable order record holding its number, priority, user id and sigmob ids, one of them a list.
 */
package com.beldera.app.data.mine

data class AddOrder(
    val order_no: String,
    val priority: String,
    val sigmob_app_id: String,
    val sigmob_reward_ad_id: List<String>,
    val user_id: Int
)
