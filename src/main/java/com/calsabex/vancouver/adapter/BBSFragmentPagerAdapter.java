/*
 * Feeds a ViewPager of forum tabs from a list of NewForumItem. Page 0 is always the home topic
 * page with the title "首页", and each later page shows the forum whose fid sits at that index. The
 * list's first entry therefore counts toward the page total but does not supply page 0's content.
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

/**
 * bbs style
 * 
 */
public class BBSFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private List<NewForumItem> list = null;

	public BBSFragmentPagerAdapter(FragmentManager fm,
			List<NewForumItem> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Position 0 never reads the list. For example, with 3 items, page 2 is built from
		// list.get(2).getFid() and titled with list.get(2).getName().
		if(position == 0){
			fragment = TopicHomeFragment.newInstance();
		}else{
			fragment = TopicOtherFragment.newInstance(list
					.get(position).getFid());
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup arg0, int arg1) {
		return super.instantiateItem(arg0, arg1);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if(position == 0){
			return "首页";
		}
		return list.get(position).getName();
	}

	@Override
	public void destroyItem(ViewGroup containter, int position, Object object) {
		super.destroyItem(containter, position, object);
	}

}
