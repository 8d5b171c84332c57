/*
 * Base fragment that inflates its binding by reflection, runs setup hooks once the view exists,
 * starts its data load on first resume, and owns one reusable loading dialog.
 */
package com.beldera.app.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.beldera.app.base.dialog.LoadingDialog
import com.beldera.app.base.inflateBinding

/**
 * Binds the layout of the type argument. Hooks: initView, initListener, initObserve when the view
 * is created; lazyLoadData on the first onResume (the first time the page is shown).
 */
abstract class BaseFragment<VB : ViewBinding> : BasePermissionsFragment() {

    lateinit var dataBinding: VB
    var mContentView: View? = null
    /**
     * Never reset, not even in onDestroyView, so lazyLoadData runs once per fragment instance even
     * if its view is destroyed and rebuilt.
     */
    private var isLoaded = false
    private var loadingDialog: LoadingDialog? = null

    /**
     * Open so a subclass can return its own view; if the override skips this body, dataBinding
     * stays uninitialised and any read of it throws.
     */
    open fun initLayout(inflater: LayoutInflater, container: ViewGroup?): View? {
        dataBinding = inflateBinding(inflater, container)
        mContentView = dataBinding.root
        return mContentView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        initLayout(inflater, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initListener()
        initObserve()
    }

    override fun onResume() {
        super.onResume()
        if (!isLoaded) {
            isLoaded = true
            lazyLoadData()
        }
    }

    open fun initView(view: View) {}
    open fun initListener() {}
    open fun initObserve() {}
    open fun lazyLoadData() {}

    fun showLoadingDialog() {
        // Created on first use with requireContext, which throws when the fragment is not
        // attached, then reused for every later call.
        val dialog = loadingDialog ?: LoadingDialog(requireContext()).also { loadingDialog = it }
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissLoadingDialog() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    /**
     * Dismissed before the view goes so the dialog does not stay on screen over a fragment with no
     * view.
     */
    override fun onDestroyView() {
        dismissLoadingDialog()
        super.onDestroyView()
    }
}
