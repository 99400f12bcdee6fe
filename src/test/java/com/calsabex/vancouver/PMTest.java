/*
 * Robolectric tests for private messages, with a fresh server started before each test and stopped
 * after it. loginAs signs a user in to both the server and JMessageClient, so the screens and the
 * message client agree on who is logged in. The main test has one user pick a contact and send a
 * message, the other open and answer it, and the first open the answer from its notification. Sent
 * messages are counted from a baseline taken at the start, so only messages from the current test
 * are checked. The other tests check that a picked contact keeps its tick when a long list
 * scrolls, and that an empty message is neither stored nor sent.
 */
package com.calsabex.vancouver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.calsabex.vancouver.activity.PMDetailActivity;
import com.calsabex.vancouver.activity.PMListActivity;
import com.calsabex.vancouver.activity.PMUserActivity;
import com.calsabex.vancouver.activity.SendPMActivity;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;
import host.AppDriver;
import server.AppServer;

/** Private messages (job 29): conversations, a thread, sending to chosen contacts, a reply, the IM notification. */
@RunWith(RobolectricTestRunner.class)
public class PMTest {
	private AppServer server;
	/**
	 * The application context, used to build intents and for logins made outside any activity.
	 */
	private Context app;

	@Before
	public void start() throws Exception {
		server = AppDriver.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Logs in to the server and to the IM stand-in (user name = uid, nickname = name), as LoginActivity does. */
	private void loginAs(String name) {
		AppDriver.loginAs(app, server, name);
		// The uid is read from the server's user data; it is both the message client's user name
		// and the start of its password.
		String uid = server.data.find("users", "username", name).get("uid").getAsString();
		JMessageClient.login(uid, uid + "yorkbbs", new BasicCallback() {
			// The nickname is set in the callback whatever code it receives, so it is set once the
			// login result arrives.
			public void gotResult(int code, String msg) {
				JMessageClient.getMyInfo().setNickname(name);
			}
		});
	}

	/** The conversation list as the mine tab opens it. */
	private Activity conversations() throws Exception {
		// The conversation list is reached as a user reaches it: open the mine screen, tap its
		// message entry, then start whatever that tap launched.
		Activity mine = AppDriver.start(new Intent(app, com.calsabex.vancouver.activity.Mine1Activity.class));
		mine.findViewById(R.id.mine_msg).performClick();
		return AppDriver.start(Shadows.shadowOf(mine).getNextStartedActivity());
	}

	private static ListView list(Activity a, int id) {
		// The view with this id is a pull-to-refresh wrapper; the rows live in its inner ListView.
		return (ListView) ((PullToRefreshBase<?>) a.findViewById(id)).getRefreshableView();
	}

	private static Intent next(Activity from, Class<?> expected) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		// Fails the test if a different screen was started; if nothing was started, the null
		// intent makes this line throw.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void send(Activity a, int content, int button, String text) {
		((EditText) a.findViewById(content)).setText(text);
		a.findViewById(button).performClick();
	}

	private static List<Message> sentTo(String uid, int n) {
		// Waits until exactly n messages have been sent to uid, so with a baseline b and n = b +
		// 1, the new message is at index b of the returned list.
		assertTrue(AppDriver.waitFor(() -> JMessageClient.getSentMessages(uid).size() == n, 10000));
		return JMessageClient.getSentMessages(uid);
	}

