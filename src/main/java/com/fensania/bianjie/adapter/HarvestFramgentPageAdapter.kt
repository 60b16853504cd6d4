/*
 * Supplies one HarvestListFragment per title for a fragment pager. The page count equals the size
 * of the titles array, and each title labels its page.
 */
package com.fensania.bianjie.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.fensania.bianjie.fragment.HarvestListFragment

class HarvestFramgentPageAdapter(fm: FragmentManager?, val titles: Array<String>) : FragmentPagerAdapter(fm) {


    override fun getItem(position: Int): Fragment {
        return HarvestListFragment().apply {
            // The level is the 1-based page index as a string: position 0 gives "1" and position 2
            // gives "3".
            level = (position + 1).toString()
        }
    }

    override fun getCount(): Int {
        return titles.size
    }


    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
}
