/*
 * Drives the merchant screens against a local server that is started before each test: the home
 * and near tabs, a listing's detail, and the screens the detail opens. Helpers reach a tab through
 * the real launch flow, find rows by title, tap options in popup filters, set a device location
 * and read map markers. Tests seed server.data or read it back. Lists load asynchronously, so a
 * filter's effect is checked by polling until the list's titles equal an expected order.
 */
package com.calsabex.vancouver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.calsabex.vancouver.activity.CateringDetailActivity;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calsabex.vancouver.activity.CategoryCommentListActivity;
import com.calsabex.vancouver.activity.FavorTopicActivity;
import com.calsabex.vancouver.activity.LoginActivity;
import com.calsabex.vancouver.bean.CategoryFavor;
import com.calsabex.vancouver.db.CategoryTelDBAction;
import com.calsabex.vancouver.gallery.GalleryAnimationActivity;
import com.calsabex.vancouver.bean.CateringListItem;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshGridView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppDriver;
import server.AppServer;

/** Jobs 2, 3, 5, 6, 8, 10-13: a merchant listing from the home tab, its detail and what the detail leads to. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {
	private AppServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	@Before
	public void start() throws Exception {
		server = AppDriver.startServer();
	}

	/** Launcher → MainActivity → the tab's list screen, once its list has loaded. */
	private Activity tab(String tag) throws Exception {
		// Goes through the launcher each time, so MainActivity gets the category list the launcher
		// passes to it.
		LaunchActivity launch = org.robolectric.Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent[] next = new Intent[1];
		assertTrue(AppDriver.waitFor(() -> (next[0] = Shadows.shadowOf(launch).getNextStartedActivity()) != null, 20000));
		Activity list = AppDriver.start(AppDriver.tabIntent((MainActivity) AppDriver.start(next[0]), tag));
		// Returns only after the tab's list has rows.
		assertTrue(AppDriver.waitFor(() -> list(list).getAdapter().getCount() > 0, 10000));
		return list;
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
	}

	/** Taps the listing row with this title and opens the screen it starts. */
	private static Activity open(Activity from, ListView list, String title) throws Exception {
		// If no row has the title, the position passed is -1.
		list.performItemClick(null, row(list, title), 0);
		return next(from);
	}

	private Activity detail(String title) throws Exception {
		Activity home = tab(MainActivity.TAB_CATEGORY);
		Activity d = open(home, list(home), title);
		// The detail counts as ready once its text shows the title.
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(d).contains(title), 10000));
		return d;
	}

	/** The home list's row for a title. */
	private static int row(ListView list, String title) {
		// Linear scan over the list's items; returns -1 when none has the title.
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(((CateringListItem) list.getItemAtPosition(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	/** Opens a PopupButton and taps the row with this text in the list (or grid) of its popup. */
	private static void pick(Activity a, int button, int listId, String text) {
		a.findViewById(button).performClick();
		// The popup is the latest PopupWindow the app showed, and its content holds the list with
		// listId.
		AbsListView lv = (AbsListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(listId);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Row views are built from the adapter instead of read as children, so rows that are
			// not laid out can still be matched.
			View v = lv.getAdapter().getView(i, null, lv);
			if (text.equals(((TextView) v.findViewById(R.id.tv)).getText().toString())) {
				lv.performItemClick(v, i, i);
				return;
			}
		}
		// Fails the test when no row has the text.
		throw new AssertionError("no " + text);
	}

	private static List<String> titles(ListView list) {
		List<String> t = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Null items are skipped, so rows without an item do not break the comparison.
			if (list.getAdapter().getItem(i) != null) {
				t.add(((CateringListItem) list.getAdapter().getItem(i)).getTitle());
			}
		}
		return t;
	}

	private static boolean reloaded(ListView list, List<String> expected) {
		// Polls for up to 5 s until the titles match the expected order exactly.
		return AppDriver.waitFor(() -> titles(list).equals(expected), 5000);
	}

	private static void at(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Sets the last known GPS fix, then starts the app's location client so it reads that fix;
		// the wait ends once the app's latitude matches, or after 2 s.
		Shadows.shadowOf((LocationManager) AppGl.Ct().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		AppGl.getInstance().mLocationClient.start();
		AppDriver.waitFor(() -> AppGl.getInstance().getLatitude() == lat, 2000);
	}

	/** Titles of the markers on an activity's map stand-in. */
	private static List<String> markers(Activity a) {
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		AppDriver.waitFor(() -> map[0] != null, 2000);
		List<String> t = new ArrayList<>();
		for (Marker m : map[0].getMarkers()) {
			t.add(m.getTitle());
		}
		return t;
	}

	private static Activity next(Activity from) throws Exception {
		// Starts the activity from the last intent that the given activity started.
		return AppDriver.start(Shadows.shadowOf(from).getNextStartedActivity());
	}

	private static void tap(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	@Test
	public void homeListFiltersBySubKindAreaAndSortsAndMapsTheListings() throws Exception {
		Activity home = tab(MainActivity.TAB_CATEGORY);
		ListView list = list(home);
		// Seven listings load on the first page.
		assertEquals(7, list.getAdapter().getCount());
		pick(home, R.id.popup_sort, R.id.lv, "评价最好");
		// Each filter narrows the one before: the rating sort keeps all seven, the sub-kind leaves
		// two and the area leaves one.
		assertTrue(reloaded(list, Arrays.asList("樱花日料", "家常小馆", "北方饺子馆", "蜀香川菜", "枫叶西餐厅", "金满楼茶餐厅", "海港自助餐")));
		pick(home, R.id.popup_greens, R.id.popupbtn_gridview, "家庭厨房");
		assertTrue(reloaded(list, Arrays.asList("家常小馆", "北方饺子馆")));
		pick(home, R.id.popup_area, R.id.child_lv, "North York");
		assertTrue(reloaded(list, Arrays.asList("北方饺子馆")));

		home.findViewById(R.id.iv_type).performClick();
		// iv_type switches from the list to the map, with one marker for each remaining listing.
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_map).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.list).getVisibility());
		assertEquals(Arrays.asList("北方饺子馆"), markers(home));
	}

	@Test
	public void nearTabMapsTheNearestAndFiltersByDistanceAndBusinessDistrict() throws Exception {
		// The location is set before the tab loads, so the near list is ordered by distance from
		// it.
		at(43.6532, -79.3980);
		Activity near = tab(MainActivity.TAB_NEAR);
		ListView list = list(near);
		assertEquals(Arrays.asList("家常小馆", "北方饺子馆", "蜀香川菜", "金满楼茶餐厅", "海港自助餐", "枫叶西餐厅", "樱花日料"), titles(list));
		pick(near, R.id.popup_area, R.id.parent_lv, "附近");
		// The parent row is picked first, then its child, in two openings of the same popup.
		pick(near, R.id.popup_area, R.id.child_lv, "1km");
		assertTrue(reloaded(list, Arrays.asList("家常小馆")));
		assertEquals(View.VISIBLE, near.findViewById(R.id.ll_map).getVisibility());
		assertEquals(Arrays.asList("家常小馆"), markers(near));
		// Choosing 商圈 replaces the distance filter, so only the district's listing remains.
		pick(near, R.id.popup_area, R.id.parent_lv, "商圈");
		pick(near, R.id.popup_area, R.id.child_lv, "Yonge & Finch");
		assertTrue(reloaded(list, Arrays.asList("蜀香川菜")));
	}

	@Test
	public void searchKeywordReloadsTheList() throws Exception {
		Activity home = tab(MainActivity.TAB_CATEGORY);
		home.findViewById(R.id.iv_search).performClick();
		Activity search = next(home);
		EditText text = (EditText) search.findViewById(R.id.yp_search_text);
		text.setText("饺子");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search key makes the search screen finish with a result, checked before that result
		// is handed back.
		assertTrue(search.isFinishing());
		// The home's pending for-result intent receives the search result, and the list reloads
		// with the key.
		Shadows.shadowOf(home).receiveResult(Shadows.shadowOf(home).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, Shadows.shadowOf(search).getResultIntent());
		assertTrue(reloaded(list(home), Arrays.asList("北方饺子馆")));
	}

	@Test
	public void detailShowsTheListingAndOpensItsIntroductionAndMap() throws Exception {
		// The 0.2 km checked below is derived from this fix and the listing's stored position.
		at(43.6532, -79.4000);
		Activity d = detail("家常小馆");
		String screen = AppDriver.screenText(d);
		for (String shown : new String[] {"88 Spadina Ave", "(416) 555-0101", "11:00-22:00", "红烧肉 鱼香肉丝", "网友留言(4)", "红烧肉很入味"}) {
			assertTrue(shown, screen.contains(shown));
		}
		String km = ((TextView) d.findViewById(R.id.catering_detail_location_distance)).getText().toString();
		// The distance text ends in "km"; that is stripped, and the number is compared within
		// 0.001.
		assertEquals(0.2, Double.parseDouble(km.replace("km", "")), 0.001);
		// With the default opening time, the arrow is hidden.
		assertEquals(View.GONE, d.findViewById(R.id.catering_detail_business_hours_arrow).getVisibility());

		d.findViewById(R.id.catering_detail_introduction_layout).performClick();
		Activity intro = next(d);
		// The introduction screen passes its text to the WebView through loadDataWithBaseURL.
		assertTrue(Shadows.shadowOf((WebView) intro.findViewById(R.id.merchant_detail_webview)).getLastLoadDataWithBaseURL().data
				.contains("地道家常菜，量大实惠。"));
		d.findViewById(R.id.catering_detail_location_layout).performClick();
		Activity map = next(d);
		assertEquals(Arrays.asList("88 Spadina Ave"), markers(map));
	}

	@Test
	public void detailListsWeeklyOpeningHoursOnTap() throws Exception {
		JsonObject opentime = JsonParser.parseString("{\"timetype\":\"more\",\"weektime\":[{\"weekname\":\"周一\",\"time\":\"休息\"},"
				+ "{\"weekname\":\"周二至周日\",\"time\":\"11:00-22:00\"}]}").getAsJsonObject();
		// Replaces listing 1001's opening time with a weekly list before the detail loads.
		server.data.find("items", "itemid", "1001").add("opentime", opentime);
		Activity d = detail("家常小馆");
		// The first entry shows inline, with the weekday and the time joined by two spaces.
		assertEquals("周一  休息", ((TextView) d.findViewById(R.id.catering_detail_business_hours_text)).getText().toString());
		View more = d.findViewById(R.id.catering_detail_business_hours_more);
		assertEquals(View.GONE, more.getVisibility());
		d.findViewById(R.id.catering_detail_business_hours_layout).performClick();
		// A tap shows the panel holding the remaining entries.
		assertEquals(View.VISIBLE, more.getVisibility());
		assertTrue(AppDriver.screenText(d).contains("周二至周日  11:00-22:00"));
	}

	@Test
	public void nearbyRowListsOnlyTheMerchantsWithinTheListingsRadius() throws Exception {
		Activity d = detail("家常小馆");
		d.findViewById(R.id.catering_detail_near_layout).performClick();
		Activity near = next(d);
		assertTrue(reloaded(list(near), Arrays.asList("家常小馆"))); // 北方饺子馆 and the others are km away
	}

	@Test
	public void photosByTypeOpenTheGallery() throws Exception {
		Activity d = detail("家常小馆");
		d.findViewById(R.id.catering_detail_img).performClick();
		Activity photos = next(d);
		GridView grid = ((PullToRefreshGridView) photos.findViewById(R.id.grid)).getRefreshableView();
		// Four photos in all; checking the dish button leaves two.
		assertTrue(AppDriver.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4, 5000));
		((RadioButton) photos.findViewById(R.id.rb_dish)).setChecked(true);
		assertTrue(AppDriver.waitFor(() -> grid.getAdapter().getCount() == 2, 5000));
		// Index 1 of the dish photos opens the gallery at position 2 of 2, with that photo's URL
		// at index 1.
		grid.performItemClick(null, 1, 1);
		Activity gallery = next(photos);
		assertEquals(GalleryAnimationActivity.class, gallery.getClass());
		assertEquals("http://img.service.example/upload/1001/yuxiangrousi.jpg", gallery.getIntent().getStringArrayListExtra("urls").get(1));
		assertEquals("2", ((TextView) gallery.findViewById(R.id.position)).getText().toString());
		assertEquals("2", ((TextView) gallery.findViewById(R.id.sum)).getText().toString());
	}

	@Test
	public void reviewsRowListsTheListingsReviews() throws Exception {
		Activity d = detail("家常小馆");
		d.findViewById(R.id.catering_detail_comment_layout).performClick();
		Activity reviews = next(d);
		ListView list = ((PullToRefreshListView) reviews.findViewById(R.id.category_comment_list_list)).getRefreshableView();
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 4, 5000));
		// Each row shows its number, user, date and text.
		assertTrue(AppDriver.screenText(reviews).contains("1. alice 2024-12-08 红烧肉很入味，分量足。"));
	}

	@Test
	public void categoryReviewListShowsTheListingsReviews() throws Exception {
		// Started directly with itemid "1002", without going through a detail screen.
		Activity reviews = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), CategoryCommentListActivity.class)
				.putExtra("itemid", "1002"));
		ListView list = ((PullToRefreshListView) reviews.findViewById(R.id.category_comment_list_list)).getRefreshableView();
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
		assertTrue(AppDriver.screenText(reviews).contains("水煮鱼够辣"));
	}

	@Test
	public void favouriteAsksLoggedOutUserToLogInThenShowsInTheirFavourites() throws Exception {
		Activity d = detail("家常小馆");
		d.findViewById(R.id.catering_detail_fav_btn).performClick();
		// Logged out, the button starts the login screen instead; after loginAs, the same tap
		// saves the favourite.
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		AppDriver.loginAs(d, server, "alice");
		d.findViewById(R.id.catering_detail_fav_btn).performClick();
		assertTrue(AppDriver.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		Activity favs = AppDriver.start(new Intent(d, FavorTopicActivity.class));
		// A favourites row shows its number, title and category name.
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(favs).contains("1. 家常小馆 家庭厨房"), 5000));
	}

	@Test
	public void reportAsksLoggedOutUserToLogInThenRecordsQuickAndWrittenReports() throws Exception {
		Activity d = detail("家常小馆");
		d.findViewById(R.id.catering_detail_report_btn).performClick();
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		AppDriver.loginAs(d, server, "alice");
		d.findViewById(R.id.catering_detail_report_btn).performClick();
		// btn_shut files a quick report with type "0" and an empty reason.
		tap(ShadowDialog.getLatestDialog(), R.id.btn_shut);
		assertTrue(AppDriver.waitFor(() -> "感谢您的反馈，我们会尽快核实".equals(ShadowToast.getTextOfLatestToast()), 5000));
		d.findViewById(R.id.catering_detail_report_btn).performClick();
		// btn_other opens the written report screen, whose text becomes the reason with type 其他.
		tap(ShadowDialog.getLatestDialog(), R.id.btn_other);
		Activity error = next(d);
		((EditText) error.findViewById(R.id.category_error_content)).setText("已搬到 90 Spadina Ave");
		error.findViewById(R.id.category_error_submit).performClick();
		assertTrue(AppDriver.waitFor(error::isFinishing, 5000));
		// The records are compared without their addtime values, so the expected JSON can be
		// fixed.
		assertEquals("[{\"uid\":\"101\",\"itemid\":\"1001\",\"method\":\"info.item.report\",\"type\":\"0\",\"reason\":\"\"},"
				+ "{\"uid\":\"101\",\"itemid\":\"1001\",\"method\":\"info.item.finderror\",\"type\":\"其他\",\"reason\":\"已搬到 90 Spadina Ave\"}]",
				withoutTimes(server.data.array("reports")));
	}

	@Test
	public void callConfirmsDialsAndRecordsTheCall() throws Exception {
		Activity d = detail("家常小馆");
		d.findViewById(R.id.catering_detail_tel_layout).performClick();
		Dialog tel = ShadowDialog.getLatestDialog();
		assertEquals("(416) 555-0101", ((TextView) tel.findViewById(R.id.dialog_tel_number)).getText().toString());
		// Confirming in the dial dialog starts an intent whose tel: URI uses the number as shown.
		tap(tel, R.id.dialog_tel_call);
		Intent call = Shadows.shadowOf(d).getNextStartedActivity();
		assertEquals("tel:(416) 555-0101", call.getDataString());
		List<CategoryFavor> calls = CategoryTelDBAction.getInstance(d).searchAllHistory();
		// The call is also saved to the local call history, and the newest entry is last in the
		// list.
		CategoryFavor called = calls.get(calls.size() - 1);
		assertEquals("家常小馆", called.getTitle());
		assertEquals("家庭厨房", called.getCategoryname());
	}

	@Test
	public void shareReportsBackFromThePlatform() throws Exception {
		Activity d = detail("家常小馆");
		d.findViewById(R.id.catering_detail_share).performClick();
		// Tapping a platform in the share dialog ends with the success toast.
		tap(ShadowDialog.getLatestDialog(), R.id.ib_facebook);
		assertTrue(AppDriver.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void anEmptyPageEndsThePaging() throws Exception {
		// Thirteen copies of listing 1007, with ids 3000 to 3012, raise the first load to 20 rows.
		for (int i = 0; i < 13; i++) {
			JsonObject extra = server.data.find("items", "itemid", "1007").deepCopy();
			extra.addProperty("itemid", String.valueOf(3000 + i));
			server.data.array("items").add(extra);
		}
		Activity home = tab(MainActivity.TAB_CATEGORY);
		ListView list = list(home);
		assertEquals(20, list.getAdapter().getCount());
		list.setSelection(19);
		assertTrue(AppDriver.waitFor(() -> list.getLastVisiblePosition() == 19, 2000));
		((PullToRefreshListView) home.findViewById(R.id.list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(AppDriver.waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The next page is empty: the toast shows and the count stays at 20.
		assertEquals(20, list.getAdapter().getCount());
	}

	private static String withoutTimes(JsonArray a) {
		// Works on a copy, so the server's stored records keep their addtime.
		JsonArray copy = a.deepCopy();
		for (JsonElement e : copy) {
			e.getAsJsonObject().remove("addtime");
		}
		return copy.toString();
	}
}
