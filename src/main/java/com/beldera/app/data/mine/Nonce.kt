/*
 * Wraps a single pre_order_no string; as a data class it gets value equality and copy().
 */
package com.beldera.app.data.mine

data class Nonce(
    val pre_order_no: String
)
