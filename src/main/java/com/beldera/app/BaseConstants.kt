/*
 * Holds the WeChat application identifier as a compile-time constant for the app.
 */
package com.beldera.app

object BaseConstants {

    const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
}
