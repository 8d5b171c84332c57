// Stand-in for the story reader's page-request handler base of the content SDK (internal).
package com.bytedance.sdk.djx.proguard2.ac

import com.bytedance.sdk.djx.proguard2.z.p

open class g {
    open fun a(args: p) {}
}
