/*
 * Holds replaceable success, empty and error callbacks, each a no-op until set through its builder
 * function.
 */
package com.beldera.app.net

class ResultBuilder<T> {
    /**
     * T & Any makes success receive a non-null value even when T is nullable.
     */
    var onSuccess: (T & Any) -> Unit = {}
    var onEmpty: () -> Unit = {}
    var onError: (code: Int, error: String) -> Unit = { _, _ -> }
    fun success(block: (T & Any) -> Unit) {
        onSuccess = block
    }

    fun error(block: (code: Int, error: String) -> Unit) {
        this.onError = block
    }

    fun empty(block: () -> Unit) {
        onEmpty = block
    }
}
