/*
 * Writes each string response it receives into the model's source value, replacing any earlier
 * one.
 */
package com.beldera.app.m_vm.mine

import com.beldera.app.net.BaseResp

internal class SourceCollector(private val model: MineViewModel) :
    suspend (BaseResp<String>) -> Unit {

    override suspend fun invoke(resp: BaseResp<String>) {
        model.source.value = resp
    }
}
