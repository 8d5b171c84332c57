/*
 * Hosts a drama draw feed from the DJX SDK inside an empty layout. Once the view exists and the
 * SDK reports a successful start, a widget is loaded through DJXHolder, and its fragment is placed
 * into the fl_container slot. Resume, pause, hidden-change and visibility-hint calls are then
 * passed by hand to that widget fragment.
 */
package com.beldera.app.v.main.fragment.ad

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXWidget
import com.beldera.app.R
import com.beldera.app.csj.DJXHolder
import com.beldera.app.csj.DefaultAdListener

class DramaDrawFragment : Fragment() {

    /**
     * Stays null if the SDK had not started when the view was created, and every forwarding call
     * below then does nothing.
     */
    private var djxWidget: IDJXWidget? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.public_fragment_empty, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nothing retries this check, so if the SDK starts later this screen stays empty until its
        // view is created again.
        if (DJXSdk.isStartSuccess()) {
            init()
        }
    }

    private fun init() {
        djxWidget = DJXHolder.loadDramaDraw(
            activity,
            null,
            null,
            object : DefaultAdListener() {

                // Logs each extra entry on its own line under one header; a null map skips the
                // log, but the toast still shows the text "null".
                override fun onRewardVerify(extraData: MutableMap<String, Any>?) {
                    super.onRewardVerify(extraData)
                    extraData?.let {
                        var str = "广告激励："
                        for ((key, value) in extraData) {
                            str += "\n $key : $value"
                        }
                        LogUtils.e(str)
                    }
                    Toast.makeText(requireActivity(), "$extraData", Toast.LENGTH_LONG).show()
                }
            }
        )
        // Set before the commit so the child fragment starts with the host's current visibility.
        djxWidget?.fragment?.userVisibleHint = userVisibleHint
        djxWidget?.let {
            childFragmentManager.beginTransaction()
                .replace(R.id.fl_container, it.fragment)
                .commitNowAllowingStateLoss()
        }
    }

    override fun onResume() {
        super.onResume()
        djxWidget?.fragment?.onResume()
    }

    override fun onPause() {
        super.onPause()
        djxWidget?.fragment?.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        djxWidget?.fragment?.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        djxWidget?.fragment?.userVisibleHint = isVisibleToUser
    }
}
