package com.calsabex.vancouver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.calsabex.vancouver.activity.BBS1Activity;
import com.calsabex.vancouver.activity.ForumActivity;
import com.calsabex.vancouver.adapter.DragAdapter;
import com.calsabex.vancouver.activity.TopicDetailActivity;
import com.calsabex.vancouver.bean.NewForumItem;
import com.calsabex.vancouver.db.ForumDBAction;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;
import com.calsabex.vancouver.widget.DragGrid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.AppDriver;
import server.AppServer;

/** Jobs 34 to 40: the forum, against the replacement server's forum data (stubs/server/data-forum.json). */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	private AppServer server;

	@Before
	public void start() throws Exception {
		server = AppDriver.startServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Job 34: the forum home lists the hot topics under the banner; the subscribed boards are the next tabs. */
	@Test
	public void forumHomeShowsHotTopicsAndSubscribedBoards() throws Exception {
		List<NewForumItem> mine = new ArrayList<>();
		NewForumItem food = new NewForumItem("13", "谈天说地", "美食分享", "美食", 1, 1);
		mine.add(food);
		ForumDBAction.getInstance(RuntimeEnvironment.getApplication()).addFLUserForumDB(mine, "-1");
		BBS1Activity bbs = Robolectric.buildActivity(BBS1Activity.class).setup().get();
		ViewPager vp = (ViewPager) bbs.findViewById(R.id.vp);
		assertEquals(3, vp.getAdapter().getCount()); // 首页, the default board, 美食
		assertEquals("美食", vp.getAdapter().getPageTitle(2));
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(bbs).contains("列治文最好吃的早茶"), 10000));
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(bbs).contains("本周精选：早茶地图"), 10000)); // banner

		vp.setCurrentItem(2);
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(bbs).contains("自制酸菜鱼做法"), 10000));
	}

	/** Job 35: all boards from the server; subscribe two, reorder by dragging, unsubscribe one; logged in, the server keeps the list. */
	@Test
	public void manageBoardsSubscribesReordersAndUnsubscribes() throws Exception {
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), server, "alice");
		ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
		GridView all = (GridView) forum.findViewById(R.id.otherGridView);
		DragGrid mine = (DragGrid) forum.findViewById(R.id.userGridView);
		assertTrue(AppDriver.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 5, 10000));
		forum.findViewById(R.id.tv_fav).performClick(); // 收藏版块: check boxes show
		for (int position : new int[] {2, 4}) { // 租房, 户外
			int before = mine.getAdapter().getCount();
			all.getAdapter().getView(position, null, all).findViewById(R.id.cb_check).performClick();
			assertTrue(AppDriver.waitFor(() -> mine.getAdapter().getCount() == before + 1, 10000));
		}
		assertEquals("[\"12\",\"13\",\"21\",\"14\",\"22\"]", server.data.object("userforums").get("101").toString());

		// drag 租房 onto 户外
		forum.getWindow().getDecorView().layout(0, 0, 480, 800);
		mine.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		mine.layout(0, 0, 480, mine.getMeasuredHeight());
		mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(1), 1, 1); // long press
		View drop = mine.getChildAt(2);
		mine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, drop.getLeft() + 5, drop.getTop() + 5, 0));
		assertEquals("户外", ((DragAdapter) mine.getAdapter()).getItem(1).getName());

		forum.findViewById(R.id.tv_edit).performClick(); // 排序/编辑: delete marks show
		mine.getAdapter().getView(1, null, mine).findViewById(R.id.iv_delete).performClick();
		assertTrue(AppDriver.waitFor(() -> mine.getAdapter().getCount() == 2, 10000));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals("[\"12\",\"13\",\"21\",\"14\"]", server.data.object("userforums").get("101").toString());

		forum.onBackPressed();
		@SuppressWarnings("unchecked")
		List<NewForumItem> result = (List<NewForumItem>) Shadows.shadowOf(forum).getResultIntent().getSerializableExtra("list");
		assertEquals("租房", result.get(1).getName());
	}
}
