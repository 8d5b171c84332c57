package com.beldera.app.v.mine.adapter

/**
 * One row of MineInfoAdapter. Info rows are built as MineInfo(value, label), settings rows as
 * MineInfo(label, value, icon); the adapter places text and value accordingly.
 */
data class MineInfo(val text: String, val value: String = "", val iconResId: Int = 0)
