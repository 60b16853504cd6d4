/*
 * Builds one RecomentListFragment per category in list_info, passes it the category id, and uses
 * the category name as the page title. A null list yields zero pages.
 */
package com.fensania.bianjie.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.fensania.bianjie.fragment.RecomentListFragment
import com.fensania.bianjie.pojo.CatListPojo
import java.util.ArrayList

class RecomentFramgentPageAdapter(fm: FragmentManager?, val list_info: ArrayList<CatListPojo.CatListItem>?) :
    FragmentPagerAdapter(fm) {


    override fun getItem(position: Int): Fragment {
        return RecomentListFragment().apply {
            // A null list or a null cat_id leaves catId empty instead of failing.
            catId = list_info?.get(position)?.cat_id ?: ""
        }
    }

    override fun getCount(): Int {
        return list_info?.size ?: 0
    }


    override fun getPageTitle(position: Int): CharSequence {
        return list_info?.get(position)?.category_name ?: ""
    }
}
