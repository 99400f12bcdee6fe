/*
 * Exercises the forum screens under Robolectric against a local test server that is started before
 * each test and stopped after it. Each test checks both what the screens show and what the
 * server's JSON data holds afterwards. Tests log in through AppDriver where needed, build or start
 * activities, and tap views. Because the screens load their data asynchronously, tests poll with
 * AppDriver.waitFor for up to ten seconds instead of asserting at once. Helper methods open a
 * board's topic list, a given topic in the reader, the new-topic screen or a user's notice list,
 * so tests can chain these steps.
 */
package com.calsabex.vancouver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ListView;

import com.calsabex.vancouver.activity.AtUserActivity;
import com.calsabex.vancouver.activity.BBS1Activity;
import com.calsabex.vancouver.activity.ForumActivity;
import com.calsabex.vancouver.activity.ForumTopicActivity;
import com.calsabex.vancouver.activity.MyTopicActivity;
import com.calsabex.vancouver.activity.NoticeListActivity;
import com.calsabex.vancouver.activity.PraiseUserActivity;
import com.calsabex.vancouver.activity.SendTopicActivity;
import com.calsabex.vancouver.adapter.DragAdapter;
import com.calsabex.vancouver.activity.TopicDetailActivity;
import com.calsabex.vancouver.activity.TopicSearchActivity;
import com.calsabex.vancouver.bean.NewForumItem;
import com.calsabex.vancouver.bean.Topic;
import com.calsabex.vancouver.bean.TopicDetailDraft;
import com.calsabex.vancouver.db.ForumDBAction;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;
import com.calsabex.vancouver.widget.DragGrid;
import com.calsabex.vancouver.widget.PullToRefreshMyScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.AppDriver;
import lib.local.photo.ImageItem;
import server.AppServer;

