/*
 * Requests groups of runtime permissions through RxPermissions from a fragment. Each public entry
 * point builds a permission array and a readable label and passes both to a shared private
 * routine. That routine subscribes to one combined result and calls the listener when the group is
 * granted. When the denial is permanent, it shows a dialog naming the group.
 */
package com.beldera.app.base.fragment

import android.Manifest
import android.os.Build
import androidx.fragment.app.Fragment
import com.beldera.app.base.activity.BasePermissionsActivity
import com.beldera.app.base.dialog.PermissionsDialog
import com.tbruyelle.rxpermissions3.RxPermissions

open class BasePermissionsFragment : Fragment() {

    fun applyCameraVideoReadWritePermissions(onGrantedPermissionListener: BasePermissionsActivity.OnGrantedPermissionListener){
        // SDK_INT above 32 means API 33 or later, where the READ_MEDIA_* permissions replace the
        // external storage read and write permissions.
        val permissions = if (Build.VERSION.SDK_INT > 32) {
            arrayOf(
                Manifest.permission.CAMERA, //相机权限
                Manifest.permission.READ_MEDIA_IMAGES, //文件读取权限
                Manifest.permission.READ_MEDIA_AUDIO, //文件读取权限
                Manifest.permission.READ_MEDIA_VIDEO, //文件读取权限
                Manifest.permission.RECORD_AUDIO, //录音权限
            )
        } else {
            arrayOf(
                Manifest.permission.CAMERA, //相机权限
                Manifest.permission.READ_EXTERNAL_STORAGE, //文件读取权限
                Manifest.permission.WRITE_EXTERNAL_STORAGE, //文件写入权限
                Manifest.permission.RECORD_AUDIO, //录音权限
            )
        }
        // The label is used only as the dialog text on a permanent denial.
        applyPermission(onGrantedPermissionListener,permissions,"相机,麦克风,存储")
    }

    fun applyCameraVideoPermissions(onGrantedPermissionListener: BasePermissionsActivity.OnGrantedPermissionListener){
        val permissions = arrayOf(
            Manifest.permission.CAMERA, //相机权限
            Manifest.permission.RECORD_AUDIO, //录音权限
        )
        applyPermission(onGrantedPermissionListener,permissions,"相机,麦克风")

    }

    /**
     * The listener may be null, in which case a grant does nothing. A denial that still allows a
     * rationale is silently ignored.
     */
    private fun applyPermission(onGrantedPermissionListener: BasePermissionsActivity.OnGrantedPermissionListener?,permissions:Array<String>,permissionName:String){
        // Bound to this fragment, so the fragment must be attached, because the callback's
        // requireContext throws otherwise.
        val rxPermissions = RxPermissions(this) // where this is an Activity or Fragment instance
        // requestEachCombined emits a single combined Permission for the whole array rather than
        // one per entry.
        rxPermissions.requestEachCombined(
            *permissions
        ).subscribe { permission ->
            if (permission.granted) {
                onGrantedPermissionListener?.onGrantedPermission()
            } else if (permission.shouldShowRequestPermissionRationale) {
                //Denied permission without ask never again
            } else {
                //Denied permission with ask never again
                PermissionsDialog(requireContext()).setContent(permissionName).show()
            }
        }
    }
}
