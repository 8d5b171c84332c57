/*
 * Writes each AddOrder response it receives into the model's order value, replacing any earlier
 * one.
 */
package com.beldera.app.m_vm.mine

import com.beldera.app.data.mine.AddOrder
import com.beldera.app.net.BaseResp

internal class OrderCollector(private val model: MineViewModel) :
    suspend (BaseResp<AddOrder>) -> Unit {

    override suspend fun invoke(resp: BaseResp<AddOrder>) {
        model.order.value = resp
    }
}
