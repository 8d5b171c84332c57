// Stand-in for the ShareTrace install-attribution SDK: no attribution service is reached, so no
// install trace is ever found and every lookup reports an error.
package cn.net.shoot.sharetracesdk

import android.app.Application

object ShareTrace {
    const val ERROR_NO_TRACE = 404

    private var application: Application? = null

    fun init(application: Application) {
        this.application = application
    }

    /** null (the default) finds no trace; only a test may set the query an install link carried. */
    var testParamsData: String? = null

    fun getInstallTrace(listener: ShareTraceInstallListener) {
        testParamsData?.let { return listener.onInstall(AppData(it)) }
        if (application == null) listener.onError(-1, "ShareTrace is not initialised")
        else listener.onError(ERROR_NO_TRACE, "no install trace")
    }
}

interface ShareTraceInstallListener {
    fun onInstall(data: AppData)
    fun onError(code: Int, msg: String)
}

/** paramsData: the query the install link carried, e.g. "code=AB12". */
data class AppData(val paramsData: String?)
