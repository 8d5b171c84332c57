/*
 * Asks mineManager to apply for a withdrawal and writes each response the returned flow emits into
 * getApplyWithdrawData.
 */
package com.beldera.app.m_vm.mine

import com.beldera.app.net.HashMapNonNull
import kotlinx.coroutines.flow.collectLatest

suspend fun applyWithdrawRequest(coin: String, withdrawType: String, viewModel: MineViewModel) {
    mineManager.applyWithdraw(
        HashMapNonNull().apply {
            // State is always sent as "1"; only coin and withdraw type come from the caller.
            put("state", "1")
            put("coin", coin)
            put("withdraw_type", withdrawType)
        }
    ).collectLatest { viewModel.getApplyWithdrawData.value = it }
}