	@Test
	public void aliceWritesBobWhoReadsAndRepliesAndAliceOpensTheReplyFromItsNotification() throws Exception {
		// Baselines: if 3 messages were already sent to 102, the message sent here is at index 3
		// and sentTo waits for 4.
		int toBob = JMessageClient.getSentMessages("102").size(), toAlice = JMessageClient.getSentMessages("101").size();
		loginAs("alice");
		Activity pms = conversations();
		pms.findViewById(R.id.pm_list_edit).performClick();
		Intent compose = next(pms, SendPMActivity.class);
		SendPMActivity sendPM = (SendPMActivity) AppDriver.start(compose);
		sendPM.findViewById(R.id.send_pm_add_user).performClick();
		Intent pick = next(sendPM, PMUserActivity.class);
		Activity contacts = AppDriver.start(pick);
		ListView people = list(contacts, R.id.at_user_list);
		assertTrue(AppDriver.waitFor(() -> people.getAdapter() != null && AppDriver.screenText(contacts).contains("bob"), 10000));
		// A row view is built from the adapter for position 0 so the click has a view to pass.
		people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
		contacts.findViewById(R.id.at_user_cancel).performClick(); // 确定
		// Robolectric does not deliver the result by itself, so the contacts screen's result code
		// and intent are handed to the compose screen as the answer to the pick intent.
		Shadows.shadowOf(sendPM).receiveResult(pick, Shadows.shadowOf(contacts).getResultCode(),
				Shadows.shadowOf(contacts).getResultIntent());
		assertTrue(AppDriver.screenText(sendPM).contains("bob"));
		send(sendPM, R.id.send_pm_content, R.id.send_pm_send, "明晚七点见");
		assertEquals("明晚七点见", sentTo("102", toBob + 1).get(toBob).getText());
		// A successful send closes the compose screen.
		assertTrue(sendPM.isFinishing());

		// Signs in as the receiving user before opening that user's conversation list.
		loginAs("bob");
		Activity bobs = conversations();
		ListView rows = list(bobs, R.id.pm_list_list);
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(bobs).contains("1. alice"), 10000));
		assertTrue(AppDriver.screenText(bobs).contains("明晚七点见 1")); // last message, 1 unread
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent open = next(bobs, PMDetailActivity.class);
		Activity thread = AppDriver.start(open);
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(thread).contains("明晚七点见"), 10000));
		send(thread, R.id.pm_detail_content, R.id.pm_detail_send, "好的，不见不散");
		Message reply = sentTo("101", toAlice + 1).get(toAlice);
		assertEquals("好的，不见不散", reply.getText());
		// The thread's result is again delivered by hand, as RESULT_OK with an empty intent.
		Shadows.shadowOf(bobs).receiveResult(open, Activity.RESULT_OK, new Intent()); // back: reloads, all read
		// (?s) lets . match newlines; the row must read 1. alice, two more tokens, then the reply
		// and a line break, so no unread count may follow it.
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(bobs).matches("(?s).*1\\. alice \\S+ \\S+ 好的，不见不散\n.*"), 10000));

		loginAs("alice");
		// Posting the click event runs the app's handler, which starts the thread from the
		// application context, so the intent is read from the application's shadow.
		JMessageClient.postEvent(new NotificationClickEvent(reply));
		Intent tapped = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PMDetailActivity.class.getName(), tapped.getComponent().getClassName());
		// The thread is keyed by the other party's uid, here the replying user's 102.
		assertEquals("102", tapped.getStringExtra("pmid"));
		Activity aliceThread = AppDriver.start(tapped);
		assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(aliceThread).contains("好的，不见不散"), 10000));
		assertTrue(AppDriver.screenText(aliceThread).contains("bob"));
	}

	@Test
	public void aChosenContactsTickStaysOnItsRowWhenTheListScrolls() throws Exception {
		loginAs("alice");
		// Adds 30 copies of the first stored message from senders 300 to 329, so the contact list
		// is long enough to scroll; 329 is the last sender.
		for (int i = 0; i < 30; i++) {
			JsonObject pm = server.data.array("pms").get(0).getAsJsonObject().deepCopy();
			pm.addProperty("from", String.valueOf(300 + i));
			server.data.array("pms").add(pm);
		}
		Activity compose = Robolectric.buildActivity(SendPMActivity.class).setup().get();
		compose.findViewById(R.id.send_pm_add_user).performClick();
		Activity contacts = AppDriver.start(next(compose, PMUserActivity.class));
		ListView people = list(contacts, R.id.at_user_list);
		assertTrue(AppDriver.waitFor(() -> people.getChildCount() > 0 && AppDriver.screenText(contacts).contains("329"), 10000));
		assertFalse(AppDriver.tickFirstAndScrollAway(people));
	}

	@Test
	public void anEmptyTextIsNotSent() throws Exception {
		loginAs("alice");
		// Baselines for stored messages and messages sent to 102, compared after the attempt.
		int stored = server.data.array("pms").size(), toBob = JMessageClient.getSentMessages("102").size();
		// The extras choose the recipient up front, so no contact has to be picked.
		Intent intent = new Intent(app, SendPMActivity.class).putExtra("uname", "bob").putExtra("uid", "102");
		SendPMActivity sendPM = Robolectric.buildActivity(SendPMActivity.class, intent).setup().get();
		send(sendPM, R.id.send_pm_content, R.id.send_pm_send, "");
		// The condition is always false, so this only idles for a second, giving any send time to
		// happen before the checks.
		AppDriver.waitFor(() -> false, 1000);
		assertEquals(stored, server.data.array("pms").size());
		assertEquals(toBob, JMessageClient.getSentMessages("102").size());
		assertFalse(sendPM.isFinishing());
	}
}
