/*
 * Passes the caller's map to mineManager.bindBankCard and writes each result into
 * getUpdateWithdrawSettingData, the same field the Alipay binding updates.
 */
package com.beldera.app.m_vm.mine

import com.beldera.app.net.HashMapNonNull
import kotlinx.coroutines.flow.collectLatest

suspend fun bindBankCardRequest(param: HashMapNonNull, viewModel: MineViewModel) {
    mineManager.bindBankCard(param).collectLatest { viewModel.getUpdateWithdrawSettingData.value = it }
}
