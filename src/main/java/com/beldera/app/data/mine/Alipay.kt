/*
 * Pairs an Alipay account string with a name; equality and hashCode compare both fields.
 */
package com.beldera.app.data.mine

data class Alipay(
    val account: String,
    val name: String
)
