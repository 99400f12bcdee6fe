package com.calsabex.vancouver.pullrefreshview;

/**
 * 列表滚动状态回调
 */
public interface ListViewScrollStateChanged {

	/**
	 * @param scrollState AbsListView.OnScrollListener 的滚动状态
	 */
	void nowState(int scrollState);
}
