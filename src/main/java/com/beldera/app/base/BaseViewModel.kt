/*
 * Base view model whose LiveData let a screen observe the last error response and a loading on/off
 * flag.
 */
package com.beldera.app.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.beldera.app.net.ErrorResp

open class BaseViewModel : ViewModel() {
    val errorLiveData = MutableLiveData<ErrorResp<*>>()
    val loadingLiveData = MutableLiveData<Boolean>()
}
