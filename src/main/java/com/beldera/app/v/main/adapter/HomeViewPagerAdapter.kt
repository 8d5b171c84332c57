/*
 * Feeds a ViewPager2 from a caller-supplied list of ready fragment instances and can be hosted by
 * either a fragment or an activity. The page count and each page come straight from that list.
 */
package com.beldera.app.v.main.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class HomeViewPagerAdapter : FragmentStateAdapter {

    /**
     * The caller's list is kept by reference, not copied, so later changes to it change what the
     * pager sees.
     */
    private val fragmentList : ArrayList<Fragment>

    constructor(fragment: Fragment, fragmentList: ArrayList<Fragment>) : super(fragment) {
        this.fragmentList = fragmentList
    }

    constructor(activity: FragmentActivity, fragmentList: ArrayList<Fragment>) : super(activity) {
        this.fragmentList = fragmentList
    }

    /**
     * Returns the stored instance instead of building a new one.
     */
    override fun createFragment(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getItemCount(): Int {
        return fragmentList.size
    }
}