/** Jobs 34 to 40: the forum, against the replacement server's forum data (stubs/server/data-forum.json). */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	/**
	 * A new server is assigned before every test and stopped after it; tests read and change its
	 * data directly through server.data.
	 */
	private AppServer server;

	@Before
	public void start() throws Exception {
		server = AppDriver.startServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Unwraps the pull-to-refresh wrapper with this id to the ListView inside, whose adapter holds
	 * the rows; the cast fails if the view is not a PullToRefreshListView.
	 */
	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The list of the fragment page holding a view (radio button → group → strip → page). */
	private static ListView pageList(View inPage, int id) {
		// The three-step hop must match the layout nesting exactly, so that findViewById searches
		// only this page and not another page that uses the same list id.
		View page = (View) inPage.getParent().getParent().getParent();
		return ((PullToRefreshListView) page.findViewById(id)).getRefreshableView();
	}

	/** Job 34: the forum home lists the hot topics under the banner; the subscribed boards are the next tabs. */
	@Test
	public void forumHomeShowsHotTopicsAndSubscribedBoards() throws Exception {
		// The subscribed board is stored locally before BBS1Activity is built, so the pager's tabs
		// are built with it included.
		List<NewForumItem> mine = new ArrayList<>();
		NewForumItem food = new NewForumItem("13", "谈天说地", "美食分享", "美食", 1, 1);
		mine.add(food);
		ForumDBAction.getInstance(RuntimeEnvironment.getApplication()).addFLUserForumDB(mine, "-1");
		BBS1Activity bbs = Robolectric.buildActivity(BBS1Activity.class).setup().get();
		ViewPager vp = (ViewPager) bbs.findViewById(R.id.vp);
		assertEquals(3, vp.getAdapter().getCount()); // 首页, the default board, 美食
		assertEquals("美食", vp.getAdapter().getPageTitle(2));
		// Waits for the hot topic text, since the home page fills its list only after the server
		// replies.
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(bbs).contains("列治文最好吃的早茶"), 10000));
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(bbs).contains("本周精选：早茶地图"), 10000)); // banner
		View recommend = bbs.findViewById(R.id.rb_recommend);
		ListView home = pageList(recommend, R.id.pulltorefresh);
		assertEquals(5, home.getAdapter().getCount()); // banner + 4 hot topics
		home.performItemClick(home.getAdapter().getView(0, null, home), 0, 0); // the banner row opens no topic
		recommend.performClick(); // 推荐: the 2 digest topics, without the banner
		// getAdapter() is read again on each poll, so this passes whether the tab swaps in a new
		// adapter or refills the old one.
		assertTrue(AppDriver.waitFor(() -> home.getAdapter().getCount() == 2, 10000));
		assertEquals("斯坦利公园的秋色", ((Topic) home.getAdapter().getItem(0)).getTitle());

		// Index 2 is the 美食 tab checked above; selecting it makes that board's page load its own
		// topics.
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
		// Waits until the grid has an adapter and all five boards from the server are in it.
		assertTrue(AppDriver.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 5, 10000));
		forum.findViewById(R.id.tv_fav).performClick(); // 收藏版块: check boxes show
		for (int position : new int[] {2, 4}) { // 租房, 户外
			// before is captured on each pass, so each wait expects exactly one more subscribed
			// board per tick.
			int before = mine.getAdapter().getCount();
			// getView builds a new row bound to that position instead of using a row on screen,
			// and its check box's click handler then runs for that board.
			all.getAdapter().getView(position, null, all).findViewById(R.id.cb_check).performClick();
			assertTrue(AppDriver.waitFor(() -> mine.getAdapter().getCount() == before + 1, 10000));
		}
		// The whole stored list is compared as JSON text, so both the order and the quoting of the
		// ids must match.
		assertEquals("[\"12\",\"13\",\"21\",\"14\",\"22\"]", server.data.object("userforums").get("101").toString());

		// drag 租房 onto 户外
		forum.getWindow().getDecorView().layout(0, 0, 480, 800);
		// Measuring and laying out the grid gives its children real coordinates; without this,
		// getChildAt has nothing positioned to drag or drop on.
		mine.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		mine.layout(0, 0, 480, mine.getMeasuredHeight());
		// A long press on the child at position 1 starts dragging that board.
		mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(1), 1, 1); // long press
		View drop = mine.getChildAt(2);
		// An ACTION_UP just inside child 2's top-left corner drops the dragged board onto that
		// cell.
		mine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, drop.getLeft() + 5, drop.getTop() + 5, 0));
		// Position 1 now holds 户外, so the two boards have swapped places.
		assertEquals("户外", ((DragAdapter) mine.getAdapter()).getItem(1).getName());

		forum.findViewById(R.id.tv_edit).performClick(); // 排序/编辑: delete marks show
		// Removes the board at position 1, which is 户外 after the drag.
		mine.getAdapter().getView(1, null, mine).findViewById(R.id.iv_delete).performClick();
		assertTrue(AppDriver.waitFor(() -> mine.getAdapter().getCount() == 2, 10000));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		// The removed board's id is gone from the server's list, and the other ids keep their
		// order.
		assertEquals("[\"12\",\"13\",\"21\",\"14\"]", server.data.object("userforums").get("101").toString());

		// Going back puts the current board list in the result intent under "list".
		forum.onBackPressed();
		@SuppressWarnings("unchecked")
		List<NewForumItem> result = (List<NewForumItem>) Shadows.shadowOf(forum).getResultIntent().getSerializableExtra("list");
		// After the drag 户外 was at position 1; deleting position 1 removed it, so 租房 is back at
		// position 1.
		assertEquals("租房", result.get(1).getName());
	}

	/** Opens topic 2 of 美食 (17 posts: 2 pages of 15) from its board's topic list, as ForumTopicActivity does. */
	private TopicDetailActivity openBreakfastTopic() throws Exception {
		// Builds the same intent the board list would receive, with the board and the isfav flag
		// set.
		Intent board = new Intent(RuntimeEnvironment.getApplication(), ForumTopicActivity.class)
				.putExtra("forum", new NewForumItem("13", "谈天说地", "美食分享", "美食", 1, 0)).putExtra("isfav", true);
		ForumTopicActivity topics = Robolectric.buildActivity(ForumTopicActivity.class, board).setup().get();
		ListView lv = list(topics, R.id.pulltorefresh);
		// The 美食 board lists two topics; the order check on the next line expects the topic
		// holding 虾饺 to come first.
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 10000));
		assertTrue(AppDriver.screenText(topics).indexOf("列治文最好吃的早茶") < AppDriver.screenText(topics).indexOf("自制酸菜鱼做法"));
		// A null view is enough here, since only the position is used to pick the topic.
		lv.performItemClick(null, 0, 0);
		// The reader's intent is taken from the board screen's shadow; AppDriver.start then
		// launches it.
		Intent next = Shadows.shadowOf(topics).getNextStartedActivity();
		assertEquals("2", next.getStringExtra("tid"));
		TopicDetailActivity detail = (TopicDetailActivity) AppDriver.start(next);
		// 楼主 appears once the first post has been drawn, so it serves as the signal that the topic
		// has loaded.
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(detail).contains("楼主"), 10000));
		return detail;
	}

	/**
	 * Reads the reader's page label, which shows the current and total page, as in 1/2.
	 */
	private static String pageText(Activity a) {
		return ((TextView) a.findViewById(R.id.topic_detail_page)).getText().toString();
	}

	/** Job 36: a board's topics, a topic's first page, praise (once per user) and who praised it. */
	@Test
	public void readTopicAndPraiseOnce() throws Exception {
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), server, "alice");
		TopicDetailActivity detail = openBreakfastTopic();
		String text = AppDriver.screenText(detail);
		// With 17 posts at 15 per page, floor 14 is on the first page and floor 16 is not.
		assertTrue(text.contains("列治文最好吃的早茶") && text.contains("14楼") && !text.contains("16楼"));
		assertEquals("1/2", pageText(detail));
		assertTrue(text.contains("bob觉得很赞"));

		detail.findViewById(R.id.topic_detail_praise).performClick();
		// Praise is checked on the server's record of the post and polled, because the request is
		// sent asynchronously.
		assertTrue(AppDriver.waitFor(() -> server.data.find("posts", "pid", "3").get("apprlist").toString().contains("alice"), 10000));
		detail.findViewById(R.id.topic_detail_praise).performClick();
		// The second tap is answered with a toast, and the check that follows shows that the
		// server's list did not grow.
		assertEquals("您已经赞过", ShadowToast.getTextOfLatestToast());
		// Two entries: the earlier praiser and alice, so the repeated tap added nothing.
		assertEquals(2, server.data.find("posts", "pid", "3").getAsJsonArray("apprlist").size());

		LinearLayout praisers = (LinearLayout) detail.findViewById(R.id.topic_detail_praise_user);
		// The last child of the praiser strip opens the full list of users who praised the post.
		praisers.getChildAt(praisers.getChildCount() - 1).performClick();
		Activity users = AppDriver.start(Shadows.shadowOf(detail).getNextStartedActivity());
		assertEquals(PraiseUserActivity.class, users.getClass());
		assertTrue(AppDriver.screenText(users).contains("alice") && AppDriver.screenText(users).contains("bob"));
	}

	/** Whether a user's notice list (NoticeListActivity, as the forum's mine screen opens it) shows a text. */
	private boolean noticesShow(String user, String text) {
		// Switches the session to this user, so any later step in the calling test runs as this
		// user.
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), server, user);
		Activity notices = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		return AppDriver.waitFor(() -> AppDriver.screenText(notices).contains(text), 10000);
	}

	/** Job 36: bob praises alice's topic; her notices show it. */
	@Test
	public void praiseNotifiesTheAuthor() throws Exception {
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), server, "bob");
		// Acting as bob, praises topic 3, which belongs to alice.
		openFishTopic().findViewById(R.id.topic_detail_praise).performClick();
		assertTrue(AppDriver.waitFor(() -> server.data.find("posts", "pid", "20").get("apprlist").toString().contains("bob"), 10000));
		assertTrue(noticesShow("alice", "bob 赞了我"));
	}

	/** Job 36: the page bar of the reader goes to the next page and says so at the last and the first page. */
	@Test
	public void topicPagesStopAtLastAndFirst() throws Exception {
		TopicDetailActivity detail = openBreakfastTopic();
		// Tapping the page label brings up the bar with the previous and next buttons.
		detail.findViewById(R.id.topic_detail_page).performClick();
		detail.findViewById(R.id.topic_detail_pagelayout_next).performClick();
		// Page 2 holds floor 17, the last of the 17 posts.
		assertTrue(AppDriver.waitFor(() -> "2/2".equals(pageText(detail)) && AppDriver.screenText(detail).contains("17楼"), 10000));
		detail.findViewById(R.id.topic_detail_pagelayout_next).performClick();
		// On the last page, next only shows a toast, and the label stays at 2/2.
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());

		// This button steps back one page, as the wait for 1/2 shows.
		detail.findViewById(R.id.topic_detail_pagelayout_last).performClick();
		assertTrue(AppDriver.waitFor(() -> "1/2".equals(pageText(detail)), 10000));
		detail.findViewById(R.id.topic_detail_pagelayout_last).performClick();
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
	}

	/** Topic 3 (alice's, in 美食) in the reader, as the topic lists open it. */
	private TopicDetailActivity openFishTopic() throws Exception {
		// Starts the reader straight from fid and tid, skipping the board list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
				.putExtra("fid", "13").putExtra("tid", "3");
		TopicDetailActivity detail = (TopicDetailActivity) AppDriver.start(intent);
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(detail).contains("楼主"), 10000));
		return detail;
	}

	/** Job 37: bob replies to alice's topic with text, an emoticon and an @; alice gets a reply and an @ notice. */
	@Test
	public void replyWithEmoticonAndMention() throws Exception {
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), server, "bob");
		TopicDetailActivity detail = openFishTopic();
		detail.findViewById(R.id.topic_detail_reply).performClick();
		View root = detail.findViewById(R.id.resizeLayout); // the soft keyboard shrinks the screen: the reply bar shows
		// Shrinking the root by 200 pixels stands in for the soft keyboard; the layout change is
		// what makes the reply bar show.
		root.layout(0, 0, root.getWidth(), root.getHeight() - 200);
		// The condition never holds, so this simply waits 300 ms for the posted layout callbacks;
		// the result is ignored on purpose.
		AppDriver.waitFor(() -> false, 300);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_bottom1).getVisibility());

		EditText et = (EditText) detail.findViewById(R.id.et_content);
		et.setText("好主意");
		// Puts the cursor at the end, so the emoticon code is inserted after the text.
		et.setSelection(et.length());
		detail.findViewById(R.id.ib_face).performClick();
		ViewGroup faces = (ViewGroup) detail.findViewById(R.id.emotion_face_chooser);
		// The first grid inside the chooser holds the first emoticons; tapping cell 0 inserts its
		// code.
		GridView grid = (GridView) ((ViewGroup) faces.getChildAt(0)).getChildAt(0);
		grid.getAdapter().getView(0, null, grid).performClick();
		assertEquals("好主意[微笑]", et.getText().toString());

		detail.findViewById(R.id.ib_at).performClick();
		Intent atIntent = Shadows.shadowOf(detail).getNextStartedActivity();
		AtUserActivity at = (AtUserActivity) AppDriver.start(atIntent);
		ListView users = list(at, R.id.at_user_list);
		// Only one user can be mentioned here, so the picker lists a single row.
		assertTrue(AppDriver.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() == 1, 10000));
		users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
		// The cancel button returns the ticked user as the picker's result.
		at.findViewById(R.id.at_user_cancel).performClick();
		// Robolectric does not pass a result back between activities by itself, so the picker's
		// result intent is fed to the reader by hand.
		Shadows.shadowOf(detail).receiveResult(atIntent, Activity.RESULT_OK, Shadows.shadowOf(at).getResultIntent());
		// The mention is inserted at the cursor with a trailing space, after the emoticon.
		assertEquals("好主意[微笑]@alice ", et.getText().toString());
		// The typed reply is kept as a draft in the disk cache under the topic id "3".
		TopicDetailDraft draft = AppGl.getInstance().getDiskLruCacheHelper().getAsSerializable("3");
		assertEquals("好主意[微笑]@alice ", draft.getReplyContent());

		detail.findViewById(R.id.tv_send).performClick();
		// The new reply appears as floor 2 once the server accepts it.
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(detail).contains("2楼"), 10000));
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", server.data.find("topics", "tid", "3").get("replies").getAsString());
		// A successful send removes the draft.
		assertEquals(null, AppGl.getInstance().getDiskLruCacheHelper().getAsSerializable("3"));
		String notices = server.data.array("notices").toString();
		// The notices are matched as substrings of the serialized array, so the field order in the
		// stored JSON matters.
		assertTrue(notices.contains("\"uid\":\"101\",\"nid\":\"1\",\"ntype\":\"3\",\"ntid\":\"3\""));
		assertTrue(notices.contains("\"uid\":\"101\",\"nid\":\"2\",\"ntype\":\"2\""));
	}

	/** Job 37: a contact ticked in the @-picker keeps its tick on its own row when the list scrolls. */
	@Test
	public void aTickedContactStaysOnItsRowWhenTheAtListScrolls() throws Exception {
		// Adds 30 copies of the first user, each with a new uid and username, so the list is
		// longer than the screen and its rows get recycled when it scrolls.
		for (int i = 0; i < 30; i++) {
			JsonObject user = server.data.array("users").get(0).getAsJsonObject().deepCopy();
			user.addProperty("uid", String.valueOf(300 + i));
			user.addProperty("username", "user" + (300 + i));
			server.data.array("users").add(user);
		}
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), server, "bob");
		TopicDetailActivity detail = openFishTopic();
		detail.findViewById(R.id.ib_at).performClick();
		AtUserActivity at = (AtUserActivity) AppDriver.start(Shadows.shadowOf(detail).getNextStartedActivity());
		ListView users = list(at, R.id.at_user_list);
		// A child count above zero shows the list has been laid out, so it can be scrolled.
		assertTrue(AppDriver.waitFor(() -> users.getChildCount() > 0 && users.getAdapter().getCount() > 30, 10000));
		assertFalse(AppDriver.tickFirstAndScrollAway(users));
	}

	/** Job 36: 更多 → 收藏 keeps the topic; opened again, the reader knows it is kept. */
	@Test
	public void saveTopicFromShareDialog() throws Exception {
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), server, "bob");
		// The two passes must run in this order: the first saves the topic, and the second opens a
		// new reader that already knows the topic is saved.
		for (String toast : new String[] {"收藏成功", "您已收藏过该帖子"}) {
			TopicDetailActivity detail = openFishTopic();
			detail.findViewById(R.id.topic_detail_more).performClick();
			// The latest dialog is the share dialog that 更多 opened.
			ShadowDialog.getLatestDialog().findViewById(R.id.share_save_layout).performClick();
			assertTrue(AppDriver.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000));
		}
	}

	/** Job 13: 更多 → 邮件 writes a mail with the topic's link, without a login. */
	@Test
	public void emailShareWritesTheTopicLink() throws Exception {
		TopicDetailActivity detail = openFishTopic();
		detail.findViewById(R.id.topic_detail_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ib_email).performClick();
		Intent mail = Shadows.shadowOf(detail).getNextStartedActivity();
		// The mail has no recipient; only its body is checked.
		assertEquals("mailto:", mail.getDataString());
		assertEquals("约克论坛:http://bbs.forumsite.example/showtopic-3.aspx", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Job 37: an empty reply is refused before it reaches the server. */
	@Test
	public void emptyReplyIsRefused() throws Exception {
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), server, "bob");
		TopicDetailActivity detail = openFishTopic();
		// Nothing was typed, so the send is refused on the device.
		detail.findViewById(R.id.tv_send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// The reply count on the server is unchanged.
		assertEquals("0", server.data.find("topics", "tid", "3").get("replies").getAsString());
	}

	/** A board's topic list, as the forum screens open it. */
	private static ForumTopicActivity board(NewForumItem forum) {
		// Unlike openBreakfastTopic, no isfav extra is set.
		Intent board = new Intent(RuntimeEnvironment.getApplication(), ForumTopicActivity.class).putExtra("forum", forum);
		return Robolectric.buildActivity(ForumTopicActivity.class, board).setup().get();
	}

	/** The new-topic screen the board's 发帖 button opens. */
	private static SendTopicActivity newTopic(ForumTopicActivity topics) throws Exception {
		topics.findViewById(R.id.iv_send).performClick();
		return (SendTopicActivity) AppDriver.start(Shadows.shadowOf(topics).getNextStartedActivity());
	}

	/** Job 38: from a board, alice posts a topic with a picture; it comes first in the board's latest topics. */
	@Test
	public void postNewTopicWithPicture() throws Exception {
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), server, "alice");
		ForumTopicActivity topics = board(new NewForumItem("21", "兴趣", "摄影天地", "摄影", 2, 0));
		ListView lv = list(topics, R.id.pulltorefresh);
		// Before posting, this board lists a single topic.
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1, 10000));
		SendTopicActivity send = newTopic(topics);
		// The new-topic screen takes its title bar from the board's short name.
		assertEquals("摄影", ((TextView) send.findViewById(R.id.tv_title)).getText().toString());

		((EditText) send.findViewById(R.id.et_content)).setText("今天在海边拍的日落");
		send.findViewById(R.id.ib_send).performClick();
		// The title is checked before anything is sent; content alone is not enough.
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.et_title)).setText("英吉利湾日落");
		attachPicture(send);

		send.findViewById(R.id.ib_send).performClick();
		// The screen closes itself on success, so isFinishing is the signal the post went through.
		assertTrue(AppDriver.waitFor(send::isFinishing, 10000));
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter().getCount() == 2, 10000)); // topic.refresh
		// The new topic is listed above the older one.
		assertTrue(AppDriver.screenText(topics).indexOf("英吉利湾日落") < AppDriver.screenText(topics).indexOf("斯坦利公园的秋色"));
		String message = server.data.find("posts", "pid", "22").get("message").getAsString();
		// The server keeps the uploaded picture as an img tag appended right after the text.
		assertEquals("今天在海边拍的日落<img src=\"http://img.service.example/forum/1_sunset.png\" />", message);
	}

	/** Picks sunset.png from the album for a new topic and waits for its upload. */
	private void attachPicture(SendTopicActivity send) throws Exception {
		// Writes a small file into the cache directory so the picked path points to a real file.
		File photo = new File(send.getCacheDir(), "sunset.png");
		Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		ImageItem item = new ImageItem();
		item.setImagePath(photo.getPath());
		ArrayList<ImageItem> picked = new ArrayList<>();
		picked.add(item);
		send.findViewById(R.id.ib_pic).performClick(); // no picture yet: the album opens
		Intent album = Shadows.shadowOf(send).getNextStartedActivity();
		// The album's result carries the picked items under "pics", which starts the upload.
		Shadows.shadowOf(send).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("pics", picked));
		// Counts the server's attachment records; the upload is done once exactly one exists.
		assertTrue(AppDriver.waitFor(() -> server.data.array("forumattachments").size() == 1, 10000));
	}

	/** Job 38: bob's new topic "… @alice" with a picture (the picture's tag follows the name) notifies alice. */
	@Test
	public void mentionBeforeAPictureNotifies() throws Exception {
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), server, "bob");
		SendTopicActivity send = newTopic(board(new NewForumItem("12", "谈天说地", "欢乐灌水", "灌水", 1, 0)));
		((EditText) send.findViewById(R.id.et_title)).setText("一起拍日落");
		((EditText) send.findViewById(R.id.et_content)).setText("周末去海边吗 @alice");
		attachPicture(send);
		send.findViewById(R.id.ib_send).performClick();
		assertTrue(AppDriver.waitFor(send::isFinishing, 10000));
		assertTrue(noticesShow("alice", "bob @了我"));
	}

	/** Job 39: a search matches topic content as well as titles, opens the topic, and is kept in the history. */
	@Test
	public void searchTopicsKeepsHistory() throws Exception {
		TopicSearchActivity search = Robolectric.buildActivity(TopicSearchActivity.class).setup().get();
		EditText key = (EditText) search.findViewById(R.id.topic_search_text);
		key.setText("虾饺"); // only in the text of topic 2
		// Sends the keyboard's search action, which is what starts the search.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView lv = list(search, R.id.topic_search_list);
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter() != null, 10000));
		// Only one topic matches, although the word is only in that topic's text and not in any
		// title.
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(AppDriver.screenText(search).contains("列治文最好吃的早茶"));
		lv.performItemClick(null, 0, 0);
		assertEquals("2", Shadows.shadowOf(search).getNextStartedActivity().getStringExtra("tid"));

		// A new search screen shows the earlier keyword, so the history outlived the first screen.
		TopicSearchActivity again = Robolectric.buildActivity(TopicSearchActivity.class).setup().get();
		assertTrue(AppDriver.screenText(again).contains("虾饺"));
	}

	/** Job 40: my topics, then the topics I replied to, each opening the reader. */
	@Test
	public void myTopicsAndReplies() throws Exception {
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), server, "bob");
		MyTopicActivity mine = Robolectric.buildActivity(MyTopicActivity.class).setup().get();
		ListView lv = list(mine, R.id.mytopic_list);
		// bob has two topics of his own.
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter().getCount() == 2, 10000));
		String text = AppDriver.screenText(mine);
		// Newest first, and the topic bob only replied to is not shown yet.
		assertTrue(text.indexOf("斯坦利公园的秋色") < text.indexOf("列治文最好吃的早茶") && !text.contains("周末去哪儿玩"));

		// Switches the same list to the topics bob replied to.
		mine.findViewById(R.id.mytopic_reply).performClick();
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(mine).contains("周末去哪儿玩"), 10000));
		// Position 1 of the replies list opens topic 1.
		lv.performItemClick(null, 1, 1);
		assertEquals("1", Shadows.shadowOf(mine).getNextStartedActivity().getStringExtra("tid"));
	}

	/** Job 36, admin: alice (a forum admin on the server) deletes bob's reply in her topic. */
	@Test
	public void adminDeletesReply() throws Exception {
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), server, "alice");
		TopicDetailActivity detail = (TopicDetailActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
				TopicDetailActivity.class).putExtra("fid", "12").putExtra("tid", "1"));
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(detail).contains("2楼"), 10000));
		// Child 0 of the scroll view holds one view per row, from the title down to the posts.
		ViewGroup posts = (ViewGroup) ((PullToRefreshMyScrollView) detail.findViewById(R.id.pulltorefresh)).getRefreshableView().getChildAt(0);
		posts.getChildAt(2).findViewById(R.id.tv_delete).performClick(); // title, 楼主, 2楼
		// Confirms the delete in the alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// find returns null once the post has been removed on the server.
		assertEquals(null, server.data.find("posts", "pid", "2"));
		assertEquals("0", server.data.find("topics", "tid", "1").get("replies").getAsString());
	}
}
