/*
 * Writes each TixianInfo response it receives into the model's getGetWithdrawListData value,
 * replacing any earlier one.
 */
package com.beldera.app.m_vm.mine

import com.beldera.app.data.mine.TixianInfo
import com.beldera.app.net.BaseResp

internal class GetWithdrawListCollector(private val model: MineViewModel) :
    suspend (BaseResp<TixianInfo>) -> Unit {

    override suspend fun invoke(data: BaseResp<TixianInfo>) {
        model.getGetWithdrawListData.value = data
    }
}
