/*
 * Writes each NovelInfo response it receives into the model's getNovel value, replacing any
 * earlier one.
 */
package com.beldera.app.m_vm.mine

import com.beldera.app.data.mine.NovelInfo
import com.beldera.app.net.BaseResp

internal class GetNovelCollector(private val model: MineViewModel) :
    suspend (BaseResp<NovelInfo>) -> Unit {

    override suspend fun invoke(resp: BaseResp<NovelInfo>) {
        model.getNovel.value = resp
    }
}
