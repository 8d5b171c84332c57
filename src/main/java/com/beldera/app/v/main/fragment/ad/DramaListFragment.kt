/*
 * Shows dramas from the drama SDK as a three-column grid, filtered by a horizontal category strip,
 * with pull-to-refresh and load-more paging. Loading starts in lazyLoadData or on a LiveEventBus
 * event: initData fetches the categories, selects the first and requests its first page. Category
 * taps, refresh and load-more then call gainData with the stored category and page. Every page
 * response goes through the one shared callBack, which replaces the list on page 1, appends on
 * later pages and closes the refresh states. callBack is built only in initObserve, and gainData
 * passes whatever it holds.
 */
package com.beldera.app.v.main.fragment.ad

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.SizeUtils
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.layoutmanager.QuickGridLayoutManager
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.beldera.app.R
import com.beldera.app.base.fragment.BaseFragment
import com.beldera.app.databinding.FragmentDramaListBinding
import com.beldera.app.utils.GridSpacingItemDecoration
import com.beldera.app.utils.loadImage
import com.beldera.app.utils.showEmptyView
import com.beldera.app.utils.showErrorView
import com.beldera.app.v.main.activity.DramaDetailActivity
import com.jeremyliao.liveeventbus.LiveEventBus

class DramaListFragment : BaseFragment<FragmentDramaListBinding>() {
    /**
     * A 1-based page number sent with each request. Refresh and category changes reset it to 1,
     * load-more raises it before requesting, and a failed later page lowers it again.
     */
    private var page: Int = 1
    /**
     * The category used by refresh and load-more; it stays empty until categories arrive or one is
     * tapped.
     */
    private var category: String = ""
    /**
     * Shared by every page request, it reads page when the response arrives, not when the request
     * was sent.
     */
    private var callBack: IDJXService.IDJXCallback<List<DJXDrama>>? = null
    private lateinit var adapter: BaseQuickAdapter<DJXDrama, QuickViewHolder>
    private lateinit var categoryAdapter: DramaCategoryAdapter

