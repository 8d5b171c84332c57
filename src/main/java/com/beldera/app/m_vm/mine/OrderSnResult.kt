/*
 * Stores an order-number response on the view model's getByOrderSn field.
 */
package com.beldera.app.m_vm.mine

import com.beldera.app.data.mine.OrderSn
import com.beldera.app.net.BaseResp

internal fun orderSnResult(viewModel: MineViewModel, resp: BaseResp<OrderSn>) { viewModel.getByOrderSn.value = resp }
