/*
 * Stores a configuration response on the view model's appConfigLiveData field, replacing its
 * previous value.
 */
package com.beldera.app.m_vm.mine

import com.beldera.app.data.mine.ConfigurationInfo
import com.beldera.app.net.BaseResp

internal fun appConfigResult(viewModel: MineViewModel, resp: BaseResp<ConfigurationInfo>) { viewModel.appConfigLiveData.value = resp }
