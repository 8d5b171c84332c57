/*
 * Wraps each MineService call in the request helper inherited from BaseReqManager, so callers get
 * whatever request returns rather than a raw BaseResp. The manager keeps no state, and one shared
 * instance is built on first use. Methods differ in whether they pass true to request, and only
 * updateUserInfo reshapes its input into multipart parts.
 */
package com.beldera.app.m_vm.mine

import com.beldera.app.m_vm.mineService
import com.beldera.app.net.BaseReqManager
import com.beldera.app.net.HashMapNonNull
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * SYNCHRONIZED builds the instance under a lock, so concurrent first reads still share one
 * MineManager.
 */
val mineManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { MineManager() }

/**
 * 我的相关请求。参数表由 MineViewModel 旁的 Task / Request 组装；用户操作类请求出错时弹出服务端信息。
 */
class MineManager : BaseReqManager() {
    /** 参数表的每一项为一个表单部分，图片（本地路径）为文件部分 image */
    suspend fun updateUserInfo(param: HashMapNonNull, image: String?) = request(true) {
        // Each value goes through toString, so a number such as 3 is sent as the text "3".
        mineService.updateUserInfo(param.map { MultipartBody.Part.createFormData(it.key, it.value.toString()) } +
                listOfNotNull(image?.let { File(it) }?.let {
                    MultipartBody.Part.createFormData("image", it.name, it.asRequestBody("image/*".toMediaType()))
                }))
    }

    suspend fun getMovieAd(param: HashMapNonNull) = request { mineService.getMovieAd(param) }
    suspend fun getNovel() = request { mineService.getNovel() }
    suspend fun createOrder(param: HashMapNonNull) = request(true) { mineService.createOrder(param) }
    suspend fun getWithdrawSetting() = request(true) { mineService.getWithdrawSetting() }
    suspend fun bindAlipay(param: HashMapNonNull) = request(true) { mineService.bindAlipay(param) }
    suspend fun bindBankCard(param: HashMapNonNull) = request(true) { mineService.bindBankCard(param) }
    suspend fun getWithdrawList() = request { mineService.getWithdrawList() }
    suspend fun applyWithdraw(param: HashMapNonNull) = request(true) { mineService.applyWithdraw(param) }
    suspend fun order(param: HashMapNonNull) = request { mineService.order(param) }
    suspend fun source(param: HashMapNonNull) = request { mineService.source(param) }
    suspend fun nonce() = request { mineService.nonce() }
    suspend fun getByOrderSn(param: HashMapNonNull) = request { mineService.getByOrderSn(param) }
    suspend fun getList() = request { mineService.getList() }
}
