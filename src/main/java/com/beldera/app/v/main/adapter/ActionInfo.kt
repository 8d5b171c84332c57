/*
 * Holds one row's drawable resource id and label for MineActionAdapter.
 */
package com.beldera.app.v.main.adapter

data class ActionInfo(
    val icon: Int,
    val text: String,
)
