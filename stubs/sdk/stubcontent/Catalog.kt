// Stand-in for the content servers behind the content SDKs (drama/story SDK and Kuaishou content SDK):
// serves the catalogue in content_catalog.json (class path) and keeps play history, favourites and
// unlocked episodes/chapters in memory for the process.
package stubcontent

import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.djx.model.DJXDrama
import com.google.gson.Gson

object Catalog {
    class Story(val id: Long, val title: String, val author: String, val free: Int, val chapters: List<Chapter>)
    class Chapter(val title: String, val text: String)
    private class Data(val dramas: List<DJXDrama>, val stories: List<Story>)

    private val data by lazy {
        Catalog::class.java.classLoader!!.getResourceAsStream("content_catalog.json")!!.reader()
            .use { Gson().fromJson(it, Data::class.java) }
    }
    val dramas: List<DJXDrama> get() = data.dramas
    val stories: List<Story> get() = data.stories

    /** Most recent first; index is the last episode watched. */
    val history = mutableListOf<DJXDrama>()
    val favorites = mutableListOf<DJXDrama>()
    /** Unlocked "dramaId:episode" (Kuaishou: "ks:dramaId:episode") and story chapters "storyId-chapter". */
    val unlocked = mutableSetOf<String>()

    fun watch(drama: DJXDrama, episode: Int) {
        history.removeAll { it.id == drama.id }
        history.add(0, drama.copy(index = episode))
    }

    fun isFavorite(drama: DJXDrama) = favorites.any { it.id == drama.id }

    fun favor(drama: DJXDrama, on: Boolean) {
        favorites.removeAll { it.id == drama.id }
        if (on) favorites.add(0, drama)
    }

    private val main by lazy { Handler(Looper.getMainLooper()) }
    fun onMain(run: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) run() else main.post(run)
    }
}
