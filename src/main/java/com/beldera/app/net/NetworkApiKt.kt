package com.beldera.app.net

/**
 * SYNCHRONIZED ensures only one NetworkApi is built, even under concurrent first access.
 */
val networkApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    NetworkApi()
}
