// Stand-in for the short-drama content SDK's data service (categories, paging, search, history, favourites).
package com.bytedance.sdk.djx

import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers

interface IDJXService {
    fun requestDramaCategoryList(callback: IDJXCallback<List<String>>)
    fun requestDramaByCategory(category: String, page: Int, count: Int, callback: IDJXCallback<List<DJXDrama>>?)
    fun searchDrama(query: String, page: Int, count: Int, callback: IDJXCallback<List<DJXDrama>>)
    /** Watched dramas, most recent first; DJXDrama.index is the last episode watched. */
    fun requestDramaHistory(page: Int, count: Int, callback: IDJXCallback<List<DJXDrama>>)
    fun requestFavoriteDrama(page: Int, count: Int, callback: IDJXCallback<List<DJXDrama>>)

    interface IDJXCallback<T> {
        fun onSuccess(data: T?, others: DJXOthers?)
        fun onError(error: DJXError)
    }
}
