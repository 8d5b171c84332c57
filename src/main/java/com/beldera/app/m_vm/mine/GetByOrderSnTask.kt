package com.beldera.app.m_vm.mine

import com.beldera.app.net.HashMapNonNull
import kotlinx.coroutines.flow.collectLatest

internal class GetByOrderSnTask(@JvmField val orderSn: String, private val model: MineViewModel) {

    suspend fun run() {
        val map = HashMapNonNull().apply { put("order_no", orderSn) }
        // Each response from getByOrderSn goes to orderSnResult, which writes it into the model.
        mineManager.getByOrderSn(map).collectLatest { orderSnResult(model, it) }
    }
}
