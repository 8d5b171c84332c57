// Stand-in widget pages of the content SDKs (drama/story SDK and Kuaishou content SDK): plain fragments
// built in code. Views carry tags for lookup: title, prev, next, nextDrama, favor, back, item<i>.
package stubcontent

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.model.DJXDrama

class StubWidget(override val fragment: Fragment) : IDJXWidget

fun button(parent: LinearLayout, tag: String, text: String, click: () -> Unit): Button =
    Button(parent.context).also {
        it.tag = tag
        it.text = text
        it.setOnClickListener { click() }
        parent.addView(it)
    }

fun listView(context: Context, header: String?, items: List<String>, back: (() -> Unit)?, click: (Int) -> Unit): View {
    val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    back?.let { button(column, "back", "返回", it) }
    header?.let { column.addView(TextView(context).apply { text = it; textSize = 20f }) }
    items.forEachIndexed { i, s ->
        column.addView(TextView(context).apply {
            tag = "item$i"
            text = s
            setPadding(0, 24, 0, 24)
            setOnClickListener { click(i) }
        })
    }
    return ScrollView(context).apply { addView(column) }
}

/** A list of rows; tapping row i calls [click]. */
class ListPage(
    private val header: String?, private val back: Boolean, private val items: List<String>,
    private val click: (Context, Int) -> Unit
) : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) =
        listView(inflater.context, header, items, if (back) ({ activity?.finish() }) else null) { click(requireContext(), it) }
}

/**
 * Plays [dramas] from [pos] at [episode] and shows "title 第N集". An episode past [free] that is not
 * unlocked goes through [unlock]; on success count episodes from it are unlocked (Catalog.unlocked,
 * "[scope]dramaId:episode") and it plays.
 */
abstract class PlayerFragment(
    private val dramas: List<DJXDrama>, private var pos: Int, private var episode: Int, private val free: Int,
    private val scope: String
) : Fragment() {
    private var title: TextView? = null
    val drama get() = dramas[pos]

    open fun isLocked(d: DJXDrama, ep: Int) = ep > free && "$scope${d.id}:$ep" !in Catalog.unlocked
    abstract fun unlock(d: DJXDrama, ep: Int, done: (Boolean, Int) -> Unit)
    open fun onPlay(d: DJXDrama, ep: Int) {}
    open fun addButtons(row: LinearLayout) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        val context = inflater.context
        val row = LinearLayout(context)
        button(row, "prev", "上一集") { play(episode - 1) }
        button(row, "next", "下一集") { play(episode + 1) }
        if (dramas.size > 1) button(row, "nextDrama", "下一部") {
            pos = (pos + 1) % dramas.size
            episode = 0
            play(1)
        }
        addButtons(row)
        title = TextView(context).apply { tag = "title"; textSize = 18f }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(title)
            addView(row)
        }
    }

    override fun onViewCreated(view: View, state: Bundle?) = play(episode)

    /**
     * No video plays here: an unlocked episode only sets the title text, whereas the SDK's player
     * plays the episode.
     */
    fun play(ep: Int) {
        val d = drama
        if (ep !in 1..d.total) return
        if (!isLocked(d, ep)) {
            episode = ep
            onPlay(d, ep)
            title?.text = "${d.title} 第${ep}集"
            return
        }
        title?.text = "${d.title} 第${ep}集 未解锁"
        unlock(d, ep) { ok, count ->
            Catalog.onMain {
                if (ok) {
                    for (i in ep until ep + count.coerceAtLeast(1)) Catalog.unlocked += "$scope${d.id}:$i"
                    if (drama === d) play(ep)
                }
            }
        }
    }
}
