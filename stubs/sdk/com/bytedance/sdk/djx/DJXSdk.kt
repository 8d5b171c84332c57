// Stand-in for the short-drama content SDK entry point (DJXSdk): starts against the stand-in catalogue
// (stubcontent.Catalog), serves the drama service and builds plain widget fragments.
package com.bytedance.sdk.djx

import android.content.Context
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams
import com.bytedance.sdk.djx.utils.HostContext
import stubcontent.Catalog
import stubcontent.ListPage
import stubcontent.PlayerFragment
import stubcontent.StubWidget
import stubcontent.button

/**
 * Answers every drama, category, search, history and favourite request from the local
 * stubcontent.Catalog and reaches no content service, unlike the real SDK, which loads its dramas
 * over the network. start only checks that init stored a context and that Catalog.dramas can be
 * read. Until start succeeds, each factory method returns null, and each DJXService request with a
 * callback reports error -2. DJXPlayer records each played episode in the Catalog history. In
 * MODE_COMMON it unlocks lockSet episodes without showing any ad.
 */
object DJXSdk {
    private var started = false

    fun init(context: Context) {
        HostContext.ctx = context.applicationContext
    }

    /** Reports (success, message); fails before [init] or without a readable catalogue. */
    fun start(listener: (Boolean, String?) -> Unit) {
        val error = if (HostContext.ctx == null) "init not called"
        else runCatching { Catalog.dramas; null }.getOrElse { "catalogue: ${it.message}" }
        started = error == null
        listener(started, error)
    }

    fun isStartSuccess() = started

    fun service(): IDJXService = DJXService

    fun factory() = Factory

    object Factory {
        fun createDramaHome(params: DJXWidgetDramaHomeParams): IDJXWidget? = widget {
            ListPage(if (params.pageTitle) "短剧" else null, params.backBtn,
                Catalog.dramas.map { "${it.title} · ${it.type} · 共${it.total}集" }) { context, i ->
                val drama = Catalog.dramas[i]
                params.delegate?.onEnter(context, drama, Catalog.history.find { it.id == drama.id }?.index ?: 1)
            }
        }

        fun createDramaDetail(params: DJXWidgetDramaDetailParams): IDJXWidget? = widget {
            DJXPlayer(listOf(params.drama), params.index.coerceIn(1, params.drama.total), params.detailConfig, null)
        }

        fun createDraw(params: DJXWidgetDrawParams): IDJXWidget? = widget {
            DJXPlayer(Catalog.dramas, 1, params.detailConfig, params.adListener)
        }

        private fun widget(fragment: () -> Fragment): IDJXWidget? = if (started) StubWidget(fragment()) else null
    }
}

/** Detail (one drama, with a favourite toggle) and draw feed (all dramas) player; playing records history. */
class DJXPlayer(
    dramas: List<DJXDrama>, episode: Int, private val config: DJXDramaDetailConfig, private val adListener: IDJXAdListener?
) : PlayerFragment(dramas, 0, episode, config.freeSet, "") {
    private val single = dramas.size == 1

    override fun unlock(d: DJXDrama, ep: Int, done: (Boolean, Int) -> Unit) {
        if (config.mode == DJXDramaUnlockAdMode.MODE_COMMON) {
            // The SDK's own reward ad plays at once.
            adListener?.onRewardVerify(mutableMapOf<String, Any>("drama_id" to d.id, "episode" to ep))
            done(true, config.lockSet)
        } else config.listener?.onUnlock(d, ep) { ok, count -> done(ok, count) } ?: done(false, 0)
    }

    override fun onPlay(d: DJXDrama, ep: Int) = Catalog.watch(d, ep)

    override fun addButtons(row: LinearLayout) {
        if (!single) return
        val label = { if (Catalog.isFavorite(drama)) "已收藏" else "收藏" }
        val favor = button(row, "favor", label()) {}
        favor.setOnClickListener {
            Catalog.favor(drama, !Catalog.isFavorite(drama))
            favor.text = label()
        }
    }
}

internal object DJXService : IDJXService {
    override fun requestDramaCategoryList(callback: IDJXService.IDJXCallback<List<String>>) =
        if (!DJXSdk.isStartSuccess()) callback.onError(DJXError(-2, "not started"))
        else callback.onSuccess(Catalog.dramas.mapNotNull { it.type }.distinct(), null)

    override fun requestDramaByCategory(category: String, page: Int, count: Int, callback: IDJXService.IDJXCallback<List<DJXDrama>>?) =
        send({ Catalog.dramas.filter { it.type == category } }, page, count, callback)

    override fun searchDrama(query: String, page: Int, count: Int, callback: IDJXService.IDJXCallback<List<DJXDrama>>) =
        send({
            val q = query.trim()
            if (q.isEmpty()) emptyList()
            else Catalog.dramas.filter { it.title.orEmpty().contains(q, true) || it.desc.orEmpty().contains(q, true) }
        }, page, count, callback)

    override fun requestDramaHistory(page: Int, count: Int, callback: IDJXService.IDJXCallback<List<DJXDrama>>) =
        send({ Catalog.history }, page, count, callback)

    override fun requestFavoriteDrama(page: Int, count: Int, callback: IDJXService.IDJXCallback<List<DJXDrama>>) =
        send({ Catalog.favorites }, page, count, callback)

    /** page is 1-based; a page past the end is an empty list. */
    private fun send(list: () -> List<DJXDrama>, page: Int, count: Int, callback: IDJXService.IDJXCallback<List<DJXDrama>>?) {
        when {
            !DJXSdk.isStartSuccess() -> callback?.onError(DJXError(-2, "not started"))
            page < 1 || count < 1 -> callback?.onError(DJXError(-1, "bad page $page/$count"))
            else -> callback?.onSuccess(list().drop((page - 1) * count).take(count), null)
        }
    }
}
