/*
 * Part of the stand-in for the app's server and host: starts the replacement server (stubs/server) on a free
 * loopback port, points the app at it with the JVM proxy settings, and drives the main looper of the Robolectric
 * host while the app's own AsyncTasks talk to it. Used by the start command (AppHost) and the tests.
 */
package host;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.util.ShareProUtils;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.AppServer;

public final class AppDriver {
	private AppDriver() {
	}

	/** Starts the replacement server and routes the app's HTTP through it. */
	public static AppServer startServer() throws Exception {
		AppServer server = AppServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.setProperty("http.nonProxyHosts", "");
		return server;
	}

	/** Logs the app in as a user of the server's data, as a finished login would leave it (session, uid, name). */
	public static void loginAs(Context context, AppServer server, String username) {
		JsonObject user = server.data.find("users", "username", username);
		ShareProUtils.saveLoginSession(context, server.data.login(user));
		ShareProUtils.saveUid(context, user.get("uid").getAsString());
		ShareProUtils.saveUname(context, username);
	}

	/** Runs the main looper (and its delayed tasks) until the condition holds or the time is up. */
	public static boolean waitFor(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return done.getAsBoolean();
	}

	/**
	 * The intent MainActivity (a TabActivity) gave a tab, by its tag: Robolectric cannot run the
	 * LocalActivityManager that would start it, so the host starts it from this intent.
	 */
	public static Intent tabIntent(TabActivity main, String tag) {
		ShadowTabHost host = Shadows.shadowOf(main.getTabHost());
		TabHost.TabSpec spec = tag == null ? host.getCurrentTabSpec() : host.getSpecByTag(tag);
		return Shadows.shadowOf(spec).getContentAsIntent();
	}

	/** Starts the screen an intent names, as the app would. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** Ticks a contact picker's first row (at_user_item), scrolls it off the screen and says whether a shown row is ticked. */
	public static boolean tickFirstAndScrollAway(ListView contacts) {
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		contacts.scrollListBy(contacts.getHeight()); // the ticked first row leaves the screen, its view is reused
		for (int i = 0; i < contacts.getChildCount(); i++) {
			if (((CheckBox) contacts.getChildAt(i).findViewById(R.id.at_user_check)).isChecked()) {
				return true;
			}
		}
		return false;
	}

	/** The visible texts of an activity's screen, lists item by item. */
	public static String screenText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		dump(activity.getWindow().getDecorView(), sb, "");
		return sb.toString();
	}

	private static void dump(View v, StringBuilder sb, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				sb.append(indent).append(t.toString().trim()).append('\n');
			}
		}
		if (v instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) v).getAdapter();
			if (adapter != null) {
				sb.append(indent).append("[list of ").append(adapter.getCount()).append("]\n");
				for (int i = 0; i < adapter.getCount(); i++) {
					View item = adapter.getView(i, null, (ViewGroup) v);
					StringBuilder row = new StringBuilder();
					dump(item, row, "");
					sb.append(indent).append("  ").append(i + 1).append(". ")
							.append(row.toString().trim().replace('\n', ' ')).append('\n');
				}
			}
			return;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), sb, indent);
			}
		}
	}
}
