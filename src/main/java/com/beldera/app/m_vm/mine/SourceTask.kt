/*
 * Sends the order number, SDK type and name, oaid and a fixed video type through
 * mineManager.source, and stores every response in the model.
 */
package com.beldera.app.m_vm.mine

import com.beldera.app.net.HashMapNonNull
import kotlinx.coroutines.flow.collectLatest

internal class SourceTask(
    private val orderSn: String,
    private val sdkType: String,
    private val sdkName: String,
    private val oaid: String,
    private val model: MineViewModel
) {

    suspend fun run() {
        val map = HashMapNonNull().apply {
            put("order_no", orderSn)
            put("sdk_type", sdkType)
            put("sdk_name", sdkName)
            put("oaid", oaid)
            put("video_type", 1)
        }
        // SourceCollector writes each response into model.source.
        mineManager.source(map).collectLatest(SourceCollector(model))
    }

}
