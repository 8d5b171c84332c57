/*
 * Collects the manager's update-user-info flow and stores each response in updateUserInfoLiveData,
 * cancelling earlier handling when a newer one arrives.
 */
package com.beldera.app.m_vm.mine

import com.beldera.app.net.BaseResp
import com.beldera.app.net.HashMapNonNull
import kotlinx.coroutines.flow.collectLatest

/**
 * 更新用户信息
 */
suspend fun MineViewModel.updateUserInfo(param: HashMapNonNull, image: String) {
    mineManager.updateUserInfo(param,image).collectLatest {
        updateUserInfoLiveData.value=it
    }
}
