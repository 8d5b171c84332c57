/*
 * Bundles nine Int fields, one per named screen or action, immutably; Serializable, so the whole
 * set can be passed as one object.
 */
package com.beldera.app.data.mine

import java.io.Serializable

data class InterstitialAdShow(
    val mine: Int,
    val open: Int,
    val pass: Int,
    val sign_in: Int,
    val stay: Int,
    val task: Int,
    val team: Int,
    val ad :Int,
    val withdraw: Int
) : Serializable
