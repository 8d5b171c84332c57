/*
 * Base fragment that pairs a data binding with a view model. initObserve turns view model error
 * events into toasts and loading flags into showing or dismissing a loading dialog. initLayout
 * inflates the binding reflectively from the first type argument and returns its root as the
 * content view.
 */
package com.beldera.app.base.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import com.blankj.utilcode.util.ToastUtils
import com.beldera.app.base.BaseViewModel
import com.beldera.app.net.ErrorResp
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class BaseVMFragment<DB : ViewDataBinding, VM : BaseViewModel> : BaseFragment<DB>() {

    abstract val viewModel: VM

    override fun initObserve() {
        // Observers use the fragment itself as lifecycle owner.
        viewModel.errorLiveData.observe(this) { resp: ErrorResp<*> ->
            ToastUtils.showShort(resp.errorMsg)
        }

        viewModel.loadingLiveData.observe(this) { loading: Boolean ->
            if (loading) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        }
    }

    override fun initLayout(inflater: LayoutInflater, container: ViewGroup?): View? {

        // Inflation runs only when the concrete class directly extends this one with concrete type
        // arguments. Otherwise dataBinding must already be assigned before its root is read.
        val genericSuperclass = this.javaClass.genericSuperclass
        if (genericSuperclass is ParameterizedType) {
            val modelClass: Type = genericSuperclass.actualTypeArguments[0]

            // inflate the binding class given as the first type argument
            val method: Method = (modelClass as Class<*>).getMethod(
                "inflate", LayoutInflater::class.java
            )

            // The static inflate(LayoutInflater) is invoked with a null receiver. It uses the
            // fragment's layoutInflater, not the inflater parameter, and ignores container.
            dataBinding = method.invoke(null, layoutInflater) as DB
            // Lets binding expressions observe LiveData on this fragment's lifecycle.
            dataBinding.lifecycleOwner = this
        }
        mContentView = dataBinding.root
        return mContentView
    }
}
