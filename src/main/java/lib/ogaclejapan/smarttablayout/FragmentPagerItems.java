/*
 * An ArrayList of tab entries that also carries the Context which the adapter passes to each entry
 * when it instantiates that entry's Fragment.
 */
package lib.ogaclejapan.smarttablayout;

import android.content.Context;

import java.util.ArrayList;

/**
 * 标签页列表
 */
public class FragmentPagerItems extends ArrayList<FragmentPagerItem> {

	private final Context context;

	public FragmentPagerItems(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
