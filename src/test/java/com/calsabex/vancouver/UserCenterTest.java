/*
 * Robolectric tests drive the app's user-centre screens against an AppServer, giving each test its
 * own server and then reading and changing its data store directly. A test usually logs a user in,
 * seeds or reassigns JSON records, and walks from screen to screen by clicking views. Each screen
 * a click asks for is started with AppDriver, and the test then asserts on screen text, adapter
 * counts, or the records the app wrote back. The helpers share one pattern: click, take the intent
 * that Robolectric recorded, check its target class, and start it.
 */
package com.calsabex.vancouver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calsabex.vancouver.activity.FansListActivity;
import com.calsabex.vancouver.activity.FavorTopicActivity;
import com.calsabex.vancouver.activity.LoginActivity;
import com.calsabex.vancouver.activity.Mine1Activity;
import com.calsabex.vancouver.activity.MineActivity;
import com.calsabex.vancouver.activity.MineCategoryActivity;
import com.calsabex.vancouver.activity.MyCommentActivity;
import com.calsabex.vancouver.activity.MyHistoryActivity;
import com.calsabex.vancouver.activity.MyPublishActivity;
import com.calsabex.vancouver.activity.MyTelActivity;
import com.calsabex.vancouver.activity.NearbyActivity;
import com.calsabex.vancouver.activity.NoticeListActivity;
import com.calsabex.vancouver.activity.PMDetailActivity;
import com.calsabex.vancouver.activity.PMListActivity;
import com.calsabex.vancouver.activity.TopicDetailActivity;
import com.calsabex.vancouver.activity.UserCategoryActivity;
import com.calsabex.vancouver.activity.UserInfoActivity;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.util.ImageUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import host.AppDriver;
import server.AppServer;

