// Stand-in for the novel/story SDK's models: story and page.
package com.bytedance.sdk.nov.api.model

data class NovStory(val id: Long, val title: String, val author: String)

data class NovPage(val chapterId: String, val index: Int)
