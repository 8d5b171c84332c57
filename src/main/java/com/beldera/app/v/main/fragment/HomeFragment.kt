/*
 * Builds the home screen: it makes sure the drama SDK has been started, sets up a search box that
 * opens VideoSearchActivity with the typed text, and shows two child fragments in a ViewPager. A
 * horizontal category strip controls which page is shown. Tapping a category updates the selection
 * flags, redraws the strip and moves the pager to the same index, so the category list must keep
 * the same order as the fragments added to the pager.
 */
package com.beldera.app.v.main.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.bytedance.sdk.djx.DJXSdk
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.beldera.app.R
import com.beldera.app.base.fragment.BaseFragment
import com.beldera.app.csj.DJXHolder
import com.beldera.app.databinding.FragmentHomeBinding
import com.beldera.app.utils.ClickDelayUtils.doClickDelay
import com.beldera.app.v.main.adapter.HomeViewPagerAdapter
import com.beldera.app.v.main.fragment.ad.DramaHomeFragment
import com.beldera.app.v.main.fragment.ad.DramaListFragment
import com.beldera.app.v.mine.activity.VideoSearchActivity
import com.gyf.barlibrary.ImmersionBar

class HomeFragment : BaseFragment<FragmentHomeBinding>() {
    private val fragments: ArrayList<Fragment> = ArrayList()
    private lateinit var adapter: HomeViewPagerAdapter

    override fun initView(view: View) {
        // The holder is only initialised when the SDK reports that it has not started, and the
        // trailing lambda is empty, so nothing here waits for startup to finish.
        if (!DJXSdk.isStartSuccess())
            DJXHolder.init(requireActivity().application) {}
        ImmersionBar.setTitleBarMarginTop(requireActivity(), dataBinding.toolbar)
        dataBinding.tvSearch.doClickDelay {
            // Blank input does nothing; the field is cleared, unfocused and the keyboard hidden
            // only after the activity is started with the text under "content".
            if (dataBinding.etContent.text.isNullOrEmpty()) return@doClickDelay
            startActivity(
                Intent(context, VideoSearchActivity::class.java)
                    .putExtra("content", dataBinding.etContent.text.toString())
            )
            dataBinding.etContent.setText("")
            dataBinding.etContent.clearFocus()
            KeyboardUtils.hideSoftInput(dataBinding.etContent)
        }

        fragments.add(DramaHomeFragment())
        fragments.add(DramaListFragment())

        adapter = HomeViewPagerAdapter(this, fragments)
        dataBinding.viewPage.adapter = adapter
        // With swiping turned off, only category taps change the page, which keeps the strip and
        // the pager in step; a limit of 2 keeps both pages alive.
        dataBinding.viewPage.isUserInputEnabled = false
        dataBinding.viewPage.offscreenPageLimit = 2

        dataBinding.recyclerCategory.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false) //水平的布局
        dataBinding.recyclerCategory.adapter = HomeCategoryAdapter().apply {
            // Position 0 ("推荐") starts out selected and matches the first page, DramaHomeFragment;
            // position 1 matches DramaListFragment.
            submitList(arrayListOf(
                ItemCategory("推荐", true),
                ItemCategory("找剧", false)))
            setOnItemClickListener { _, _, position ->
                val item = getItem(position) ?: return@setOnItemClickListener
                // Tapping the category that is already selected returns early. Otherwise, tapping
                // position 1 marks "找剧" as selected and clears "推荐", then jumps to page 1 without
                // animation. Selection is matched by name, so duplicate names would both be marked
                // as selected.
                if (item.isSelected) return@setOnItemClickListener
                items.forEach {
                    it.isSelected = it.name == item.name
                }
                notifyDataSetChanged()
                dataBinding.viewPage.setCurrentItem(position, false)
            }
        }
    }


    class HomeCategoryAdapter : BaseQuickAdapter<ItemCategory, QuickViewHolder>() {

        override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: ItemCategory?) {
            holder.setText(R.id.tv_text, item?.name)
            holder.getView<TextView>(R.id.tv_text).apply {
                // The selected category is drawn at 18sp bold and the others at 16sp regular; a
                // null item takes the unselected style.
                textSize = if (item?.isSelected == true) 18f else 16f
                typeface = if (item?.isSelected == true) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            }
        }

        override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
            return QuickViewHolder(R.layout.item_home_category, parent)
        }

    }

    /**
     * The selection flag is mutable so the click handler can change it in place before
     * notifyDataSetChanged redraws the strip.
     */
    data class ItemCategory(val name: String, var isSelected: Boolean)
}
