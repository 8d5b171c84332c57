// Stand-in for the novel/story SDK's story home widget: lists the catalogue's stories and reads them
// page by page. A chapter's pages come from the reader's interceptor chain (the host-side locker step
// proguard2.o.c, then the page layout), so the first page of a locked chapter carries a locker; reading on
// from it runs the unlock through the reader config's unlock listener. Views carry tags: item<i>, back,
// header, body, prev, next, unlock, middle.
package stubcontent

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bytedance.sdk.djx.proguard2.aa.b
import com.bytedance.sdk.djx.proguard2.aa.c
import com.bytedance.sdk.djx.proguard2.aa.d
import com.bytedance.sdk.djx.proguard2.p.f
import com.bytedance.sdk.djx.proguard2.z.v
import com.bytedance.sdk.djx.utils.HostContext
import com.bytedance.sdk.nov.api.NovRewardAdResult
import com.bytedance.sdk.nov.api.iface.INovUnlockListener
import com.bytedance.sdk.nov.api.model.NovPage
import com.bytedance.sdk.nov.api.model.NovStory
import com.bytedance.sdk.nov.api.params.NovReaderConfig
import com.bytedance.sdk.nov.core.reader.depend.NovPageDrawHelper
import com.bytedance.sdk.djx.proguard2.t.b as ReaderClient

class NovHomeFragment(private val config: NovReaderConfig) : Fragment() {
    private lateinit var root: FrameLayout
    private var story: Catalog.Story? = null
    private var chapter = 0
    private var page = 0
    private var turns = 0
    private var pages: List<v> = emptyList()
    private val banner by lazy { config.banner?.createBannerView() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
        FrameLayout(inflater.context).also { root = it; showList() }

    private fun showList() {
        story = null
        root.removeAllViews()
        root.addView(listView(root.context, null, Catalog.stories.map { "${it.title} · ${it.author}" }, null) {
            open(Catalog.stories[it], 0)
        })
    }

    private fun open(s: Catalog.Story, index: Int) {
        story = s
        chapter = index
        page = 0
        val chapters = s.chapters.mapIndexed { i, ch ->
            f("${s.id}-$i", ch.title, ch.text, i >= s.free && "${s.id}-$i" !in Catalog.unlocked)
        }
        val context = HostContext.getContext()
        val metrics = context.resources.displayMetrics
        val client = ReaderClient(s.title, chapters, Rect(0, 0, metrics.widthPixels, metrics.heightPixels),
            NovPageDrawHelper(com.dragon.reader.lib.util.f.a(context, 40f)))
        client.onRedraw = { render() }
        val steps = listOf(com.bytedance.sdk.djx.proguard2.o.c(null), Layout)
        pages = Chain(steps, 0, d(client, chapters[index])).run { proceed(source()) }.pageList
        render()
    }

    private fun render() {
        val p = pages[page]
        val column = column()
        root.addView(column)
        column.addView(TextView(root.context).apply { tag = "header"; text = p.title })
        column.addView(TextView(root.context).apply {
            tag = "body"
            text = if (p.g().isEmpty()) p.text else "${p.text}\n本章需解锁"
        })
        val row = LinearLayout(root.context)
        column.addView(row)
        button(row, "prev", "上一页") { move(-1) }
        button(row, "next", "下一页") { turn() }
        if (p.g().isNotEmpty()) button(row, "unlock", "解锁") { unlock() }
        banner?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            root.addView(it)
        }
    }

    private fun column() = LinearLayout(root.context).also {
        it.orientation = LinearLayout.VERTICAL
        root.removeAllViews()
        button(it, "back", "返回") { showList() }
    }

    private fun turn() {
        if (pages[page].g().isNotEmpty()) return unlock()
        val middle = config.middlePage
        val interval = middle?.getPageInterval() ?: 0
        if (interval > 0 && ++turns % interval == 0) {
            val column = column()
            root.addView(column)
            middle?.getView()?.getView()?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                it.tag = "middle"
                column.addView(it)
            }
            button(column, "next", "下一页") { move(1) }
        } else move(1)
    }

    private fun move(step: Int) {
        val s = story ?: return
        when {
            page + step in pages.indices -> { page += step; render() }
            step > 0 && chapter + 1 < s.chapters.size -> open(s, chapter + 1)
            step < 0 && chapter > 0 -> { open(s, chapter - 1); page = pages.lastIndex; render() }
            else -> render()
        }
    }

    private fun unlock() {
        val s = story ?: return
        val at = chapter
        val chapterId = pages[page].d()
        val novStory = NovStory(s.id, s.title, s.author)
        val novPage = NovPage(chapterId, page)
        val listener = config.unlock
        val end = { ok: Boolean ->
            Catalog.onMain {
                if (ok) Catalog.unlocked += chapterId
                listener?.onUnlockEnd(ok, if (ok) null else INovUnlockListener.UnlockErrorStatus.REWARD_NOT_VERIFIED, novStory, novPage)
                if (ok && story === s && chapter == at && isAdded) open(s, at)
            }
        }
        listener?.onUnlockStart(novStory, novPage)
        // Outside MODE_CUSTOM, or with no unlock listener, no ad is shown and the chapter unlocks
        // at once as if the reward were verified; in its own ad mode the SDK plays a reward ad
        // before unlocking.
        if (listener == null || config.adMode != NovReaderConfig.NovRewardAdMode.MODE_CUSTOM) return end(true)
        listener.onShowCustomAd(object : INovUnlockListener.CustomAdCallback {
            private var done = false
            override fun onRewardVerify(result: NovRewardAdResult) {
                if (!done) end(result.isVerify)
                done = true
            }

            override fun onShow(message: String) {}
        })
    }

    private class Chain(private val steps: List<b>, private val at: Int, private val src: d) : b.a {
        override fun source() = src
        override fun proceed(src: d): c = steps[at].a(Chain(steps, at + 1, src))
    }

    /** Last step: splits the chapter text into pages; a locked chapter keeps only its first page. */
    private object Layout : b {
        override fun a(chain: b.a): c {
            val chapter = chain.source().chapterInfoProvider
            // Pages are fixed runs of PAGE_CHARS characters and are not fitted to the screen rect
            // or draw helper given to the reader client, whereas the SDK's reader lays pages out
            // to fit the screen.
            val texts = chapter.text.chunked(PAGE_CHARS).let { if (chapter.locked) it.take(1) else it }
            return c(texts.mapIndexed { i, t -> v(t, i) })
        }
    }

    companion object {
        private const val PAGE_CHARS = 24
    }
}
