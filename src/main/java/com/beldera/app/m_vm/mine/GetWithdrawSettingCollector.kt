/*
 * Serves as a flow collector that writes each WithdrawSettingInfo response into the model's
 * getWithdrawSettingData value, replacing any earlier one.
 */
package com.beldera.app.m_vm.mine

import com.beldera.app.data.mine.WithdrawSettingInfo
import com.beldera.app.net.BaseResp

internal class GetWithdrawSettingCollector(private val model: MineViewModel) :
    suspend (BaseResp<WithdrawSettingInfo>) -> Unit {

    override suspend fun invoke(data: BaseResp<WithdrawSettingInfo>) {
        model.getWithdrawSettingData.value = data
    }
}
