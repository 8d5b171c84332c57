/*
 * Callbacks a splash ad reports: click, close, load success and load failure.
 */
package com.beldera.app.ad

interface SplashAdListener {
    fun onAdClick()
    fun onAdClose()
    fun onAdLoadSuccess()
    fun onAdLoadFail()
}
