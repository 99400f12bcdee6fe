package com.calsabex.vancouver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.calsabex.vancouver.activity.*;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.CategorySearchDBAction;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;

import host.AppDriver;
import server.AppServer;

/** Jobs 4, 14-19, 44: classifieds home, all categories, search, the type lists and details, flyers, discover, web pages. */
@RunWith(RobolectricTestRunner.class)
public class ClassifiedTest {
	private AppServer server;

	@Before
	public void start() throws Exception {
		server = AppDriver.startServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The classifieds home, once it has loaded and stored the categories. */
	private Activity home() {
		Activity home = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		// Waiting for this text ensures the categories are loaded and stored. Later steps depend
		// on those stored categories.
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(home).contains("免费广告"), 10000));
		return home;
	}

	private static Intent next(Activity a) {
		// A one-slot array lets the lambda keep the intent it found. Each getNextStartedActivity
		// call consumes one intent, so successive calls return the started screens in order.
		Intent[] next = new Intent[1];
		assertTrue(AppDriver.waitFor(() -> (next[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null, 10000));
		return next[0];
	}

	/** Starts the screen and waits until its text shows all the given texts. */
	private static Activity open(Intent intent, String... texts) throws Exception {
		Activity a = AppDriver.start(intent);
		assertTrue(AppDriver.waitFor(() -> {
			String s = AppDriver.screenText(a);
			for (String t : texts) {
				if (!s.contains(t)) return false;
			}
			return true;
		}, 10000));
		return a;
	}

	/**
	 * Builds the category extra that a list screen needs. The name is "分类" plus the cid, so cid 21
	 * gives "分类21".
	 */
	private static Intent list(Class<?> screen, String cid, String parentId) {
		ParentCategory c = new ParentCategory();
		c.setCid(cid);
		c.setName("分类" + cid);
		c.setParentId(parentId);
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("category", c);
	}

	/** The first shown list or grid of a view tree that has rows. */
	private static AdapterView<?> rows(View v) {
		if (v instanceof AdapterView && v.isShown() && ((AdapterView<?>) v).getAdapter() != null
				&& ((AdapterView<?>) v).getAdapter().getCount() > 0) {
			return (AdapterView<?>) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> r = rows(((ViewGroup) v).getChildAt(i));
				if (r != null) return r;
			}
		}
		return null;
	}

	/**
	 * Joins the text of every TextView under v with spaces, so a row can be matched on any of its
	 * fields with contains.
	 */
	private static String text(View v) {
		StringBuilder sb = new StringBuilder(v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(' ').append(text(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private static View viewWithText(View v, String t) {
		// Uses contentEquals because getText returns a CharSequence, which may not be a String.
		if (v instanceof android.widget.TextView && t.contentEquals(((android.widget.TextView) v).getText())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = viewWithText(((ViewGroup) v).getChildAt(i), t);
			if (r != null) return r;
		}
		return null;
	}

	/** Taps the row of the screen's list whose text contains the given text. */
	private static void tap(View root, String text) {
		AdapterView<?> lv = rows(root);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (text(row).contains(text)) {
				lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Opens a filter button's popup and taps its row at the position. */
	private static void pick(Activity a, int button, int position) {
		a.findViewById(button).performClick();
		ListView lv = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
		lv.performItemClick(null, position, 0);
	}

	@Test
	public void job16_homeAndAllCategoriesOpenTheTappedCategorysList() throws Exception {
		Activity home = home();
		home.findViewById(R.id.category_all).performClick();
		Activity all = open(next(home), "房屋租赁");
		tap(all.getWindow().getDecorView(), "房屋租赁");
		Intent rental = next(all);
		assertEquals(RentalListActivity.class.getName(), rental.getComponent().getClassName());
		String s = AppDriver.screenText(open(rental, "市中心一房一厅出租", "求租列治文单间"));
		// The absence of a dating listing shows the list holds only the tapped category.
		assertFalse(s.contains("阳光男生找女友"));
	}

	@Test
	public void job16_allCategoriesNameTheEventKindsAsTheAppDoes() throws Exception {
		Activity home = home();
		home.findViewById(R.id.category_all).performClick();
		Activity all = open(next(home), "周末好去处", "娱乐演出", "社团公益", "教育工商", "同城活动");
		tap(all.getWindow().getDecorView(), "周末好去处");
		open(next(all), "周末爵士音乐会");
	}

	@Test
	public void job16_homeFreeAdsFolderOpensTheRideList() throws Exception {
		Activity home = home();
		viewWithText(home.getWindow().getDecorView(), "免费广告").performClick();
		tap(home.findViewById(R.id.category_folder_gridview), "顺风车");
		open(next(home), "每天列治文到市中心上班", "周末求搭车去西雅图");
	}

	@Test
	public void job17_homeTileOpensPickUpListOfItsOwnKind() throws Exception {
		Activity home = home();
		home.findViewById(R.id.category_pick_layout).performClick();
		String s = AppDriver.screenText(open(next(home), "机场接送专线"));
		assertFalse(s.contains("诚信搬家"));
	}

	@Test
	public void job17_kindFilterNarrowsTheRentalList() throws Exception {
		Activity rental = open(list(RentalListActivity.class, "21", "1"), "市中心一房一厅出租", "求租列治文单间");
		// After picking row 2 of the kind popup, only the wanted-to-rent listing should remain.
		pick(rental, R.id.rental_list_kind, 2);
		assertTrue(AppDriver.waitFor(() -> !AppDriver.screenText(rental).contains("市中心一房一厅出租"), 10000));
		assertTrue(AppDriver.screenText(rental).contains("求租列治文单间"));
	}

	@Test
	public void job17_discountTimeFilterKeepsWhatRunsThenAndTimeSortPutsTheSoonestFirst() throws Exception {
		// Dates are computed from today so the test keeps working over time. One copy of listing
		// 3101 starts in 10 days, the other ended today.
		LocalDate today = LocalDate.now();
		String[][] added = { { "3191", "十天后开业酬宾", today.plusDays(10).toString(), today.plusDays(20).toString() },
				{ "3190", "今日限时特价", today.minusDays(1).toString(), today.toString() } };
		for (String[] d : added) {
			JsonObject it = server.data.find("items", "itemid", "3101").deepCopy();
			it.addProperty("itemid", d[0]);
			it.addProperty("title", d[1]);
			it.addProperty("starttime", d[2]);
			it.addProperty("endtime", d[3]);
			server.data.array("items").add(it);
		}
		Activity a = open(list(DiscountListActivity.class, "11", "1"), "十天后开业酬宾", "今日限时特价");
		pick(a, R.id.discount_list_time, 1); // 今天
		assertTrue(AppDriver.waitFor(() -> !AppDriver.screenText(a).contains("十天后开业酬宾"), 10000));
		assertTrue(AppDriver.screenText(a).contains("今日限时特价"));
		pick(a, R.id.discount_list_time, 4); // 最近一月
		pick(a, R.id.discount_list_sort, 2); // 活动时间
		// Sorting by event time must put the listing that ended today before the one that starts
		// in 10 days.
		assertTrue(AppDriver.waitFor(() -> {
			String s = AppDriver.screenText(a);
			return s.contains("十天后开业酬宾") && s.indexOf("今日限时特价") < s.indexOf("十天后开业酬宾");
		}, 10000));
	}

	@Test
	public void job17_searchBoxNarrowsTheEventList() throws Exception {
		Activity events = open(list(EventListActivity.class, "10", "1"), "周末爵士音乐会", "列治文新春庙会");
		events.findViewById(R.id.event_list_search).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = Shadows.shadowOf(events).getNextStartedActivityForResult();
		Activity box = AppDriver.start(asked.intent);
		((EditText) box.findViewById(R.id.yp_search_text)).setText("庙会");
		((EditText) box.findViewById(R.id.yp_search_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(box.isFinishing());
		Shadows.shadowOf(events).receiveResult(asked.intent, Activity.RESULT_OK, Shadows.shadowOf(box).getResultIntent());
		assertTrue(AppDriver.waitFor(() -> !AppDriver.screenText(events).contains("周末爵士音乐会"), 10000));
		assertTrue(AppDriver.screenText(events).contains("列治文新春庙会"));
	}

	/** Adds 21 help listings, 求助第1条 … 求助第21条, after the seed one: a full first page and a second. */
	private void addHelpListings() {
		JsonObject help = server.data.find("items", "itemid", "3801");
		for (int i = 1; i <= 21; i++) {
			JsonObject more = help.deepCopy();
			// The ids run from 3811 (i = 1) to 3831 (i = 21).
			more.addProperty("itemid", "38" + (10 + i));
			more.addProperty("title", "求助第" + i + "条");
			server.data.array("items").add(more);
		}
	}

	@Test
	public void job17_lastPageEndsTheListWithItsFooter() throws Exception {
		addHelpListings();
		// The seed listing plus 求助第1条 to 求助第19条 fill the first page of 20 rows.
		Activity a = open(list(HelpListActivity.class, "23", "1"), "求助第19条");
		PullToRefreshListView ptr = a.findViewById(R.id.help_list_listview);
		ListView lv = ptr.getRefreshableView();
		assertEquals(20, lv.getAdapter().getCount());
		// This add footer appears only once the last page has loaded.
		assertFalse(AppDriver.screenText(a).contains("免费发布信息"));
		lv.setSelection(19);
		AppDriver.waitFor(() -> lv.getLastVisiblePosition() == 19, 2000);
		// Reporting the idle scroll state while the last row is visible is what asks for the next
		// page.
		ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(a).contains("求助第21条"), 10000));
		assertEquals(24, lv.getAdapter().getCount()); // 22 listings, the load footer, the "add" footer of the last page
	}

	@Test
	public void job17_searchKeepsItsKeyForTheNextPage() throws Exception {
		addHelpListings();
		Activity a = open(list(HelpListActivity.class, "23", "1"), "求助第19条");
		a.findViewById(R.id.help_list_search).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = Shadows.shadowOf(a).getNextStartedActivityForResult();
		// The key is handed back directly, without opening the search screen.
		Shadows.shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("skey", "求助第"));
		PullToRefreshListView ptr = a.findViewById(R.id.help_list_listview);
		ListView lv = ptr.getRefreshableView();
		assertTrue(AppDriver.waitFor(() -> !AppDriver.screenText(a).contains("求推荐靠谱的搬家师傅"), 10000));
		lv.setSelection(19);
		AppDriver.waitFor(() -> lv.getLastVisiblePosition() == 19, 2000);
		ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// More than 21 rows means the second page of matches has arrived.
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter().getCount() > 21, 10000));
		assertTrue(AppDriver.screenText(a).contains("求助第21条"));
		assertFalse(AppDriver.screenText(a).contains("求推荐靠谱的搬家师傅"));
		assertEquals(23, lv.getAdapter().getCount()); // the 21 matches and the two footers
	}

	@Test
	public void job17_eachListsAddRowAsksLoginThenOpensTheForm() throws Exception {
		// The screens and cids are paired by index, so both arrays must stay in the same order and
		// have the same length.
		Class<?>[] lists = { HelpListActivity.class, RentalListActivity.class, RideListActivity.class, EventListActivity.class,
				DatingListActivity.class, ReturnListActivity.class, TravelListActivity.class, YPListActivity.class };
		String[] cids = { "23", "21", "19", "10", "22", "20", "18", "24" };
		for (int i = 0; i < lists.length; i++) {
			String add = lists[i] == YPListActivity.class ? "添加商户" : "免费发布信息"; // only the YP list names its own row
			Activity a = open(list(lists[i], cids[i], "1"), add);
			tap(a.getWindow().getDecorView(), add);
			// While logged out, the add row opens the login screen instead of the form.
			assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		}
		Activity help = open(list(HelpListActivity.class, "23", "1"), "免费发布信息");
		AppDriver.loginAs(help, server, "alice");
		tap(help.getWindow().getDecorView(), "免费发布信息");
		assertEquals(HelpEditActivity.class.getName(), next(help).getComponent().getClassName());
	}

	@Test
	public void job18_eachKindsListOpensItsDetailWithContactOrComments() throws Exception {
		// Each entry holds the screen, cid, parent id, a listing title, and a text that is only
		// shown on that listing's detail page.
		Object[][] kinds = { { EventListActivity.class, "10", "1", "周末爵士音乐会", "去年去过，很棒！" }, // its comment (by bob)
				{ DiscountListActivity.class, "11", "1", "超市海鲜八折", "(604) 555-0311" },
				{ TravelListActivity.class, "18", "1", "洛基山五日游找伴", "陈先生" },
				{ RideListActivity.class, "19", "1", "每天列治文到市中心上班", "赵师傅" },
				{ ReturnListActivity.class, "20", "1", "12月底回上海可带物", "周女士" },
				{ RentalListActivity.class, "21", "1", "市中心一房一厅出租", "吴先生" },
				{ DatingListActivity.class, "22", "1", "阳光男生找女友", "小林" },
				{ HelpListActivity.class, "23", "1", "求推荐靠谱的搬家师傅", "冯先生" },
				{ YPListActivity.class, "24", "1", "温哥华华人律师楼", "(604) 555-0391" },
				{ PickListActivity.class, "35", "2", "诚信搬家", "(604) 555-0394" } };
		home(); // the pick-up list reads its kinds from the stored categories
		for (Object[] k : kinds) {
			Activity a = open(list((Class<?>) k[0], (String) k[1], (String) k[2]), (String) k[3]);
			tap(a.getWindow().getDecorView(), (String) k[3]);
			open(next(a), (String) k[3], (String) k[4]);
		}
	}

	@Test
	public void job18_yellowPagesRowShowsTheListingsWholeTags() throws Exception {
		assertTrue(AppDriver.screenText(open(list(YPListActivity.class, "127", "126"), "大华超市")).contains("超市,亚洲食品"));
	}

	@Test
	public void job18_listingsReviewListShowsTheReviewsFormatting() throws Exception {
		// Setting the count to 1 makes the detail page show the review. The <b> tag must be
		// applied, so only "音响一流" appears as text.
		server.data.find("items", "itemid", "3901").addProperty("comments", "1");
		JsonObject review = server.data.find("comments", "itemid", "3001").deepCopy();
		review.addProperty("itemid", "3901");
		review.addProperty("message", "音响<b>一流</b>");
		server.data.array("comments").add(review);
		Activity list = open(list(YPListActivity.class, "24", "1"), "温哥华华人律师楼");
		tap(list.getWindow().getDecorView(), "温哥华华人律师楼");
		Activity detail = open(next(list), "音响一流");
		((View) viewWithText(detail.getWindow().getDecorView(), "音响一流").getParent()).performClick();
		open(next(detail), "音响一流"); // the review list, its tags applied rather than shown
	}

	@Test
	public void job18_datingPhotoOpensInTheGallery() throws Exception {
		Activity list = open(list(DatingListActivity.class, "22", "1"), "阳光男生找女友");
		tap(list.getWindow().getDecorView(), "阳光男生找女友");
		Activity detail = open(next(list), "喜欢运动和旅行");
		detail.findViewById(R.id.dating_detail_logo).performClick();
		assertEquals("http://img.service.example/upload/dating/3701.jpg", next(detail).getStringArrayListExtra("urls").get(0));
	}

	@Test
	public void job18_detailContactCallAndReportAskLoginThenWork() throws Exception {
		Activity list = open(list(RentalListActivity.class, "21", "1"), "市中心一房一厅出租");
		tap(list.getWindow().getDecorView(), "市中心一房一厅出租");
		Activity detail = open(next(list), "吴先生");
		detail.findViewById(R.id.rental_detail_contact_layout).performClick();
		assertEquals(LoginActivity.class.getName(), next(detail).getComponent().getClassName());

		AppDriver.loginAs(detail, server, "bob");
		detail.findViewById(R.id.rental_detail_contact_layout).performClick();
		Intent pm = next(detail);
		assertEquals(SendPMActivity.class.getName(), pm.getComponent().getClassName());
		// This is the listing owner's uid followed by a comma.
		assertEquals("101,", pm.getStringExtra("uid"));
		detail.findViewById(R.id.rental_detail_tel_layout).performClick();
		android.app.Dialog tel = ShadowDialog.getLatestDialog();
		assertTrue(text(tel.getWindow().getDecorView()).contains("(604) 555-0361"));
		tel.findViewById(R.id.dialog_tel_call).performClick();
		assertEquals("tel:(604) 555-0361", next(detail).getDataString());
		detail.findViewById(R.id.rental_detail_error).performClick();
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("价格欺诈"));
	}

	@Test
	public void job4_searchSuggestsThenShowsResultsThatOpenAListing() throws Exception {
		Activity home = home();
		home.findViewById(R.id.category_search).performClick();
		Activity search = AppDriver.start(next(home));
		EditText box = search.findViewById(R.id.et_search);
		box.setText("超市");
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(search).contains("大华超市"), 10000));
		// The search action both stores the key in the history and starts the results screen.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent result = next(search);
		assertEquals("超市", result.getStringExtra("skey"));
		assertTrue(CategorySearchDBAction.getInstance(search).searchAllHistory().contains("超市"));
		Activity found = open(result, "超市海鲜八折", "大华超市本周传单");
		tap(found.findViewById(R.id.lv), "超市海鲜八折");
		Intent detail = next(found);
		assertEquals(DiscountDetailActivity.class.getName(), detail.getComponent().getClassName());
		open(detail, "超市海鲜八折", "(604) 555-0311");
	}

	@Test
	public void job4_searchWithNoMatchShowsNoResults() throws Exception {
		home();
		Activity found = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
				CategorySearchResultActivity.class).putExtra("skey", "无此关键词"));
		// With no match, both the result list and the recommendations are hidden.
		assertTrue(AppDriver.waitFor(() -> found.findViewById(R.id.lv).getVisibility() == View.GONE, 10000));
		assertEquals(View.GONE, found.findViewById(R.id.ll_recommend).getVisibility());
	}

	@Test
	public void job19_flyerOpensItsPagesInTheGallery() throws Exception {
		Activity flyers = open(list(FlyerListActivity.class, "12", "1"), "大华超市本周传单");
		tap(flyers.getWindow().getDecorView(), "大华超市本周传单");
		Intent gallery = next(flyers);
		assertTrue(gallery.getComponent().getClassName().endsWith("GalleryAnimationActivity"));
		// the app clears its url list right after starting the gallery (an unparcelled intent shares it), so count the pages' frames
		assertEquals(2, ((java.util.List<?>) gallery.getSerializableExtra("rect")).size());
	}

	@Test
	public void job14_toReviewListShowsMerchantsOnceLoggedIn() throws Exception {
		Activity home = home();
		AppDriver.loginAs(home, server, "alice");
		home.findViewById(R.id.category_comment_layout).performClick();
		Intent recommend = next(home);
		assertEquals(RecommendListActivity.class.getName(), recommend.getComponent().getClassName());
		// "浏览过" marks merchants the user has opened.
		Activity list = open(recommend, "蜀香川菜 浏览过", "湖畔酒吧 浏览过", "附近", "热门商户");
		assertFalse(AppDriver.screenText(list).contains("樱花日料 浏览过")); // not opened
		assertFalse(AppDriver.screenText(list).contains("海港自助餐 浏览过")); // opened, but reviewed already
	}

	@Test
	public void job15_discoverTabOpensNearbyFoodAndAsksLoginForToReview() throws Exception {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent[] main = new Intent[1];
		// Allows 20 s here, longer than elsewhere, for the launch screen to move on to the main
		// screen.
		assertTrue(AppDriver.waitFor(() -> (main[0] = Shadows.shadowOf(launch).getNextStartedActivity()) != null, 20000));
		Activity tab = AppDriver.start(AppDriver.tabIntent((MainActivity) AppDriver.start(main[0]), MainActivity.TAB_DISCOVER));
		assertTrue(AppDriver.screenText(tab).contains("附近美食"));
		tab.findViewById(R.id.discover_near).performClick();
		Intent near = next(tab);
		assertEquals(NearCateringActivity.class.getName(), near.getComponent().getClassName());
		// The near tile passes the category with cid 8.
		assertEquals("8", ((ParentCategory) near.getSerializableExtra("category")).getCid());
		tab.findViewById(R.id.discover_comment).performClick();
		assertEquals(LoginActivity.class.getName(), next(tab).getComponent().getClassName());
	}

	@Test
	public void job15_discoverListsNearbyMerchantsThatOpenTheirDetail() throws Exception {
		home();
		Activity discover = open(new Intent(RuntimeEnvironment.getApplication(), DiscoverActivity.class), "家常小馆");
		tap(discover.findViewById(R.id.discover_list), "家常小馆");
		Intent detail = next(discover);
		assertEquals(CateringDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("itemid"));
	}

	@Test
	public void job44_discoverTileAndHotMerchantLinkOpenTheirPages() throws Exception {
		Activity tiles = Robolectric.buildActivity(DiscoverActivity1.class).setup().get();
		tiles.findViewById(R.id.discover_cf).performClick();
		Activity web = AppDriver.start(next(tiles));
		assertEquals("http://info.forum.example/eat/EatDissList.aspx?id=3",
				Shadows.shadowOf((WebView) web.findViewById(R.id.webview_webview)).getLastLoadedUrl());

		Activity hot = Robolectric.buildActivity(HotMerchantActivity.class).setup().get();
		WebView page = hot.findViewById(R.id.merchant_detail_webview);
		// Calls the WebViewClient directly, as if the page had followed a link. The app then opens
		// the link in its own web screen.
		Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://cn.portal.example/r/1.html");
		web = AppDriver.start(next(hot));
		assertEquals("http://cn.portal.example/r/1.html",
				Shadows.shadowOf((WebView) web.findViewById(R.id.webview_webview)).getLastLoadedUrl());
	}
}
