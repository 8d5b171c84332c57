package com.beldera.app.net

/**
 * 请求参数表：put 一个 null 值时不放入，Retrofit 的 @FieldMap 不接受 null 值。
 */
class HashMapNonNull : HashMap<String, Any?>() {
    override fun put(key: String, value: Any?): Any? = if (value == null) null else super.put(key, value)
}
