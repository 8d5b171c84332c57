/*
 * Wraps a suspend API call in a one-shot Flow that runs on the IO dispatcher and turns a thrown
 * failure into an ErrorResp instead of passing it on. request emits the result of executeHttp.
 * executeHttp checks connectivity, runs the block, and sends a returned body to handleHttpSuccess
 * or a thrown error to handleHttpError. Code 0 becomes SuccessResp or EmptyResp. Any other code
 * becomes ErrorResp after handleSpecialData reacts to the verification, phone-binding and re-login
 * codes, which can clear the stored "key_token".
 */
package com.beldera.app.net

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.beldera.app.v.login.activity.LoginAccountActivity
import com.google.gson.JsonParseException
import com.jeremyliao.liveeventbus.LiveEventBus
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

/**
 * des:网络请求管理类
 */
open class BaseReqManager {

    /**
     * 协程处理请求
     */
    suspend fun <T> request(
        showErrorToast: Boolean = false,
        block: suspend () -> BaseResp<T>
    ): Flow<BaseResp<T>> {
        // The flow is cold, so the block runs again on each collection. flowOn moves that work,
        // including the side effects below, onto Dispatchers.IO while the collector keeps its own
        // context.
        return flow {
            emit(executeHttp(showErrorToast, block))
        }.flowOn(Dispatchers.IO)
    }

    private suspend fun <T> executeHttp(
        showErrorToast: Boolean = false,
        block: suspend () -> BaseResp<T>
    ): BaseResp<T> {
        // When offline, block is never invoked, so the caller gets ErrorResp(-200) just as for a
        // network exception.
        if (!NetworkUtils.isConnected()) {
            return ErrorResp(-200, "请求失败")
        }
        runCatching {
            block.invoke()
        }.onSuccess {
            // This return leaves executeHttp, so the failure branch and the final EmptyResp are
            // reached only when block threw.
            return handleHttpSuccess(it, showErrorToast)
        }.onFailure {
            // A cancelled collector is not a failed request: the cancellation goes on up.
            if (it is CancellationException) throw it
            // Every other throwable is mapped by handleHttpError to an ErrorResp with code -200.
            it?.let {
                LogUtils.e()
                return handleHttpError(it)
            }
        }
        return EmptyResp()
    }

    /**
     * 处理成功的结果
     */
    private fun <T> handleHttpSuccess(
        response: BaseResp<T>,
        showErrorToast: Boolean = false
    ): BaseResp<T> {
        when (response.code) {
            0 -> {
                // A null body or an empty list counts as empty, so code 0 with data [] yields
                // EmptyResp with the server msg. An empty map or string still yields SuccessResp.
                if (response.data == null || (response.data is List<*> && response.data.isEmpty())) {
                    return EmptyResp(response.msg)
                }
                return SuccessResp(response.data, response.msg)
            }
            else -> {
                // The toast is optional, but handleSpecialData always runs, and the ErrorResp
                // keeps the server's own code and msg.
                if (showErrorToast) ToastUtils.showShort(response.msg)
                handleSpecialData(response)
                return ErrorResp(response.code, response.msg)
            }
        }
    }

    /**
     * 处理成功但异常的类型
     * 310 验证
     * 419 未绑定手机
     * 1005、10015、10021 重新登录
     */
    private fun <T> handleSpecialData(response: BaseResp<T>) {
        // Codes not listed here pass through with no side effect.
        when (response.code) {
            310 -> ToastUtils.showShort("请验证")
            419 -> ToastUtils.showShort("未绑定手机号")
            //这些状态码都是要重新登录的
            1005, 10021,10015 -> {
                // Clearing the token, opening the login screen and closing every other activity
                // forces a fresh login. For example, code 10015 does this and the caller still
                // receives ErrorResp(10015, msg).
                SPUtils.getInstance().put("key_token","")
                ActivityUtils.startActivity(LoginAccountActivity::class.java)
                ActivityUtils.finishOtherActivities(LoginAccountActivity::class.java)
            }
        }
    }

    /**
     * 处理网络错误类型
     */
    private fun <T> handleHttpError(e: Throwable): BaseResp<T> {
        LogUtils.e(e)
        // Every branch uses code -200, so these errors differ from each other only by message.
        return when (e) {
            is UnknownHostException -> {
                // An unresolvable host is the only case that also posts Unit on the "MainActivity"
                // event bus channel.
                LiveEventBus.get<Unit>("MainActivity").post(Unit)
                ErrorResp(-200, "网络连接失败")
            }
            is HttpException -> {
                ErrorResp(-200, "网络连接失败")
            }
            is SocketTimeoutException, is ConnectTimeoutException -> {
                ErrorResp(-200, "网络连接超时")
            }
            is JsonParseException, is JSONException, is ParseException -> {
                ErrorResp(-200, "数据解析失败")
            }
            else -> ErrorResp(-200, e.message ?: "请求失败")
        }
    }
}
