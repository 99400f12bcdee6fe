package com.calsabex.vancouver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.calsabex.vancouver.activity.BBS1Activity;
import com.calsabex.vancouver.activity.TopicDetailActivity;
import com.calsabex.vancouver.bean.NewForumItem;
import com.calsabex.vancouver.db.ForumDBAction;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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
}
