/*
 * Checks the launch screen against a local server. With the server running, the categories are
 * stored, MainActivity opens with them and its home tab lists the catering listings. With the
 * server stopped, a toast shows and no screen starts.
 */
package com.calsabex.vancouver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.calsabex.vancouver.activity.CategoryCateringActivity;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.CategoryDBAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import host.AppDriver;
import server.AppServer;

/** Job 1: the launcher syncs the categories and opens the main screen, whose home tab lists the first category. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private AppServer server;

	@After
	public void stop() {
		// The second test stops the server itself and sets the field to null, so stop() skips it.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void launcherStoresCategoriesAndOpensMainWithHomeList() throws Exception {
		server = AppDriver.startServer();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent[] next = new Intent[1];
		// The one-slot array lets the lambda keep the intent it polled; the sync is given up to 20
		// s.
		assertTrue(AppDriver.waitFor(() -> (next[0] = Shadows.shadowOf(launch).getNextStartedActivity()) != null, 20000));
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<ParentCategory> parents = (ArrayList<ParentCategory>) next[0].getSerializableExtra("list");
		// The server data yields 13 parent categories, and category "1" has items in the local
		// database.
		assertEquals(13, parents.size());
		assertFalse(CategoryDBAction.getInstance(launch).searchCategoryItem("1").isEmpty());

		MainActivity main = (MainActivity) AppDriver.start(next[0]);
		// A null tag gives the main screen's default tab, expected here to be the catering list.
		Intent home = AppDriver.tabIntent(main, null);
		assertEquals(CategoryCateringActivity.class.getName(), home.getComponent().getClassName());
		Activity tab = AppDriver.start(home);
		ListView list = ((com.calsabex.vancouver.pullrefreshview.PullToRefreshListView) tab.findViewById(R.id.list))
				.getRefreshableView();
		assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000));
		assertTrue(AppDriver.screenText(tab).contains("家常小馆"));
	}

	@Test
	public void withoutServerTheLauncherToastsAndStays() throws Exception {
		server = AppDriver.startServer();
		// The server is started and stopped straight away, so the app's requests fail; setting the
		// field to null stops the server from being stopped a second time.
		server.stop();
		server = null;
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		assertTrue(AppDriver.waitFor(() -> "服务器或网络异常".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertNull(Shadows.shadowOf(launch).getNextStartedActivity());
	}
}
