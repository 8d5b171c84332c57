/*
 * Exposes the account screen's network calls as LiveData. Each public method launches a coroutine
 * in viewModelScope, then either collects a flow from mineManager into one MutableLiveData field
 * or hands this view model to a request helper or task object. Results arrive wrapped in BaseResp.
 * Each field keeps only its latest value, so overlapping calls to the same method overwrite one
 * another in the order their responses arrive. All launched coroutines are cancelled when the view
 * model is cleared.
 */
package com.beldera.app.m_vm.mine

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.AppUtils
import com.beldera.app.ad.AppAdConfig
import com.beldera.app.data.mine.AddOrder
import com.beldera.app.data.mine.ConfigurationInfo
import com.beldera.app.data.mine.Nonce
import com.beldera.app.data.mine.NovelInfo
import com.beldera.app.data.mine.OrderSn
import com.beldera.app.data.mine.TixianInfo
import com.beldera.app.data.mine.VipLevelInfo
import com.beldera.app.data.mine.WithdrawSettingInfo
import com.beldera.app.net.BaseResp
import com.beldera.app.net.HashMapNonNull
import com.beldera.app.utils.YiDunUtils
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class MineViewModel: ViewModel() {
    /**
     * Receives each BaseResp emitted by the profile update flow started in updateUserInfo.
     */
    var updateUserInfoLiveData: MutableLiveData<BaseResp<HashMapNonNull>> =
        MutableLiveData<BaseResp<HashMapNonNull>>()

    var appConfigLiveData =
        MutableLiveData<BaseResp<ConfigurationInfo>>()
    var getNovel = MutableLiveData<BaseResp<NovelInfo>>()
    var createOrder = MutableLiveData<BaseResp<String>>()
    var getWithdrawSettingData = MutableLiveData<BaseResp<WithdrawSettingInfo>>()
    var getUpdateWithdrawSettingData = MutableLiveData<BaseResp<Any>>()
    var getGetWithdrawListData = MutableLiveData<BaseResp<TixianInfo>>()
    var getApplyWithdrawData = MutableLiveData<BaseResp<Any>>()
    var order = MutableLiveData<BaseResp<AddOrder>>()
    var source = MutableLiveData<BaseResp<String>>()
    var nonce = MutableLiveData<BaseResp<Nonce>>()
    var getByOrderSn = MutableLiveData<BaseResp<OrderSn>>()
    var getList = MutableLiveData<BaseResp<VipLevelInfo>>()



    /**
     * Every parameter defaults to null, so a caller can name only what changed, for example
     * updateUserInfo(nickname = "x"). image is not put in the map; it is passed to mineManager as
     * a separate argument.
     */
    fun updateUserInfo(sex: Int? = null,
                       nickname: String? = null,
                       mobile: String? = null,
                       newPwd: String? = null,
                       oldPwd: String? = null,
                       image: String? = null) {

        val hashMapNonNull = HashMapNonNull()

        hashMapNonNull.put("sex", sex)
        hashMapNonNull.put("nickname", nickname)
        hashMapNonNull.put("mobile", mobile)
        // newPwd is sent under the key "pwd" and oldPwd under "pwd2", so the parameter order does
        // not match the key order.
        hashMapNonNull.put("pwd", newPwd)
        hashMapNonNull.put("pwd2", oldPwd)
        // collectLatest assigns each emission straight to value. viewModelScope runs on the main
        // dispatcher, which allows setting value here rather than calling postValue.
        viewModelScope.launch {
            mineManager.updateUserInfo(hashMapNonNull, image).collectLatest {
                updateUserInfoLiveData.value = it
            }
        }
    }

    fun getAppConfig() {
        viewModelScope.launch {
            val hashMapNonNull = HashMapNonNull()
            // The installed app's version code is the only request parameter; the result is stored
            // as ConfigurationInfo.
            hashMapNonNull.put("app_version", AppUtils.getAppVersionCode())
            mineManager.getMovieAd(hashMapNonNull)
                .collectLatest {
                    appConfigLiveData.value = it
                }
        }
    }

    fun getNovel() {
        viewModelScope.launch {
            mineManager.getNovel().collectLatest {
                getNovel.value = it
            }
        }
    }

    fun createOrder(payType: String, levelId: String) {
        viewModelScope.launch {
            // No result is collected here; the helper receives this view model instead of
            // returning a value.
            createOrderRequest(payType, levelId, this@MineViewModel)
        }
    }

    fun getWithdrawSetting() {
        viewModelScope.launch {
            mineManager.getWithdrawSetting()
                .collectLatest {
                    getWithdrawSettingData.value = it
                }
        }
    }

    fun bindAlipay(param: HashMapNonNull) {
        viewModelScope.launch {
            bindAlipayRequest(param, this@MineViewModel)
        }
    }

    fun bindBankCard(param: HashMapNonNull) {
        viewModelScope.launch {
            bindBankCardRequest(param, this@MineViewModel)
        }
    }

    fun getWithdrawList() {
        viewModelScope.launch {
            mineManager.getWithdrawList()
                .collectLatest {
                    getGetWithdrawListData.value = it
                }
        }
    }

    fun applyWithdraw(coin: String?, withdrawType: String?) {
        viewModelScope.launch {
            // Null arguments become empty strings, so the helper always receives non-null values.
            applyWithdrawRequest(coin ?: "", withdrawType ?: "", this@MineViewModel)
        }
    }

    fun order(preOrderNo: String?,
              signType: String = "0",
              taskId: String = ""){
        // The order request is sent once the YiDun token is available
        YiDunUtils.getToken(AppAdConfig.configurationInfo?.businessId?:""){ token ->
            viewModelScope.launch {
                // A null preOrderNo becomes an empty string. signType and taskId keep their
                // defaults "0" and "" unless the caller supplies them.
                OrderTask(preOrderNo ?: "", signType, taskId, token, this@MineViewModel).run()
            }
        }
    }

    fun source(orderSn: String?, sdkType: String?, sdkName: String?, oaid: String?) {
        viewModelScope.launch {
            // Each null argument is replaced by an empty string before the task is built.
            SourceTask(orderSn ?: "", sdkType ?: "", sdkName ?: "", oaid ?: "", this@MineViewModel).run()
        }
    }

    fun nonce(){
        viewModelScope.launch {
            mineManager.nonce()
                .collectLatest {
                    nonce.value = it
                }
        }
    }

    /**
     * orderSn is declared non-null here, unlike in the other order methods, so no empty-string
     * fallback is applied.
     */
    fun getByOrderSn(orderSn: String) {
        viewModelScope.launch {
            GetByOrderSnTask(orderSn, this@MineViewModel).run()
        }
    }


    fun getList() {
        viewModelScope.launch {
            // The method and the field share the name getList; inside the lambda, getList.value
            // refers to the LiveData property.
            mineManager.getList().collectLatest {
                getList.value = it
            }
        }
    }


}
