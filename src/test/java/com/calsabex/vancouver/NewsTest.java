/*
 * Robolectric tests for the news screens, each run against a fresh local server from
 * AppDriver.startServer that stop() shuts down after every test. Tests find a news list by the
 * type of its adapter, waiting until rows arrive, then click a row and follow the started intent
 * into the next screen. One test checks that a support vote is stored once under the voter's key
 * and updates the count on screen. Another follows picture news into the gallery, and a third
 * checks that voting while logged out sends the user to login and stores nothing.
 */
package com.calsabex.vancouver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calsabex.vancouver.activity.LoginActivity;
import com.calsabex.vancouver.activity.News1Activity;
import com.calsabex.vancouver.activity.NewsActivity;
import com.calsabex.vancouver.activity.NewsDetailActivity;
import com.calsabex.vancouver.activity.NewsPictureGalleryAnimationActivity;
import com.calsabex.vancouver.adapter.PictureNewsAdapter;
import com.calsabex.vancouver.adapter.WorldNewsAdapter;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;

import host.AppDriver;
import server.AppServer;

/** Job 41: news tabs → list → article with support / against; picture news → gallery. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * Each test sets this; it stays null if startServer throws, so stop() must check it.
	 */
	private AppServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void worldNewsOpensArticleAndSupportCountsOncePerUser() throws Exception {
		server = AppDriver.startServer();
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		AppDriver.loginAs(news, server, "alice");
		ListView list = waitForList(news, WorldNewsAdapter.class);
		assertTrue(AppDriver.screenText(news).contains("联合国气候大会今日开幕"));
		// Position 1 is the first news row because the list header takes position 0; the started
		// intent must carry that row's content id.
		list.performItemClick(null, 1, 0); // row 0 is the header
		// The intent is read right away; Robolectric queues started activities, so no wait is
		// needed after a synchronous click.
		Intent open = Shadows.shadowOf(news).getNextStartedActivity();
		assertEquals("9001", open.getStringExtra("id"));

		NewsDetailActivity detail = (NewsDetailActivity) AppDriver.start(open);
		// The server data gives this article one vote before the test, so the screen must show a
		// count of 1 before the click.
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(detail).contains("赞(1)"), 10000));
		assertTrue(AppDriver.screenText(detail).contains("联合国气候大会今日开幕\n2026-12-10 08:30\n环球网"));
		detail.findViewById(R.id.news_detail_praise).performClick();
		// Votes are keyed by uid; the wait below polls this object until key 101 appears, then
		// expects that key to hold 1.
		JsonObject votes = server.data.find("news", "contentid", "9001").getAsJsonObject("votes");
		assertTrue(AppDriver.waitFor(() -> votes.has("101"), 10000));
		assertEquals(1, votes.get("101").getAsInt());
		// One click moves the shown count from 1 to 2.
		assertTrue(AppDriver.screenText(detail).contains("赞(2)"));
	}

	@Test
	public void pictureNewsOpensItsPicturesInTheGallery() throws Exception {
		server = AppDriver.startServer();
		News1Activity news = Robolectric.buildActivity(News1Activity.class).setup().get();
		ListView list = waitForList(news, PictureNewsAdapter.class);
		// Unlike the world list, this list is clicked at position 0.
		list.performItemClick(null, 0, 0);
		// A one-element array lets the lambda store the intent, since a captured local must be
		// effectively final.
		Intent[] next = new Intent[1];
		// The gallery may be started after an asynchronous load, so the intent is polled for up to
		// 10 seconds rather than read once.
		assertTrue(AppDriver.waitFor(() -> (next[0] = Shadows.shadowOf(news).getNextStartedActivity()) != null, 10000));
		assertEquals(NewsPictureGalleryAnimationActivity.class.getName(), next[0].getComponent().getClassName());
		ArrayList<String> urls = next[0].getStringArrayListExtra("urls");
		assertEquals("http://img.example/news/9301_1.jpg", urls.get(0));

		Activity gallery = AppDriver.start(next[0]);
		// The gallery text holds the page indicator, 1 of 2 pictures, followed by the first
		// picture's caption.
		assertTrue(AppDriver.screenText(gallery).contains("1\n/\n2\n公园入口"));
	}

	@Test
	public void supportWhileLoggedOutGoesToLogin() throws Exception {
		server = AppDriver.startServer();
		// The detail screen is opened directly by content id, with no login done first.
		Intent open = new Intent(AppGl.Ct(), NewsDetailActivity.class).putExtra("id", "9001");
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(detail).contains("赞(1)"), 10000));
		detail.findViewById(R.id.news_detail_trample).performClick();
		assertEquals(LoginActivity.class.getName(),
				Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// A logged-out vote must not change the shown count.
		assertFalse(AppDriver.screenText(detail).contains("踩(1)"));
		// The server still holds only the one vote it started with.
		assertEquals(1, server.data.find("news", "contentid", "9001").getAsJsonObject("votes").size());
	}

	/** The loaded list of one news tab, found by its adapter. */
	private static ListView waitForList(Activity activity, Class<?> adapterType) {
		ListView[] found = new ListView[1];
		// find may return null, and the && then stops before getAdapter is called; the count test
		// keeps the wait going while only a header row exists, e.g. a count of 1 with one header.
		assertTrue(AppDriver.waitFor(() -> (found[0] = find(activity.getWindow().getDecorView(), adapterType)) != null
				&& found[0].getAdapter().getCount() > 1, 10000));
		return found[0];
	}

	/**
	 * Searches depth first for the first ListView whose adapter is of the given type; a ListView
	 * with another adapter returns null without its rows being searched.
	 */
	private static ListView find(View v, Class<?> adapterType) {
		if (v instanceof ListView) {
			ListAdapter a = ((ListView) v).getAdapter();
			// A list with headers wraps its adapter, so the inner adapter is the one compared.
			if (a instanceof HeaderViewListAdapter) {
				a = ((HeaderViewListAdapter) a).getWrappedAdapter();
			}
			return adapterType.isInstance(a) ? (ListView) v : null;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = find(((ViewGroup) v).getChildAt(i), adapterType);
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}
}
