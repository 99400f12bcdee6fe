/*
 * Robolectric tests for browsing, searching, viewing and posting second-hand items against a local
 * AppServer. Every test begins with openHome. It starts the server, opens the classifieds screen,
 * waits for the second-hand kinds to be stored locally, and taps their tile. Rows are then chosen
 * by tapRow, which matches a label in the JSON of each adapter item and returns the intent the tap
 * started. Screen text and server.data records are checked with AppDriver.waitFor, because lists
 * and details fill in after server replies.
 */
package com.calsabex.vancouver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calsabex.vancouver.activity.CategoryActivity;
import com.calsabex.vancouver.activity.LoginActivity;
import com.calsabex.vancouver.activity.SecondActivity;
import com.calsabex.vancouver.activity.SecondEditActivity1;
import com.calsabex.vancouver.activity.SecondEditItemActivity;
import com.calsabex.vancouver.activity.SecondSearchResultActivity;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.SecondDBAction;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import host.AppDriver;
import lib.local.photo.AlbumActivity;
import lib.local.photo.ImageItem;
import server.AppServer;

/** Jobs 22 (browse / search / view a second-hand item) and 23 (post one), from the second-hand home SecondActivity. */
@RunWith(RobolectricTestRunner.class)
public class ForsaleTest {
	/**
	 * Set by openHome, so stop skips it when a test failed before the server started.
	 */
	private AppServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void browseAKindListsItsItemsAndOpensOne() throws Exception {
		SecondActivity home = openHome();
		Activity list = AppDriver.start(tapRow(home, (GridView) home.findViewById(R.id.second_grid), "电脑"));
		// The pull-to-refresh wrapper contains the actual ListView, which tapRow needs.
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(list).contains("九成新笔记本电脑"), 10000));
		assertTrue(AppDriver.screenText(list).contains("求购二手显示器"));
		// the kind filter: only what is wanted (求购)
		list.findViewById(R.id.popup_greens).performClick();
		// The filter button shows a popup whose list lv holds the kinds; the popup window is read
		// from the application's shadow.
		ListView kinds = (ListView) Shadows.shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
		// Row 2, clicked with a view the adapter builds for it, is the 求购 filter. The laptop offer
		// must then disappear while the wanted listing stays.
		kinds.performItemClick(kinds.getAdapter().getView(2, null, kinds), 2, 2);
		assertTrue(AppDriver.waitFor(() -> !AppDriver.screenText(list).contains("九成新笔记本电脑"), 10000));
		assertTrue(AppDriver.screenText(list).contains("求购二手显示器"));
		// Row 0 brings back the full list, so the laptop offer returns.
		kinds.performItemClick(null, 0, 0);
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(list).contains("九成新笔记本电脑"), 10000));

		// Two photo URLs are added to the laptop's server record before its detail opens, so the
		// detail has photos for its pager.
		server.data.find("forsaleItems", "title", "九成新笔记本电脑 ThinkPad X1").add("piclist", JsonParser.parseString(
				"['http://mobile.example/forsale/upload/a.jpg', 'http://mobile.example/forsale/upload/b.jpg']"));
		Activity detail = AppDriver.start(tapRow(list, rows, "九成新笔记本电脑"));
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(detail).contains("$650.0"), 10000));
		ViewPager photos = (ViewPager) detail.findViewById(R.id.viewPager);
		assertTrue(AppDriver.waitFor(() -> { // the shown photo and both sides, each laid out in its own place
			Set<Integer> pages = new HashSet<>();
			for (int i = 0; i < photos.getChildCount(); i++) {
				pages.add(photos.getChildAt(i).getLeft());
			}
			return pages.size() == 3;
		}, 10000));
		String text = AppDriver.screenText(detail);
		// The screen text is the failure message. The detail must show the title, description,
		// phone and seller, and also 求购二手显示器.
		assertTrue(text, text.contains("九成新笔记本电脑") && text.contains("用了一年") && text.contains("604-555-0101")
				&& text.contains("bob") && text.contains("求购二手显示器"));
		// a private message to the seller needs a login first
		detail.findViewById(R.id.second_detail_pm).performClick();
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loadedHomeShowsNoRefreshBar() throws Exception {
		SecondActivity home = openHome();
		assertTrue(!AppDriver.screenText(home).contains("点击刷新"));
	}

	@Test
	public void searchFindsAnItemAndOpensIt() throws Exception {
		SecondActivity home = openHome();
		home.findViewById(R.id.second_search).performClick();
		Activity search = AppDriver.start(Shadows.shadowOf(home).getNextStartedActivity());
		EditText box = (EditText) search.findViewById(R.id.et_search);
		// Typing alone must list the matching item before any search is submitted.
		box.setText("自行车");
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(search).contains("公路自行车 捷安特"), 10000));
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent toResult = Shadows.shadowOf(search).getNextStartedActivity();
		assertEquals(SecondSearchResultActivity.class.getName(), toResult.getComponent().getClassName());

		Activity result = AppDriver.start(toResult);
		ListView rows = (ListView) result.findViewById(R.id.list);
		// Waits until the adapter exists and holds exactly one match.
		assertTrue(AppDriver.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 10000));
		Intent toDetail = tapRow(result, rows, "公路自行车 捷安特");
		// The detail intent carries the item's category, which is 运动户外 for the bike.
		assertEquals("运动户外", ((ParentCategory) toDetail.getSerializableExtra("category")).getName());
		Activity detail = AppDriver.start(toDetail);
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(detail).contains("$280.0"), 10000));
		// the keyword is in the search history the next time
		assertTrue(AppDriver.screenText(AppDriver.start(new Intent(home, search.getClass()))).contains("自行车"));
	}

	@Test
	public void postingAnItemWithAPhotoShowsItInItsListAndDetail() throws Exception {
		SecondActivity home = openHome();
		// Posting requires a login; second_edit then opens the kind chooser.
		AppDriver.loginAs(home, server, "alice");
		home.findViewById(R.id.second_edit).performClick();
		Intent toKinds = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(SecondEditItemActivity.class.getName(), toKinds.getComponent().getClassName());
		Activity kinds = AppDriver.start(toKinds);
		SecondEditActivity1 form = (SecondEditActivity1) AppDriver.start(
				tapRow(kinds, (ListView) kinds.findViewById(R.id.category_edit_item_list), "家具"));

		// a photo from the album is uploaded at once
		form.findViewById(R.id.second_edit_img_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
		ShadowActivity.IntentForResult album = Shadows.shadowOf(form).getNextStartedActivityForResult();
		assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
		// A five-byte temporary file beginning with the JPEG marker bytes is returned as the
		// album's pick under "pics".
		File photo = File.createTempFile("sofa", ".jpg");
		Files.write(photo.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
		ImageItem picked = new ImageItem();
		picked.setImagePath(photo.getPath());
		ArrayList<ImageItem> pics = new ArrayList<>();
		pics.add(picked);
		Shadows.shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("pics", pics));
		// Waits until the server holds one image and AsyncTask's pool has no running task, so the
		// upload has finished before the form is submitted.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		assertTrue(AppDriver.waitFor(() -> server.data.array("forsaleImages").size() == 1 && pool.getActiveCount() == 0, 10000));

		// Title, description and price are typed, support option 2 is picked (the list must later
		// show 赠送 for it), and then phone and address are typed.
		type(form, R.id.second_edit_name, "布艺沙发 三人位");
		type(form, R.id.second_edit_content, "八成新，可送货");
		type(form, R.id.second_edit_pirce, "120");
		((Spinner) form.findViewById(R.id.second_edit_support)).setSelection(2);
		type(form, R.id.second_edit_tel, "604-555-0199");
		type(form, R.id.second_edit_address, "Cambie St, Vancouver");
		form.findViewById(R.id.second_edit_submit_btn).performClick();
		assertTrue(AppDriver.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(form.isFinishing());
		JsonObject posted = server.data.find("forsaleItems", "title", "布艺沙发 三人位");
		// piclist holds only the uploaded photo's URL, under the name the server gave it.
		assertEquals("[\"http://mobile.example/forsale/upload/1.jpg\"]", posted.get("piclist").toString());

		Activity list = AppDriver.start(tapRow(home, (GridView) home.findViewById(R.id.second_grid), "家具"));
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(list).contains("布艺沙发 三人位"), 10000));
		assertTrue(AppDriver.screenText(list).contains("赠送"));
		Activity detail = AppDriver.start(tapRow(list, rows, "布艺沙发 三人位"));
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(detail).contains("八成新，可送货"), 10000));
		assertTrue(AppDriver.screenText(detail).contains("alice"));
		// the next form remembers phone and address
		String next = AppDriver.screenText(AppDriver.start(new Intent(home, SecondEditActivity1.class)
				.putExtra("category", (ParentCategory) detail.getIntent().getSerializableExtra("category"))));
		// That form was opened for the category read from the detail screen's intent, so the
		// remembered values are checked for the same kind.
		assertTrue(next.contains("604-555-0199") && next.contains("Cambie St, Vancouver"));
	}

	@Test
	public void theFormRefusesAnEmptyTitle() throws Exception {
		SecondActivity home = openHome();
		AppDriver.loginAs(home, server, "alice");
		home.findViewById(R.id.second_edit).performClick();
		Activity kinds = AppDriver.start(Shadows.shadowOf(home).getNextStartedActivity());
		Activity form = AppDriver.start(tapRow(kinds, (ListView) kinds.findViewById(R.id.category_edit_item_list), "男装"));
		type(form, R.id.second_edit_content, "没有标题");
		form.findViewById(R.id.second_edit_submit).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		// forsaleItems still holds 5 records, so nothing was posted.
		assertTrue(!form.isFinishing() && server.data.array("forsaleItems").size() == 5);
	}

	/** The classifieds home stores the second-hand kinds; then its "二手交易" tile opens the second-hand home. */
	private SecondActivity openHome() throws Exception {
		server = AppDriver.startServer();
		// While it loads, the classifieds screen stores the second-hand kinds in the local
		// database.
		CategoryActivity classifieds = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		View screen = classifieds.getWindow().getDecorView();
		// Waits up to 20000 ms for the tile tagged second_icon and for 8 kinds stored under parent
		// "999"; the grid on the next screen must show those same 8.
		assertTrue(AppDriver.waitFor(() -> screen.findViewWithTag(R.drawable.second_icon) != null
				&& SecondDBAction.getInstance(classifieds).searchCategoryItem("999").size() == 8, 20000));
		screen.findViewWithTag(R.drawable.second_icon).performClick();
		SecondActivity home = (SecondActivity) AppDriver.start(Shadows.shadowOf(classifieds).getNextStartedActivity());
		assertEquals(8, ((GridView) home.findViewById(R.id.second_grid)).getAdapter().getCount());
		return home;
	}

	/** Taps the row of a list or grid whose text holds the label; returns the intent the screen started. */
	private static Intent tapRow(Activity screen, AdapterView<?> rows, String label) {
		for (int i = 0; i < rows.getCount(); i++) {
			// Each item is serialised with Gson, so the label can match any field. The first
			// matching row is clicked, with a null view and its position as the id.
			if (new Gson().toJson(rows.getItemAtPosition(i)).contains(label)) {
				rows.performItemClick(null, i, i);
				return Shadows.shadowOf(screen).getNextStartedActivity();
			}
		}
		// When nothing matches, the test fails with the screen's text, showing what was listed.
		throw new AssertionError("no row " + label + " in " + AppDriver.screenText(screen));
	}

	private static void type(Activity form, int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}
}
