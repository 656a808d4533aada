/*
 * Supplies tab fragments and titles from tabList to a ViewPager. Position 0 always shows
 * RecentPostFragment and ignores tabList[0]'s id, while every other position gets a MainFragment
 * built from that entry's id.
 */
package com.evritix.reader.screen.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.evritix.reader.data.model.CategoryItem

class MainPagerAdapter(fm: FragmentManager, private val tabList: MutableList<CategoryItem>) : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return if (position == 0) RecentPostFragment.newInstance() else MainFragment.newInstance(tabList[position].id.toString())
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabList[position].name
    }

    override fun getCount(): Int = tabList.size

    /**
     * Forces every page to be recreated on notifyDataSetChanged.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

}
