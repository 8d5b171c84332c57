/*
 * Declares seven distinct Int constants, 0 through 6, and an IntDef annotation that lets lint flag
 * any annotated Int holding some other value.
 */
package com.beldera.app.enums

import androidx.annotation.IntDef

@IntDef(
    MainBottomType.PLAYLET_GROMORE,
    MainBottomType.VIDEO_GROMORE,
    MainBottomType.PLAYLET_KS,
    MainBottomType.VIDEO_KS,
    MainBottomType.CONSULT,
    MainBottomType.MONEY,
    MainBottomType.MY
)
/**
 * Source retention keeps the annotation out of compiled classes, so the check runs only at build
 * time.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class MainBottomType {
    companion object {
        //短剧_精选
        const val PLAYLET_GROMORE = 0

        //视频_精选
        const val VIDEO_GROMORE = 1

        //短剧_快手
        const val PLAYLET_KS = 2

        //视频_快手
        const val VIDEO_KS = 3

        //热点资讯
        const val CONSULT = 4

        //看视频赚钱
        const val MONEY = 5

        //我的
        const val MY = 6
    }
}
