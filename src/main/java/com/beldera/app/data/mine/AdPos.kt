/*
 * Groups five string ad position ids, one per field; as a data class it compares by value.
 */
package com.beldera.app.data.mine

data class AdPos(
    val csjPosId: String,
    val gromorePosId: String,
    val ksPosId: String,
    val sigmobPosId: String,
    val ylhPosId: String
)
