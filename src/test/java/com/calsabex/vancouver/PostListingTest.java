/*
 * Posts listings through the app's forms against the test server and then finds each one in its
 * list. It covers a merchant posted from the post tab, a ride and a discount posted from the
 * free-ad category, and, while logged out, choosing a kind, which must open login. Each test
 * begins with launch, which starts the server and runs LaunchActivity until it starts the main
 * screen. The server is stopped after a test only if launch started it. Small helpers wait for the
 * next started activity, type into fields, and find list rows by the text their views show.
 */
package com.calsabex.vancouver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calsabex.vancouver.activity.CategoryEditAllActivity;
import com.calsabex.vancouver.activity.CateringEditActivity;
import com.calsabex.vancouver.activity.DiscountListActivity;
import com.calsabex.vancouver.activity.LoginActivity;
import com.calsabex.vancouver.activity.RideEditActivity;
import com.calsabex.vancouver.activity.RideListActivity;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;
import com.calsabex.vancouver.util.ShareProUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import host.AppDriver;
import server.AppServer;

/** Jobs 20 and 21: posting a merchant listing from the post tab, and ride and discount listings, each then found in its list. */
@RunWith(RobolectricTestRunner.class)
public class PostListingTest {
	/**
	 * Stays null until launch runs, which is why stop checks for null first.
	 */
	private AppServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/** Runs the launcher (it syncs the categories) and returns the main screen it opens. */
	private MainActivity launch() throws Exception {
		server = AppDriver.startServer();
		// The launcher syncs the categories before starting the main screen, hence the 20-second
		// wait below.
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// A one-element array lets the polling lambda keep the intent, since a lambda cannot
		// assign to a local variable.
		Intent[] next = new Intent[1];
		assertTrue(AppDriver.waitFor(() -> (next[0] = Shadows.shadowOf(launch).getNextStartedActivity()) != null, 20000));
		return (MainActivity) AppDriver.start(next[0]);
	}

