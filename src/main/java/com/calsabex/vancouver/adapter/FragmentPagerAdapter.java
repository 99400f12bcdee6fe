/*
 * Provides one pager page per forum item. Page 0 is always the home topic fragment, and every
 * later page is a topic fragment built from that item's fid. Because the base is
 * FragmentStatePagerAdapter, pages that leave the pager are destroyed with their state saved and
 * are rebuilt through getItem.
 */
package com.calsabex.vancouver.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.calsabex.vancouver.bean.NewForumItem;
import com.calsabex.vancouver.fragment.TopicHomeFragment;
import com.calsabex.vancouver.fragment.TopicOtherFragment;

import java.util.List;

public class FragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<NewForumItem> list = null;

    public FragmentPagerAdapter(FragmentManager fm, List<NewForumItem> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // The item at index 0 is counted in getCount, but its fid is never read.
        if (position == 0) {
            return TopicHomeFragment.newInstance();
        } else {
            return TopicOtherFragment.newInstance(list.get(position).getFid());
        }
    }

    @Override
    public int getCount() {
        // The list must be non-null, and its size sets the page count.
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // Delegates to the base class unchanged.
        return super.instantiateItem(viewGroup, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Delegates to the base class, which saves the fragment's state before removing it.
        super.destroyItem(container, position, object);
    }

}
