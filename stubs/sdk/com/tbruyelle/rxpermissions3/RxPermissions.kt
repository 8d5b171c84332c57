// Stand-in for RxPermissions (com.tbruyelle.rxpermissions3): runtime permission requests as RxJava3
// streams, over ContextCompat.checkSelfPermission and a headless fragment's requestPermissions.
package com.tbruyelle.rxpermissions3

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter

class RxPermissions private constructor(
    private val activity: () -> FragmentActivity,
    private val fragmentManager: () -> FragmentManager
) {
    constructor(fragment: Fragment) : this({ fragment.requireActivity() }, { fragment.childFragmentManager })
    constructor(activity: FragmentActivity) : this({ activity }, { activity.supportFragmentManager })

    /**
     * One combined result: granted only if every permission is granted; rationale set if any
     * denied permission may still be asked for again.
     */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> = Observable.defer {
        val name = permissions.joinToString(", ")
        val context = activity()
        if (permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
            Observable.just(Permission(name, true, false))
        } else {
            request(arrayOf(*permissions)).map { results ->
                Permission(name, results.all { it.granted }, results.any { !it.granted && it.shouldShowRequestPermissionRationale })
            }
        }
    }

    private fun request(permissions: Array<String>): Observable<List<Permission>> = Observable.create { emitter ->
        val fm = fragmentManager()
        val fragment = fm.findFragmentByTag(TAG) as? RxPermissionsFragment
            ?: RxPermissionsFragment().also { fm.beginTransaction().add(it, TAG).commitNow() }
        fragment.request(permissions, emitter)
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}

class Permission(
    val name: String,
    val granted: Boolean,
    val shouldShowRequestPermissionRationale: Boolean
) {
    override fun toString() = "Permission{name='$name', granted=$granted, shouldShowRequestPermissionRationale=$shouldShowRequestPermissionRationale}"
}

/** Headless fragment that asks the platform and hands each answer to its waiting emitter. */
class RxPermissionsFragment : Fragment() {
    private val pending = HashMap<Int, Pair<Array<String>, ObservableEmitter<List<Permission>>>>()
    private var nextCode = 42

    internal fun request(permissions: Array<String>, emitter: ObservableEmitter<List<Permission>>) {
        val code = nextCode++ and 0xff
        pending[code] = permissions to emitter
        @Suppress("DEPRECATION")
        requestPermissions(permissions, code)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val (requested, emitter) = pending.remove(requestCode) ?: return
        // A permission missing from the answer (the request was interrupted) counts as denied.
        emitter.onNext(requested.map { p ->
            val i = permissions.indexOf(p)
            val granted = i >= 0 && grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED
            Permission(p, granted, !granted && shouldShowRequestPermissionRationale(p))
        })
        emitter.onComplete()
    }
}
