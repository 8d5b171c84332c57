/*
 * Builds a two-entry map from pay type and level id, sends it to mineManager.createOrder and
 * stores each emission in createOrder.
 */
package com.beldera.app.m_vm.mine

import com.beldera.app.net.HashMapNonNull
import kotlinx.coroutines.flow.collectLatest

suspend fun createOrderRequest(payType: String, levelId: String, viewModel: MineViewModel) {
    mineManager.createOrder(
        HashMapNonNull().apply {
            put("pay_type", payType)
            put("level_id", levelId)
        }
    ).collectLatest { viewModel.createOrder.value = it }
}
