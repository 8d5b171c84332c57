package com.beldera.app.base.activity

import androidx.appcompat.app.AppCompatActivity
import com.beldera.app.base.dialog.PermissionsDialog
import com.beldera.app.utils.glide.GlideEngine
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.tbruyelle.rxpermissions3.RxPermissions

open class BasePermissionsActivity : AppCompatActivity() {

    interface OnGrantedPermissionListener {
        fun onGrantedPermission()
    }

    interface OnGetLocalPicListener {
        fun getLocalPic(photoPath: ArrayList<String>?)
    }

    /**
     * Asks for all [permissions] at once. The listener runs only when every one is granted; a
     * permission denied with "never ask again" opens PermissionsDialog naming [permissionName].
     */
    fun applyPermission(
        onGrantedPermissionListener: OnGrantedPermissionListener?,
        permissions: Array<String>,
        permissionName: String
    ) {
        RxPermissions(this).requestEachCombined(*permissions).subscribe { permission ->
            if (permission.granted) {
                onGrantedPermissionListener?.onGrantedPermission()
            } else if (!permission.shouldShowRequestPermissionRationale) {
                PermissionsDialog(this).setContent(permissionName).show()
            }
        }
    }

    /**
     * Opens PictureSelector's album (it asks for its own permissions) and hands back the real
     * paths of the chosen files, or null when the user cancels.
     */
    fun chooseLocalPic(
        isOnlyImage: Boolean,
        maxNum: Int,
        isShowCamera: Boolean,
        onGetLocalPicListener: OnGetLocalPicListener
    ) {
        PictureSelector.create(this)
            .openGallery(if (isOnlyImage) SelectMimeType.ofImage() else SelectMimeType.ofAll())
            .setImageEngine(GlideEngine)
            .setMaxSelectNum(maxNum)
            .isDisplayCamera(isShowCamera)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    onGetLocalPicListener.getLocalPic(result?.mapTo(ArrayList()) { it.realPath ?: it.path })
                }

                override fun onCancel() {
                    onGetLocalPicListener.getLocalPic(null)
                }
            })
    }
}
