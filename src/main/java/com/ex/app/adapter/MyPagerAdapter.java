/*
 * Supplies one FragmentContent page per MapItem in the given list and uses the item's "name" field
 * as the page title. getItem hands the whole item to the fragment under the "cell" key, and the
 * page count follows the list size.
 */
package com.ex.app.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.ez08.tools.MapItem;

import java.util.List;

public class MyPagerAdapter extends FragmentPagerAdapter {
    /**
     * Kept by reference, not copied, so changes to the caller's list change the pages once
     * notifyDataSetChanged is called.
     */
    private List<MapItem> ezDrupalTerm;

    public MyPagerAdapter(FragmentManager fm, List<MapItem> ezDrupalTerm) {
        super(fm);
        this.ezDrupalTerm = ezDrupalTerm;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String s = (String) ezDrupalTerm.get(position).getMap().get("name");
        return s;
    }

    @Override
    public Fragment getItem(int position) {
        // 指定显示的Fragment
        Bundle b = new Bundle();
        b.putSerializable("cell",ezDrupalTerm.get(position));
        return FragmentContent.getInstance(b);
    }

    @Override
    public int getCount() {
        return ezDrupalTerm.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
}
