/*
 * Shows drama-SDK dramas in a three-column grid with pull-to-refresh and load-more, and leaves the
 * data source to subclasses through request. Every load goes through load, which asks request for
 * one page. On success it replaces the list for page 1 or appends for later pages, records the
 * page number, and turns load-more off when a page comes back short. A tap copies the drama into
 * DramaDetailActivity's static fields before starting it, because that activity reads its drama
 * from there.
 */
package com.beldera.app.v.mine.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import com.beldera.app.csj.DJXHolder
import com.beldera.app.databinding.FragmentDramaListBinding
import com.beldera.app.utils.GridSpacingItemDecoration
import com.beldera.app.utils.loadImage
import com.beldera.app.utils.showEmptyView
import com.beldera.app.utils.showErrorView
import com.beldera.app.v.main.activity.DramaDetailActivity

/**
 * A 3-column drama grid like DramaListFragment, without categories, loaded [PAGE_SIZE] per page by
 * [request]; reloaded on every resume so it follows what was watched. Tap → DramaDetailActivity at the
 * drama's index (the last watched episode for history).
 */
abstract class DramaGridFragment : BaseFragment<FragmentDramaListBinding>() {
    /**
     * The last page that loaded successfully, and load-more asks for the one after it. A failed
     * load leaves it unchanged, so the same page is requested again.
     */
    private var page = 1
    private val adapter = DramaAdapter()

    abstract fun request(page: Int, count: Int, callback: IDJXService.IDJXCallback<List<DJXDrama>>)

    override fun initView(view: View) {
        super.initView(view)
        dataBinding.recyclerCategory.visibility = View.GONE
        dataBinding.recyclerView.layoutManager = QuickGridLayoutManager(requireContext(), 3)
        dataBinding.recyclerView.addItemDecoration(GridSpacingItemDecoration(3, SizeUtils.dp2px(12f), true))
        dataBinding.recyclerView.adapter = adapter
    }

    override fun initListener() {
        super.initListener()
        dataBinding.refreshLayout.setOnRefreshListener { load(1) }
        dataBinding.refreshLayout.setOnLoadMoreListener { load(page + 1) }
        adapter.setOnItemClickListener { _, _, position ->
            val drama = adapter.getItem(position) ?: return@setOnItemClickListener
            DramaDetailActivity.outerDrama = drama
            // Reset here because the static field keeps whatever value the last caller set.
            DramaDetailActivity.enterFrom = DJXWidgetDramaDetailParams.DJXDramaEnterFrom.SKIT_MIXED
            DramaDetailActivity.start(requireContext(), drama.index)
        }
    }

    override fun onResume() {
        super.onResume()
        // Starts the SDK here if needed; load(1) runs right away without waiting for it.
        if (!DJXSdk.isStartSuccess()) DJXHolder.init(requireActivity().application) {}
        load(1)
    }

    private fun load(page: Int) {
        request(page, PAGE_SIZE, object : IDJXService.IDJXCallback<List<DJXDrama>> {
            override fun onSuccess(data: List<DJXDrama>?, others: DJXOthers?) {
                this@DramaGridFragment.page = page
                dataBinding.refreshLayout.finishRefresh()
                dataBinding.refreshLayout.finishLoadMore()
                // Page 1 replaces the list, so each resume or refresh starts over instead of
                // adding duplicates.
                if (page == 1) adapter.submitList(data.orEmpty()) else adapter.addAll(data.orEmpty())
                if (page == 1 && data.isNullOrEmpty()) showEmptyView(adapter)
                // With PAGE_SIZE 12, a full page of 12 keeps load-more on. A page of 7, an empty
                // page or a null list turns it off until a later load turns it back on.
                dataBinding.refreshLayout.setNoMoreData(data.orEmpty().size < PAGE_SIZE)
            }

            override fun onError(error: DJXError) {
                dataBinding.refreshLayout.finishRefresh()
                dataBinding.refreshLayout.finishLoadMore()
                // A failing later page keeps the items already shown; only a failing first page
                // swaps in the error view.
                if (page == 1) showErrorView(adapter)
            }
        })
    }

    class DramaAdapter : BaseQuickAdapter<DJXDrama, QuickViewHolder>() {
        override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: DJXDrama?) {
            loadImage(holder.getView<ImageView>(R.id.iv), item?.coverImage, 12)
            holder.setText(R.id.tv, item?.title)
            // Status 1 shows as ongoing (连载中) and any other status as finished (已完结), followed by
            // the total episode count.
            holder.setText(R.id.tv_total, "${if (item?.status == 1) "连载中" else "已完结"}共${item?.total}集")
        }

        override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int) =
            QuickViewHolder(R.layout.adapter_ad_list_item, parent)
    }

    companion object {
        private const val PAGE_SIZE = 12
    }
}
