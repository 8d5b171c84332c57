/*
 * Drives the base screen classes under Robolectric. A BasePermissionsActivity host takes one
 * permission request whose grant is already seeded. A fragment then makes a request that the test
 * answers with denials. A BaseVMFragment is fed error and loading values through its view model's
 * LiveData. Each check reads its result from a listener counter, the latest toast or the latest
 * dialog.
 */
package com.beldera.app.common

import android.Manifest
import android.content.pm.PackageManager
import androidx.fragment.app.viewModels
import com.beldera.app.base.BaseViewModel
import com.beldera.app.base.activity.BasePermissionsActivity
import com.beldera.app.base.dialog.LoadingDialog
import com.beldera.app.base.fragment.BasePermissionsFragment
import com.beldera.app.base.fragment.BaseVMFragment
import com.beldera.app.databinding.DialogNoticeBinding
import com.beldera.app.mine.UiTest
import com.beldera.app.net.ErrorResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Concrete BaseVMFragment using the notice dialog's binding and a plain BaseViewModel from
 * viewModels(), so the base class's observers can be driven directly.
 */
class VmFragment : BaseVMFragment<DialogNoticeBinding, BaseViewModel>() {
    override val viewModel: BaseViewModel by viewModels()
}

class BaseScreensTest : UiTest() {
    /**
     * A getter, so each read builds and starts a new host activity.
     */
    private val host get() = Robolectric.buildActivity(BasePermissionsActivity::class.java).setup().get()

    @Test fun permissionsGrantedOrDeniedForGood() {
        var granted = 0
        val listener = object : BasePermissionsActivity.OnGrantedPermissionListener { override fun onGrantedPermission() { granted++ } }
        val a = host
        shadowOf(a.application).grantPermissions(Manifest.permission.CAMERA)
        a.applyPermission(listener, arrayOf(Manifest.permission.CAMERA), "相机")
        val f = BasePermissionsFragment()
        a.supportFragmentManager.beginTransaction().add(f, "p").commitNow()
        f.applyCameraVideoPermissions(listener)
        val req = shadowOf(a).lastRequestedPermission
        // Answers the fragment's request with one denial for each permission asked. The listener
        // therefore stays at the single call from the pre-granted camera request, and a dialog is
        // expected asking for camera and microphone in settings.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle(300)
        assertEquals(1, granted)
        assertEquals(listOf("权限申请", "请在设置中开启相机,麦克风权限"), dialogTexts().take(2))
    }

    @Test fun vmFragmentFollowsViewModel() {
        val f = VmFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        f.viewModel.errorLiveData.value = ErrorResp<Any>(1, "网络出错")
        assertEquals("网络出错", lastToast())
        f.viewModel.loadingLiveData.value = true
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading is LoadingDialog && loading.isShowing)
        f.viewModel.loadingLiveData.value = false
        assertTrue(!loading.isShowing)
    }
}
