/*
 * Passes the caller's map unchanged to mineManager.bindAlipay and writes each emitted result into
 * getUpdateWithdrawSettingData.
 */
package com.beldera.app.m_vm.mine

import com.beldera.app.net.HashMapNonNull
import kotlinx.coroutines.flow.collectLatest

suspend fun bindAlipayRequest(param: HashMapNonNull, viewModel: MineViewModel) {
    mineManager.bindAlipay(param).collectLatest { viewModel.getUpdateWithdrawSettingData.value = it }
}
