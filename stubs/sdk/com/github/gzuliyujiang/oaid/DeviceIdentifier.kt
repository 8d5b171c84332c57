// Stand-in for the OAID DeviceIdentifier library: this device offers no OAID provider, so there
// is nothing to register and the OAID is always "".
package com.github.gzuliyujiang.oaid

import android.app.Application
import android.content.Context

object DeviceIdentifier {
    fun register(application: Application) {}

    fun getOAID(context: Context): String = ""
}