	private static Intent next(Activity a) {
		Intent[] i = new Intent[1];
		// Polls for up to five seconds and fails the test if no activity was started.
		assertTrue(AppDriver.waitFor(() -> (i[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null, 5000));
		return i[0];
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the row of a list that shows the name. */
	private static void click(ListView list, String name) {
		// Walks the adapter rather than the on-screen children, building each row with getView so
		// rows off screen are found too; the first row that matches is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row).contains(name)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// Fails with the missing name when no row matches.
		throw new AssertionError(name + " not listed");
	}

	/**
	 * Gathers text depth-first, adding a space after each child; a row holding TextViews "A" and
	 * "B" gives "A B ". Views that are neither TextViews nor groups add nothing.
	 */
	private static String text(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		// The instanceof test in the loop condition stops the loop at once for views that are not
		// groups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(text(((ViewGroup) v).getChildAt(i))).append(' ');
		}
		return sb.toString();
	}

	@Test
	public void merchantPostedFromThePostTabIsListed() throws Exception {
		MainActivity main = launch();
		AppDriver.loginAs(main, server, "alice");
		// On the main screen, the post tab is the TAB_BBS tab.
		Activity kinds = AppDriver.start(AppDriver.tabIntent(main, MainActivity.TAB_BBS));
		click((ListView) kinds.findViewById(R.id.category_edit_item_list), "川菜湘菜");
		Intent formIntent = next(kinds);
		assertEquals(CateringEditActivity.class.getName(), formIntent.getComponent().getClassName());
		Activity form = AppDriver.start(formIntent);
		EditText tel = (EditText) form.findViewById(R.id.catering_edit_tel);
		// The phone field is filled in from the account's saved contact once the server replies.
		assertTrue(AppDriver.waitFor(() -> "(604) 555-0188".equals(tel.getText().toString()), 10000));
		type(form, R.id.catering_edit_name, "蜀香阁");
		type(form, R.id.catering_edit_content, "正宗川菜");
		form.findViewById(R.id.catering_edit_submit).performClick();
		assertTrue(AppDriver.waitFor(form::isFinishing, 10000));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// The posted item is looked up on the server by its title; then its category, poster and
		// prefilled address are checked.
		JsonObject item = server.data.find("items", "title", "蜀香阁");
		assertEquals("41", item.get("cid").getAsString());
		assertEquals("101", item.get("posterid").getAsString());
		assertEquals("1200 W Georgia St", item.get("address").getAsString());
		Activity home = AppDriver.start(AppDriver.tabIntent(main, MainActivity.TAB_CATEGORY));
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(home).contains("蜀香阁"), 10000));
		// Taps the new listing in the category list to open its detail screen.
		click(((PullToRefreshListView) home.findViewById(R.id.list)).getRefreshableView(), "蜀香阁");
		Activity detail = AppDriver.start(next(home));
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(detail).contains("正宗川菜"), 10000));
	}

	/** CategoryEditAllActivity → 免费广告 → the kind: the form it opens. */
	private static Intent freeAdForm(String kind) throws Exception {
		Activity all = Robolectric.buildActivity(CategoryEditAllActivity.class).setup().get();
		ListView parents = ((PullToRefreshListView) all.findViewById(R.id.category_edit_all_list)).getRefreshableView();
		// Waits until the parent categories have loaded before searching their rows.
		assertTrue(AppDriver.waitFor(() -> parents.getAdapter() != null, 10000));
		click(parents, "免费广告");
		Activity kinds = AppDriver.start(next(all));
		click((ListView) kinds.findViewById(R.id.category_edit_item_list), kind);
		return next(kinds);
	}

	@Test
	public void rideRefusesAnEmptyTitleThenPostsAndIsListed() throws Exception {
		MainActivity main = launch();
		AppDriver.loginAs(main, server, "alice");
		Intent formIntent = freeAdForm("顺风车");
		assertEquals(RideEditActivity.class.getName(), formIntent.getComponent().getClassName());
		Activity form = AppDriver.start(formIntent);
		EditText contact = (EditText) form.findViewById(R.id.ride_edit_contact);
		// The contact field is filled in from the logged-in account.
		assertTrue(AppDriver.waitFor(() -> "Alice Wang".equals(contact.getText().toString()), 10000));

		// Submitting with no title is refused with a toast before anything is sent.
		form.findViewById(R.id.ride_edit_submit).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		type(form, R.id.ride_edit_tittle, "周五回列治文");
		type(form, R.id.ride_edit_from, "Downtown");
		type(form, R.id.ride_edit_to, "Richmond");
		type(form, R.id.ride_edit_price, "10");
		// Picks the passenger option; its effect is checked through the stored ridestatus field.
		form.findViewById(R.id.ride_edit_passenger).performClick();
		form.findViewById(R.id.ride_edit_submit).performClick();
		assertTrue(AppDriver.waitFor(form::isFinishing, 10000));

		JsonObject item = server.data.find("items", "title", "周五回列治文");
		assertEquals("19", item.get("cid").getAsString());
		assertEquals("0", item.get("ridestatus").getAsString());
		Intent list = new Intent(main, RideListActivity.class);
		// Passes the same parent category the form was opened with, so the list shows that
		// category's rides.
		list.putExtra("category", (ParentCategory) formIntent.getSerializableExtra("category"));
		Activity rides = AppDriver.start(list);
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(rides).contains("周五回列治文"), 10000));
		// The ride list shows the start and end joined by a hyphen.
		assertTrue(AppDriver.screenText(rides).contains("Downtown-Richmond"));
		click(((PullToRefreshListView) rides.findViewById(R.id.ride_list_listview)).getRefreshableView(), "周五回列治文");
		Activity detail = AppDriver.start(next(rides));
		TextView fee = (TextView) detail.findViewById(R.id.ride_detail_price);
		assertTrue(AppDriver.waitFor(() -> "10".equals(fee.getText().toString()), 10000));
	}

	@Test
	public void discountPostedWithADateIsListedUntilThatDate() throws Exception {
		MainActivity main = launch();
		AppDriver.loginAs(main, server, "alice");
		Intent formIntent = freeAdForm("打折优惠");
		Activity form = AppDriver.start(formIntent);
		type(form, R.id.discount_edit_name, "圣诞夜特卖");
		type(form, R.id.discount_edit_content, "全场七折");
		((TextView) form.findViewById(R.id.discount_edit_time_text)).setText("2026-12-24"); // as the date picker sets it
		form.findViewById(R.id.discount_edit_submit).performClick();
		assertTrue(AppDriver.waitFor(form::isFinishing, 10000));
		Activity list = AppDriver.start(new Intent(main, DiscountListActivity.class)
				.putExtra("category", (ParentCategory) formIntent.getSerializableExtra("category")));
		// The list shows the name, then 至, then the chosen date.
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(list).contains("圣诞夜特卖 至2026-12-24"), 10000));
		// a session the server has dropped gets no saved contact, but the discount kinds still load
		ShareProUtils.saveLoginSession(main, "expired");
		// Opens the same form again to check that the kind spinner still loads while logged out.
		Spinner kinds = (Spinner) AppDriver.start(formIntent).findViewById(R.id.discount_edit_kind_text);
		assertTrue(AppDriver.waitFor(() -> kinds.getAdapter() != null && kinds.getAdapter().getCount() > 0, 10000));
	}

	@Test
	public void choosingAKindWhileLoggedOutOpensLogin() throws Exception {
		MainActivity main = launch();
		Activity kinds = AppDriver.start(AppDriver.tabIntent(main, MainActivity.TAB_BBS));
		((ListView) kinds.findViewById(R.id.category_edit_item_list)).performItemClick(null, 0, 0);
		assertEquals(LoginActivity.class.getName(), next(kinds).getComponent().getClassName());
	}
}
