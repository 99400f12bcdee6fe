/*
 * Feeds a ViewPager from a FragmentPagerItems list: the page count is the list size, and each
 * page's Fragment and title come from the entry at that position. The Context used to build
 * Fragments is the one held by the list.
 */
package lib.ogaclejapan.smarttablayout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 按 FragmentPagerItems 创建各页 Fragment 的适配器
 */
public class FragmentPagerItemAdapter extends FragmentPagerAdapter {

	private final FragmentPagerItems pages;

	public FragmentPagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
		super(fm);
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Builds a new Fragment every time it is called; FragmentPagerAdapter calls it only when
		// the FragmentManager holds no Fragment for that position yet.
		return pages.get(position).instantiate(pages.getContext());
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pages.get(position).getTitle();
	}
}
