/*
 * Robolectric tests that drive the account screens from the mine tab against a local AppServer,
 * which is started before each test and stopped after it. Each screen is opened by clicking a view
 * and starting the intent that click recorded. Text is typed into fields directly. Waits of up to
 * ten seconds cover results that follow an asynchronous server reply. The assertions compare
 * preferences and the local user database with the records in server.data. Results of child
 * screens are handed back to their callers explicitly with receiveResult.
 */
package com.calsabex.vancouver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calsabex.vancouver.activity.AccountActivity;
import com.calsabex.vancouver.activity.AccountManagerActivity;
import com.calsabex.vancouver.activity.BBS1Activity;
import com.calsabex.vancouver.activity.BBSActivity;
import com.calsabex.vancouver.activity.AgreementActivity;
import com.calsabex.vancouver.activity.DefaultPageActivity;
import com.calsabex.vancouver.activity.FontSizeActivity;
import com.calsabex.vancouver.activity.LoginActivity;
import com.calsabex.vancouver.activity.Mine1Activity;
import com.calsabex.vancouver.activity.RegistActivity;
import com.calsabex.vancouver.activity.UpdateInfoActivity;
import com.calsabex.vancouver.bean.DBLoginUser;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.constant.Constants;
import com.calsabex.vancouver.constant.DefaultPageType;
import com.calsabex.vancouver.constant.FontSizeType;
import com.calsabex.vancouver.db.UserDBAction;
import com.calsabex.vancouver.util.ShareProUtils;
import com.google.gson.JsonArray;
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
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

import host.AppDriver;
import server.AppServer;

