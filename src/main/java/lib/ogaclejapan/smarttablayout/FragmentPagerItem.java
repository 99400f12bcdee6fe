/*
 * A single tab's entry, holding a title and a Fragment class name from which the page's Fragment
 * is built when asked for.
 */
package lib.ogaclejapan.smarttablayout;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 一个标签页：标题 + Fragment 类
 */
public class FragmentPagerItem {

	private final CharSequence title;
	/**
	 * The class is kept by name, so each call to instantiate builds a fresh Fragment rather than
	 * reusing one object.
	 */
	private final String className;

	protected FragmentPagerItem(CharSequence title, String className) {
		this.title = title;
		this.className = className;
	}

	public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> clazz) {
		return new FragmentPagerItem(title, clazz.getName());
	}

	public CharSequence getTitle() {
		return title;
	}

	/**
	 * Fragment.instantiate creates the Fragment reflectively through its public no-argument
	 * constructor, so the class given to of must have one.
	 */
	public Fragment instantiate(Context context) {
		return Fragment.instantiate(context, className);
	}
}
