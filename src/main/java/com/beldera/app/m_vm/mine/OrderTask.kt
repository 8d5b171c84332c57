/*
 * Builds an order request from the constructor values, a fixed type and app type, and the
 * installed app's version code, then sends it to mineManager.order.
 */
package com.beldera.app.m_vm.mine

import com.blankj.utilcode.util.AppUtils
import com.beldera.app.net.HashMapNonNull
import kotlinx.coroutines.flow.collectLatest

internal class OrderTask(
    private val preOrderNo: String,
    private val signType: String,
    private val taskId: String,
    private val yidunToken: String,
    private val model: MineViewModel
) {

    suspend fun run() {
        val map = HashMapNonNull().apply {
            put("pre_order_no", preOrderNo)
            put("sign_type", signType)
            put("type", "movie")
            put("app_type", 1)
            put("task_id", taskId)
            put("yidun_token", yidunToken)
            put("version", AppUtils.getAppVersionCode())
        }
        // OrderCollector writes each response into model.order, and collectLatest cancels a
        // collector call still running when a newer response arrives.
        mineManager.order(map).collectLatest(OrderCollector(model))
    }
}