/** User centre (jobs 28, 30-33): the mine tab's lists, other users and follows, notices, nearby people, forum "mine". */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
	/**
	 * Created in start() and stopped in stop(), so records seeded or changed by one test never
	 * reach the next.
	 */
	private AppServer server;
	private Context app;

	/**
	 * Runs before every test, so every test begins with a freshly started server and its data.
	 */
	@Before
	public void start() throws Exception {
		server = AppDriver.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * JUnit runs this even when a test's assertion fails, so the server is always stopped before
	 * the next test starts another.
	 */
	@After
	public void stop() {
		server.stop();
	}

	/** Launcher → main screen → its mine tab (the categories the lists filter by are synced on the way). */
	private Mine1Activity mineTab() throws Exception {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// A one-element array lets the lambda store the intent it finds, since a lambda may only
		// capture effectively final locals.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the poll must keep the one it
		// finds rather than fetching it again afterwards.
		assertTrue(AppDriver.waitFor(() -> (next[0] = Shadows.shadowOf(launch).getNextStartedActivity()) != null, 20000));
		MainActivity main = (MainActivity) AppDriver.start(next[0]);
		// Builds the main screen's intent for its mine tab and starts that tab as its own
		// activity.
		return (Mine1Activity) AppDriver.start(AppDriver.tabIntent(main, MainActivity.TAB_MINE));
	}

	/** Taps a view and starts the screen it asks for, checking which one. */
	private static Activity tap(Activity from, int id, Class<?> expected) throws Exception {
		// performClick runs the listener at once, so any intent it starts is already recorded when
		// the next line reads it.
		from.findViewById(id).performClick();
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		// A null intent fails here with an exception, and a different target fails the assertion,
		// so a wrong navigation stops the test.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return AppDriver.start(intent);
	}

	private static ListView list(Activity a, int id) {
		// The id names the pull-to-refresh wrapper, while adapter and row checks need the ListView
		// inside it.
		return (ListView) ((PullToRefreshBase<?>) a.findViewById(id)).getRefreshableView();
	}

	private static boolean shows(Activity a, String text) {
		// Returns false rather than throwing after 10 s, so callers wrap it in assertTrue or
		// assertFalse.
		return AppDriver.waitFor(() -> AppDriver.screenText(a).contains(text), 10000);
	}

	/** Taps a list row; the intent of the screen it asks for. */
	private static Intent tapRow(Activity from, ListView list, int position, Class<?> expected) {
		// The row is built from the adapter rather than taken from the list's children, so this
		// works even before the list has laid out any rows.
		View row = list.getAdapter().getView(position, null, list);
		// The position is passed as the row id as well.
		list.performItemClick(row, position, position);
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private JsonObject seed(String key, String json) {
		// Gson's parseString parses leniently, which accepts the single-quoted values and unquoted
		// keys that the seed strings use.
		JsonObject o = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
		// The record is appended to the server's named collection, creating the work for whatever
		// endpoint reads that key.
		server.data.array(key).add(o);
		return o;
	}

	/** A like and an @ from bob to alice, as the forum area records them. */
	private void seedNotices() {
		// Both notices go to uid 101, alice in these tests, and have nisview '0', so both count as
		// unread; nid 2 has the later time, so it lists first.
		seed("notices", "{nid:'1', ntype:'7', nfromuid:'102', nfromname:'bob', ntouid:'101', ntid:'3002', fid:'1',"
				+ " ntitle:'温哥华春天的樱花', ncreatetime:'2024-12-07 19:33:20', md:'12-07', nisview:'0'}");
		seed("notices", "{nid:'2', ntype:'2', nfromuid:'102', nfromname:'bob', ntouid:'101', ntid:'3001', fid:'1',"
				+ " ntitle:'周末去爬山吗 @alice', ncreatetime:'2024-12-08 09:26:40', md:'12-08', nisview:'0'}");
	}

	@Test
	public void mineTabShowsFavouritesHistoryPostsAndReviews() throws Exception {
		// Every test except the logged-out one signs in first, because the screens under test show
		// a member's own data.
		AppDriver.loginAs(app, server, "alice");
		seed("favorites", "{favoriteid:'7', uid:'101', itemid:'1003', cid:'42', title:'海港自助餐', addtime:'1733000000'}");
		// Makes alice the owner of an existing item, so her posts list has an entry.
		server.data.find("items", "itemid", "1005").addProperty("uid", "101");
		// A review by alice, which the reviews list should show.
		seed("comments", "{itemid:'1006', uid:'101', username:'alice', score:'5', message:'好吃', piclist:'', addtime:'1733100000'}");
		Mine1Activity mine = mineTab();
		assertTrue(shows(mine, "alice"));

		Activity favs = tap(mine, R.id.mine_fav, FavorTopicActivity.class);
		assertTrue(shows(favs, "海港自助餐"));
		ListView favList = list(favs, R.id.favor_topic_list);
		// The phone button on the first favourite row opens a call dialog, and confirming it gives
		// the call list below a row to show.
		favList.getAdapter().getView(0, null, favList).findViewById(R.id.category_favor_tel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tel_call).performClick(); // the call is logged
		// Each tap starts again from the mine tab, which is still available after the earlier
		// screens were started.
		assertTrue(shows(tap(mine, R.id.mine_call, MyTelActivity.class), "海港自助餐"));
		assertTrue(shows(tap(mine, R.id.mine_foot, MyHistoryActivity.class), "蜀香川菜"));
		Activity posts = tap(mine, R.id.mine_publish, MyPublishActivity.class);
		assertTrue(shows(posts, "樱花日料"));
		// This check without waiting is only meaningful because shows() has already seen the list
		// load.
		assertFalse(AppDriver.screenText(posts).contains("枫叶西餐厅"));
		assertTrue(shows(tap(mine, R.id.mine_comment, MyCommentActivity.class), "枫叶西餐厅"));
	}

	@Test
	public void deletingAFavouriteRemovesItFromTheList() throws Exception {
		AppDriver.loginAs(app, server, "alice");
		seed("favorites", "{favoriteid:'7', uid:'101', itemid:'1003', cid:'42', title:'海港自助餐', addtime:'1733000000'}");
		Activity favs = tap(mineTab(), R.id.mine_fav, FavorTopicActivity.class);
		ListView list = list(favs, R.id.favor_topic_list);
		// Rows must be laid out as well as counted, because the long press below uses
		// getChildAt(0).
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() > 0 && list.getAdapter().getCount() == 1, 10000));

		// Calls the listener directly with position 0 and id 0, without a touch gesture.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0); // long press opens the row
		list.getChildAt(0).findViewById(R.id.back).performClick(); // "删除"
		// The row leaves the adapter at once, while the server-side delete is awaited separately.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(AppDriver.waitFor(() -> server.data.array("favorites").size() == 0, 10000));
	}

	@Test
	public void anOpenedFavouriteClosesWhenItsRowScrollsAway() throws Exception {
		AppDriver.loginAs(app, server, "alice");
		// Twenty favourites, ids 10 to 29, make the list taller than the screen, so scrolling
		// recycles row views.
		for (int i = 0; i < 20; i++) {
			seed("favorites", "{favoriteid:'" + (10 + i) + "', uid:'101', itemid:'1003', cid:'42', title:'海港自助餐', addtime:'1733000000'}");
		}
		Activity favs = tap(mineTab(), R.id.mine_fav, FavorTopicActivity.class);
		ListView list = list(favs, R.id.favor_topic_list);
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() > 0 && list.getAdapter().getCount() == 20, 10000));
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		// Scrolls by exactly one screen height, pushing the first row off screen.
		list.scrollListBy(list.getHeight()); // the opened row's view is reused for a later row
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each visible row's front layer must sit unshifted, with a translation of exactly 0
			// and a zero delta.
			assertEquals(0f, list.getChildAt(i).findViewById(R.id.front).getTranslationX(), 0f);
		}
	}

	@Test
	public void loggedOutMineTabAsksForLogin() throws Exception {
		// No login here, so the tab shows its signed-out prompt.
		Mine1Activity mine = mineTab();
		assertTrue(AppDriver.screenText(mine).contains("点击头像登录"));
		// A member-only entry sends the user to login instead of to the list.
		mine.findViewById(R.id.mine_fav).performClick();
		Intent login = Shadows.shadowOf(mine).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void otherUserProfileFollowFansAndListings() throws Exception {
		AppDriver.loginAs(app, server, "alice");
		// Gives item 1007 to uid 102, bob, so his listings screen has it to show.
		server.data.find("items", "itemid", "1007").addProperty("uid", "102");
		Activity pms = tap(mineTab(), R.id.mine_msg, PMListActivity.class);
		ListView rows = list(pms, R.id.pm_list_list);
		// The list is expected to hold exactly one conversation from the server's data.
		assertTrue(AppDriver.waitFor(() -> rows.getAdapter().getCount() == 1, 10000));
		Activity thread = AppDriver.start(tapRow(pms, rows, 0, PMDetailActivity.class));
		Activity bob = tap(thread, R.id.pm_detail_user, UserInfoActivity.class);
		assertTrue(shows(bob, "关注 0 | 粉丝 0"));

		bob.findViewById(R.id.userinfo_btn_attention).performClick(); // follow
		// The follow counts as sent once the server holds exactly one follows record.
		assertTrue(AppDriver.waitFor(() -> server.data.array("follows").size() == 1, 10000));
		Activity fans = tap(bob, R.id.userinfo_fans, FansListActivity.class);
		// Switches the list to fans, where alice should appear after following.
		fans.findViewById(R.id.fans_list_fans).performClick();
		assertTrue(shows(fans, "alice"));
		assertTrue(shows(tap(bob, R.id.userinfo_ad, UserCategoryActivity.class), "北方饺子馆"));
	}

	@Test
	public void profileCountsTopicsAndListsNewestFirst() throws Exception {
		AppDriver.loginAs(app, server, "alice");
		// With 1007 below, bob owns two items, which the profile's topic count of 2 reflects.
		server.data.find("items", "itemid", "1001").addProperty("uid", "102");
		server.data.find("items", "itemid", "1007").addProperty("uid", "102"); // older than 1001
		// A review by bob, which shows on the reviews tab of his listings.
		seed("comments", "{itemid:'1003', uid:'102', username:'bob', score:'4', message:'不错', piclist:'', addtime:'1733000000'}");
		// bob's profile, as his name in a notice opens it
		Activity bob = AppDriver.start(new Intent(app, UserInfoActivity.class).putExtra("spaceid", "102"));
		assertTrue(shows(bob, "TA的主题(2)"));
		Activity listings = tap(bob, R.id.userinfo_ad, UserCategoryActivity.class);
		assertTrue(shows(listings, "北方饺子馆"));
		String text = AppDriver.screenText(listings);
		// A smaller index means shown earlier, so this asserts newest-first order.
		assertTrue(text.indexOf("家常小馆") < text.indexOf("北方饺子馆"));
		listings.findViewById(R.id.user_category_reply).performClick(); // his reviews: 1002's is the newest
		assertTrue(shows(listings, "海港自助餐"));
		text = AppDriver.screenText(listings);
		assertTrue(text.indexOf("蜀香川菜") < text.indexOf("海港自助餐"));
	}

	@Test
	public void noticesListLikesAndMentionsThenOpenTheTopic() throws Exception {
		AppDriver.loginAs(app, server, "alice");
		seedNotices();
		// The controller is kept so the test can destroy the screen at the end.
		ActivityController<MineActivity> screen = Robolectric.buildActivity(MineActivity.class).setup();
		Activity mine = screen.get();
		assertTrue(shows(mine, "alice"));
		Activity notices = tap(mine, R.id.mine_notice, NoticeListActivity.class);
		assertTrue(shows(notices, "bob 赞了我"));
		// The trailing space is part of the expected text.
		assertTrue(AppDriver.screenText(notices).contains("bob @了我 "));
		Intent topic = tapRow(notices, list(notices, R.id.notice_list_list), 0, TopicDetailActivity.class);
		// Row 0 is the newest notice, nid 2 of 12-08, whose tid is 3001.
		assertEquals("3001", topic.getStringExtra("tid")); // the newest: the @
		screen.destroy(); // its unread-count receiver goes with it
		// After destroy, no receiver may remain registered for this action in the application.
		assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.calsabex.yorkbbs.message.newnum")).isEmpty());
	}

	@Test
	public void nearbyPeopleByDistanceFilteredBySexThenClearLocation() throws Exception {
		AppDriver.loginAs(app, server, "alice");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(49.2606);
		here.setLongitude(-123.1100);
		// Feeds the fix to Robolectric's shadow LocationManager, which the nearby screen then
		// reads as the current location.
		Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

		NearbyActivity near = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		ListView list = list(near, R.id.near_list);
		// Two people, alice and bob, are expected near this point.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 2, 10000));
		// (?s) lets .* cross line breaks; alice at 0m must come before bob with some distance in
		// metres, which is ascending distance order.
		assertTrue(AppDriver.screenText(near).matches("(?s).*1\\. alice \\(0m\\).*2\\. bob \\(\\d+m\\).*"));

		near.findViewById(R.id.near_more).performClick();
		// Picking one sex leaves one of the two people.
		ShadowDialog.getLatestDialog().findViewById(R.id.near_dialog_boy).performClick();
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 1, 10000));

		near.findViewById(R.id.near_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.near_dialog_clear).performClick();
		// Clearing shows this toast, finishes the screen, and removes the lat field from alice's
		// record on the server.
		assertTrue(AppDriver.waitFor(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(near.isFinishing());
		assertFalse(server.data.find("users", "uid", "101").has("lat"));
	}

	@Test
	public void forumMineShowsProfileUnreadCountsAndUploadsAnAvatar() throws Exception {
		AppDriver.loginAs(app, server, "alice");
		seedNotices();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(49.2827);
		here.setLongitude(-123.1207);
		Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		NearbyActivity near = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		ListView people = list(near, R.id.near_list);
		assertTrue(AppDriver.waitFor(() -> people.getAdapter().getCount() == 2, 10000));
		// 123456.5 credits are expected as "12万": 123456.5 / 10000 = 12.34565, shown as 12.
		server.data.find("users", "uid", "101").addProperty("credits", "123456.5");
		// Row 0 is alice herself at 0 m, and her own row opens MineActivity, not another user's
		// profile.
		MineActivity mine = (MineActivity) AppDriver.start(tapRow(near, people, 0, MineActivity.class)); // alice herself, 0 m

		assertTrue(shows(mine, "关注 0 | 粉丝 0"));
		assertTrue(AppDriver.screenText(mine).contains("论坛积分 12万"));
		TextView pmNew = (TextView) mine.findViewById(R.id.mine_pm_new);
		// The private-message badge fills in after loading, so the test waits for "1" before
		// checking that it is visible.
		assertTrue(AppDriver.waitFor(() -> "1".equals(pmNew.getText().toString()), 10000));
		assertEquals(View.VISIBLE, pmNew.getVisibility());
		// Both seeded notices are unread, giving 2.
		assertEquals("2", ((TextView) mine.findViewById(R.id.mine_notice_new)).getText().toString());
		// Gives an item to alice so her listings screen has one.
		server.data.find("items", "itemid", "1004").addProperty("uid", "101");
		assertTrue(shows(tap(mine, R.id.mine_cate_ad, MineCategoryActivity.class), "金满楼茶餐厅"));

		mine.findViewById(R.id.mine_head).performClick(); // the photo dialog; the crop comes back as 5003
		File pic = File.createTempFile("head", ".jpg");
		// Any non-empty file does; the test only checks that an icon value reaches the server.
		Files.write(pic.toPath(), new byte[] { 1, 2, 3 });
		// The result handler reads the cropped picture from this static field, so the test points
		// it at the temporary file without going through a camera or crop screen.
		ImageUtils.cropImageUri = Uri.parse(pic.getPath());
		Shadows.shadowOf(mine).callOnActivityResult(ImageUtils.REQUEST_CODE_CROP, Activity.RESULT_OK, new Intent());
		// The upload counts as done once alice's icon field on the server is non-empty.
		assertTrue(AppDriver.waitFor(() -> !server.data.find("users", "uid", "101").get("icon").getAsString().isEmpty(),
				10000));
	}
}
