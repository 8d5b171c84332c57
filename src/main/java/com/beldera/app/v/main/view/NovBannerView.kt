package com.beldera.app.v.main.view

import android.app.Activity
import android.widget.FrameLayout

/** The story reader's bottom banner: the container the banner ad is loaded into. */
class NovBannerView(activity: Activity) : FrameLayout(activity)