    override fun initObserve() {
        super.initObserve()
        // Any post on this key reloads the categories and restarts from the first category's first
        // page.
        LiveEventBus.get<Any>("DramaHomeFragment")
            .observe(this) {
                initData()
            }
        callBack = object : IDJXService.IDJXCallback<List<DJXDrama>> {
            override fun onSuccess(dataList: List<DJXDrama>?, others: DJXOthers?) {
                // Both finish calls run on every response, since the same callback serves refresh
                // and load-more.
                dataBinding.refreshLayout.finishRefresh()
                dataBinding.refreshLayout.finishLoadMore()
                // Example: page 1 with 12 items replaces the grid, and page 2 with 12 more appends
                // them for 24. An empty page 3 marks no more data and leaves the 24 shown, while
                // an empty page 1 shows the empty view instead.
                val isEmpty = dataList?.isEmpty() == true
                if (!isEmpty) {
                    if (page == 1) adapter.submitList(dataList!!)
                    else adapter.addAll(dataList!!)
                } else {
                    if (page == 1) showEmptyView(adapter)
                    dataBinding.refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }

            override fun onError(error: DJXError) {
                dataBinding.refreshLayout.finishRefresh()
                dataBinding.refreshLayout.finishLoadMore()
                // A failed first page shows the error view. A failed later page undoes the
                // load-more increment, so if page 3 fails, page goes back to 2 and the next
                // load-more asks for 3 again.
                if (page == 1) showErrorView(adapter)
                else page--
            }
        }
    }

    override fun initView(view: View) {
        dataBinding.recyclerView.layoutManager = QuickGridLayoutManager(requireContext(), 3)
        val px = SizeUtils.dp2px(12f)
        dataBinding.recyclerView.addItemDecoration(GridSpacingItemDecoration(3, px, true))
        adapter = object : BaseQuickAdapter<DJXDrama, QuickViewHolder>() {
            override fun onBindViewHolder(
                holder: QuickViewHolder,
                position: Int,
                item: DJXDrama?
            ) {
                loadImage(holder.getView<ImageView>(R.id.iv), item?.coverImage, 12)
                holder.setText(R.id.tv, item?.title)
                // A status of 1 picks the first label and any other value the second, followed by
                // the episode total.
                holder.setText(R.id.tv_total, "${if (item?.status == 1) "连载中" else "已完结"}共${item?.total}集")
            }

            override fun onCreateViewHolder(
                context: Context,
                parent: ViewGroup,
                viewType: Int
            ): QuickViewHolder {
                return QuickViewHolder(R.layout.adapter_ad_list_item, parent)
            }
        }
        dataBinding.recyclerView.adapter = adapter
        categoryAdapter = DramaCategoryAdapter()
        dataBinding.recyclerCategory.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        dataBinding.recyclerCategory.adapter = categoryAdapter
    }

    override fun initListener() {
        super.initListener()
        dataBinding.refreshLayout.setOnLoadMoreListener {
            // The increment happens before the request, so the callback sees the page it asked
            // for.
            page++
            gainData(category)
        }
        dataBinding.refreshLayout.setOnRefreshListener {
            page = 1
            gainData(category)
        }
        // The clicked drama and the entry source are set on DramaDetailActivity's static fields
        // before start, which is given that drama's index.
        adapter.setOnItemClickListener { baseQuickAdapter, _, position ->
            DramaDetailActivity.outerDrama = baseQuickAdapter.items[position]
            DramaDetailActivity.enterFrom = DJXWidgetDramaDetailParams.DJXDramaEnterFrom.SKIT_MIXED
            DramaDetailActivity.start(requireContext(), DramaDetailActivity.outerDrama!!.index)
        }
        categoryAdapter.setOnItemClickListener { _, _, position ->
            val item = categoryAdapter.getItem(position) ?: return@setOnItemClickListener
            // Tapping the category that is already selected does nothing, so no repeat request is
            // sent.
            if (item.isSelected) {
                return@setOnItemClickListener
            }
            // The category and page are stored, and the no-more-data state cleared, before the request
            // so later refresh and load-more stay in this category.
            category = item.name
            page = 1
            dataBinding.refreshLayout.resetNoMoreData()
            gainData(item.name)
            // Every item whose name equals the tapped one is marked selected and all others are
            // cleared, then the whole strip is redrawn.
            categoryAdapter.items.forEach { categoryItem ->
                categoryItem.isSelected = categoryItem.name == item.name
            }
            categoryAdapter.notifyDataSetChanged()
        }
    }

    override fun lazyLoadData() {
        super.lazyLoadData()
        initData()
    }

    private fun initData() {
        if (DJXSdk.isStartSuccess()) {
            DJXSdk.service().requestDramaCategoryList(object : IDJXService.IDJXCallback<List<String>> {
                override fun onSuccess(categories: List<String>?, others: DJXOthers?) {
                    val data = mutableListOf<ItemCategory>()
                    // Only the first category starts selected. A null list gives an empty strip
                    // and no drama request.
                    categories?.forEachIndexed { i, it ->
                        data.add(ItemCategory(it, i == 0))
                    }
                    categoryAdapter.submitList(data)
                    // As on a category tap: the first category's first page, with load more open
                    // again.
                    if (data.isNotEmpty()) { category = data[0].name; page = 1; dataBinding.refreshLayout.resetNoMoreData(); gainData(category) }
                }

                override fun onError(error: DJXError) {}
            })
        }
    }

    private fun gainData(category: String) {
        if (DJXSdk.isStartSuccess()) {
            // Asks for 12 dramas of the given category at the current page, and does nothing when
            // the SDK has not started.
            DJXSdk.service().requestDramaByCategory(category, page, 12, callBack)
        }
    }

    /**
     * Each text view's selected state follows isSelected, so the layout can style the chosen
     * category.
     */
    class DramaCategoryAdapter : BaseQuickAdapter<ItemCategory, QuickViewHolder>() {
        override fun onBindViewHolder(
            holder: QuickViewHolder,
            position: Int,
            item: ItemCategory?
        ) {
            holder.setText(R.id.tv_text, item?.name)
            holder.setSelected(R.id.tv_text, item?.isSelected == true)
        }

        override fun onCreateViewHolder(
            context: Context,
            parent: ViewGroup,
            viewType: Int
        ): QuickViewHolder {
            return QuickViewHolder(R.layout.item_drama_category, parent)
        }
    }

    /**
     * isSelected is mutable so the tap handler can flip it in place before notifyDataSetChanged.
     */
    data class ItemCategory(val name: String, var isSelected: Boolean)
}