/** Jobs 24–27: log in, register, switch / forget saved accounts, profile and settings, log out; all from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * A fresh server for every test; tests both seed server.data and read it to check what the app
	 * sent.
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

	/** The mine tab of MainActivity. */
	private Mine1Activity mineTab() throws Exception {
		// MainActivity receives one ParentCategory with cid "1" as its "list" extra before setup.
		// The mine tab is then started from the intent that tabIntent builds for TAB_MINE.
		ParentCategory home = new ParentCategory();
		home.setCid("1");
		ArrayList<ParentCategory> list = new ArrayList<>();
		list.add(home);
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("list", list)).setup().get();
		return (Mine1Activity) AppDriver.start(AppDriver.tabIntent(main, MainActivity.TAB_MINE));
	}

	/** Clicks a view and starts the screen it opened. */
	private static Activity open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		// getNextStartedActivity takes the recorded intent off the shadow's queue, so each open
		// uses up one started intent.
		return AppDriver.start(Shadows.shadowOf(from).getNextStartedActivity());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean toasted(String text) {
		// Polls the latest toast for up to 10000 ms, because the toasts checked this way appear
		// after a server reply.
		return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** Job 25 then 24: a new account registered from the login screen logs in and the mine tab shows it. */
	@Test
	public void registerThenLogIn() throws Exception {
		Mine1Activity mine = mineTab();
		LoginActivity login = (LoginActivity) open(mine, R.id.menu_head);
		RegistActivity regist = (RegistActivity) open(login, R.id.btn_reg);
		// Checks the agreement link along the way; the agreement screen is not used afterwards.
		assertTrue(open(regist, R.id.regist_agree) instanceof AgreementActivity);
		type(regist, R.id.regist_username, "carol");
		type(regist, R.id.regist_pwd, "carol12345");
		type(regist, R.id.regist_pwdcfm, "carol12345");
		type(regist, R.id.regist_mail, "carol@example.com");
		regist.findViewById(R.id.regist_submit).performClick();
		assertTrue(toasted("注册成功，请登录邮箱激活您的账号"));

		// The earlier login screen is still open, so the new account is typed into it.
		type(login, R.id.et_account, "carol");
		type(login, R.id.et_pwd, "carol12345");
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishes only on a successful login, so waiting for isFinishing waits
		// for the server's reply.
		assertTrue(AppDriver.waitFor(login::isFinishing, 10000));
		String uid = server.data.find("users", "username", "carol").get("uid").getAsString();
		assertEquals(uid, ShareProUtils.getUid(login));
		assertEquals(server.data.find("users", "uid", uid).get("sessionkey").getAsString(),
				ShareProUtils.getLoginSession(login));
		// The local user database also stores the account under its new uid.
		assertEquals("carol", UserDBAction.getInstance(login).searchOneUser(uid).getAccount());
		Intent result = Shadows.shadowOf(login).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
		assertEquals("carol", ((DBLoginUser) result.getSerializableExtra("user")).getUsername());

		// The mine tab learns of the login only when login's result intent is delivered to its
		// onActivityResult. The waitFor then lets the name appear asynchronously.
		Shadows.shadowOf(mine).receiveResult(new Intent(mine, LoginActivity.class), Activity.RESULT_OK, result);
		assertTrue(AppDriver.waitFor(() -> "carol".equals(text(mine, R.id.mine_name)), 10000));
	}

	/** Job 24: a user who follows no forum boards still leaves the login screen logged in. */
	@Test
	public void userWithoutBoardsLogsIn() throws Exception {
		// Seeds an empty board list for uid 101, the uid that alice's login stores below.
		server.data.object("userforums").add("101", new JsonArray());
		LoginActivity login = (LoginActivity) open(mineTab(), R.id.menu_head);
		type(login, R.id.et_account, "alice");
		type(login, R.id.et_pwd, "alice12345");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(AppDriver.waitFor(login::isFinishing, 10000));
		assertEquals("101", ShareProUtils.getUid(login));
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
	}

	@Test
	public void takenNameIsRefused() throws Exception {
		// The register screen is built on its own. "bob" already exists among the server's users,
		// as cache() also relies on, so the request must be refused.
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.regist_username, "bob");
		type(regist, R.id.regist_pwd, "another123");
		type(regist, R.id.regist_pwdcfm, "another123");
		type(regist, R.id.regist_mail, "bob2@example.com");
		regist.findViewById(R.id.regist_submit).performClick();
		assertTrue(toasted("用户名已被注册"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginActivity login = (LoginActivity) open(mineTab(), R.id.menu_head);
		type(login, R.id.et_account, "alice");
		type(login, R.id.et_pwd, "wrong-password");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(toasted("账号或密码错误"));
		assertFalse(login.isFinishing());
		// An empty uid in preferences means that no login was stored.
		assertEquals("", ShareProUtils.getUid(login));
	}

	@Test
	public void emptyAccountIsRefused() throws Exception {
		LoginActivity login = (LoginActivity) open(mineTab(), R.id.menu_head);
		type(login, R.id.et_pwd, "alice12345");
		login.findViewById(R.id.btn_login).performClick();
		// Read at once, without waiting, because this refusal comes before any request is sent.
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	/** Leaves in the account cache (a singleton kept across tests) just the accounts finished logins leave. */
	private void cache(Activity a, String... names) {
		// Every saved account is deleted first, so counts such as the two rows checked below do
		// not depend on earlier tests.
		for (DBLoginUser old : UserDBAction.getInstance(a).searchAllLoginUser()) {
			UserDBAction.getInstance(a).deleteOneLoginUser(old.getUid());
		}
		for (String name : names) {
			JsonObject u = server.data.find("users", "username", name);
			DBLoginUser user = new DBLoginUser();
			user.setUid(u.get("uid").getAsString());
			user.setUsername(name);
			user.setAccount(name);
			// The password is copied from the server record, so switching to a saved account can
			// log in with it.
			user.setPwd(u.get("pwd").getAsString());
			UserDBAction.getInstance(a).addOneLoginUser(user);
		}
	}

	/** Job 26: picking a saved account logs in as it. */
	@Test
	public void switchToCachedAccount() throws Exception {
		Mine1Activity mine = mineTab();
		cache(mine, "alice", "bob");
		// Once logged in, the head opens the account manager instead of the login screen.
		AppDriver.loginAs(mine, server, "alice");
		AccountManagerActivity manager = (AccountManagerActivity) open(mine, R.id.menu_head);
		AccountActivity accounts = (AccountActivity) open(manager, R.id.rl_account);
		ListView lv = (ListView) accounts.findViewById(R.id.lv);
		assertEquals(2, lv.getAdapter().getCount());
		// Row 1 is bob, uid 102, as the preferences show afterwards.
		lv.performItemClick(null, 1, 0);
		assertTrue(AppDriver.waitFor(accounts::isFinishing, 10000));
		assertEquals("102", ShareProUtils.getUid(accounts));
		assertEquals(server.data.find("users", "uid", "102").get("sessionkey").getAsString(),
				ShareProUtils.getLoginSession(accounts));
	}

	/** Job 26: forgetting a saved account removes it (and logs the current one out, as written). */
	@Test
	public void forgetCachedAccount() throws Exception {
		Mine1Activity mine = mineTab();
		cache(mine, "alice", "bob");
		AppDriver.loginAs(mine, server, "alice");
		AccountActivity accounts = (AccountActivity) open(open(mine, R.id.menu_head), R.id.rl_account);
		// rl_delete logs the current account out first, which leaves the uid empty.
		accounts.findViewById(R.id.rl_delete).performClick();
		assertEquals("", ShareProUtils.getUid(accounts));
		ListView lv = (ListView) accounts.findViewById(R.id.lv);
		// getView builds a fresh view for row 1 (bob), and its delete icon is clicked; the confirm
		// dialog's positive button then triggers the deletion.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(toasted("删除成功"));
		// One saved account remains, and uid 102 is gone from the local database.
		assertEquals(1, lv.getAdapter().getCount());
		assertNull(UserDBAction.getInstance(accounts).searchOneUser("102"));
	}

	/** Job 27: nickname and sex changed on the profile screen are read back from the server. */
	@Test
	public void profileChangeIsReadBack() throws Exception {
		Mine1Activity mine = mineTab();
		AppDriver.loginAs(mine, server, "alice");
		AccountManagerActivity manager = (AccountManagerActivity) open(mine, R.id.menu_head);
		assertTrue(AppDriver.waitFor(() -> "alice".equals(text(manager, R.id.tv_account)), 10000));
		// Alice's profile starts with the sex shown as 女.
		assertEquals("女", text(manager, R.id.tv_sex));

		UpdateInfoActivity edit = (UpdateInfoActivity) open(manager, R.id.account_name);
		assertEquals("Alice", text(edit, R.id.update_info_content));
		type(edit, R.id.update_info_content, "Ally");
		edit.findViewById(R.id.update_info_submit).performClick();
		// The edit screen's result code and intent are passed to the manager as its activity
		// result. The new nickname is then awaited on the server record.
		Shadows.shadowOf(manager).receiveResult(new Intent(manager, UpdateInfoActivity.class),
				Shadows.shadowOf(edit).getResultCode(), Shadows.shadowOf(edit).getResultIntent());
		JsonObject alice = server.data.find("users", "username", "alice");
		assertTrue(AppDriver.waitFor(() -> "Ally".equals(alice.get("nickname").getAsString()), 10000));
		manager.findViewById(R.id.account_sex).performClick();
		// Choosing "man" in the sex dialog must store "1" on the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sex_man).performClick();
		assertTrue(AppDriver.waitFor(() -> "1".equals(alice.get("sex").getAsString()), 10000));

		// A new manager loads the profile again, so its text shows what the server kept.
		AccountManagerActivity again = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
		assertTrue(AppDriver.waitFor(() -> "Ally".equals(text(again, R.id.tv_nickname)), 10000));
		assertEquals("男", text(again, R.id.tv_sex));
	}

	/** Job 27: an avatar picked from the gallery and cropped is uploaded and becomes the user's icon. */
	@Test
	public void avatarIsUploaded() throws Exception {
		// The login is set on the application context before the mine tab is built, so the head
		// opens the account manager.
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), server, "alice");
		AccountManagerActivity manager = (AccountManagerActivity) open(mineTab(), R.id.menu_head);
		manager.findViewById(R.id.account_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
		Intent pick = Shadows.shadowOf(manager).getNextStartedActivity();
		// The gallery pick returns a media content URI. The manager then starts the crop app, and
		// its intent is read next.
		Shadows.shadowOf(manager).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// the crop app writes its output to the file of the media entry it was given (after the screen has
		// shown the entry: the host's ImageView cannot decode a content image file), then the upload task runs
		Intent crop = Shadows.shadowOf(manager).getNextStartedActivity();
		// A paused executor replaces AsyncTask's, so the upload task waits in a queue instead of
		// running before the crop output file exists.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		Shadows.shadowOf(manager).receiveResult(crop, Activity.RESULT_OK, new Intent());
		String data = MediaStore.Images.ImageColumns.DATA;
		// The crop intent's EXTRA_OUTPUT is a media URI; its DATA column gives the file path that
		// the test writes to.
		try (Cursor c = manager.getContentResolver().query((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				new String[] { data }, null, null, null)) {
			c.moveToFirst();
			File out = new File(c.getString(c.getColumnIndex(data)));
			out.getParentFile().mkdirs();
			// Five bytes beginning with the JPEG start-of-image marker 0xFF 0xD8.
			Files.write(out.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
		}
		// Runs the queued upload task now that the file exists.
		tasks.runAll();
		JsonObject alice = server.data.find("users", "username", "alice");
		assertTrue(alice.get("icon").getAsString().startsWith("http"));
		// The avatar the server stored for uid 101 decodes from Base64 to exactly the five bytes
		// written above.
		assertEquals(5, Base64.getDecoder().decode(server.data.object("avatars").getAsJsonObject("101")
				.get("data").getAsString()).length);
	}

	/** Job 27: default page and font size kept in preferences; log out returns the mine tab to "log in". */
	@Test
	public void settingsAndLogOut() throws Exception {
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), server, "alice");
		Mine1Activity mine = mineTab();
		assertTrue(AppDriver.waitFor(() -> "alice".equals(text(mine, R.id.mine_name)), 10000));
		AccountManagerActivity manager = (AccountManagerActivity) open(mine, R.id.menu_head);
		DefaultPageActivity page = (DefaultPageActivity) open(manager, R.id.rl_defalult_page);
		page.findViewById(R.id.rb_bbs).performClick();
		// Each setting is written to preferences as soon as its radio button is clicked.
		assertEquals(DefaultPageType.BBS.getType(), ShareProUtils.getDefaultPage(page));
		FontSizeActivity size = (FontSizeActivity) open(manager, R.id.rl_word_size);
		size.findViewById(R.id.rb_large).performClick();
		assertEquals(FontSizeType.LARGE.getType(), ShareProUtils.getFontSize(size));

		BBS1Activity bbs = Robolectric.buildActivity(BBS1Activity.class).setup().get(); // the forum tab hears the log-out
		ActivityController<BBSActivity> forum = Robolectric.buildActivity(BBSActivity.class).setup(); // and BBSActivity, the other forum screen
		manager.findViewById(R.id.rl_exit).performClick();
		assertTrue(manager.isFinishing());
		// After log out, the forum tab's pager drops to two pages.
		assertTrue(AppDriver.waitFor(() -> ((ViewPager) bbs.findViewById(R.id.vp)).getAdapter().getCount() == 2, 10000));
		assertEquals(2, ((ViewGroup) forum.get().findViewById(R.id.ll_hs_content)).getChildCount()); // 首页 and the default board
		forum.destroy(); // and hears no more
		// Only the forum tab's receiver for USER_FORUM_RECEIVER remains, so BBSActivity
		// unregistered its own receiver when destroyed.
		assertEquals(1, Shadows.shadowOf(bbs.getApplication()).getReceiversForIntent(new Intent(Constants.USER_FORUM_RECEIVER)).size());
		assertEquals("", ShareProUtils.getUid(manager));
		Shadows.shadowOf(mine).receiveResult(new Intent(mine, AccountManagerActivity.class), Activity.RESULT_OK,
				Shadows.shadowOf(manager).getResultIntent());
		// Once the manager's result is delivered, the mine tab shows the log-in prompt again.
		assertEquals("点击头像登录", text(mine, R.id.mine_name));
	}
}
