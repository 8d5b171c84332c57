/*
 * Writes each VipLevelInfo response it receives into the model's getList value, replacing any
 * earlier one.
 */
package com.beldera.app.m_vm.mine

import com.beldera.app.data.mine.VipLevelInfo
import com.beldera.app.net.BaseResp

internal class GetListCollector(private val model: MineViewModel) :
    suspend (BaseResp<VipLevelInfo>) -> Unit {

    override suspend fun invoke(resp: BaseResp<VipLevelInfo>) {
        model.getList.value = resp
    }
}
