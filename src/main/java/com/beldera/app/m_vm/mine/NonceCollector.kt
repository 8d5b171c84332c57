/*
 * Writes each Nonce response it receives into the model's nonce value, replacing any earlier one.
 */
package com.beldera.app.m_vm.mine

import com.beldera.app.data.mine.Nonce
import com.beldera.app.net.BaseResp

internal class NonceCollector(private val model: MineViewModel) :
    suspend (BaseResp<Nonce>) -> Unit {

    override suspend fun invoke(resp: BaseResp<Nonce>) {
        model.nonce.value = resp
    }
}
