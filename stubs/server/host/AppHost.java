/*
 * The start command's host (see README): the app cannot run on a device here, so Robolectric hosts it.
 * Starts the replacement server, runs the real AppGl and LaunchActivity as the manifest declares them, follows the
 * launcher to MainActivity and prints what the screen shows. -Dtab=TAG picks the tab shown (MainActivity's tags; default: the current one, home).
 */
package host;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;

import com.calsabex.vancouver.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		AppServer server = AppDriver.startServer();
		try {
			ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
			final Intent[] next = new Intent[1];
			AppDriver.waitFor(() -> (next[0] = Shadows.shadowOf(launch.get()).getNextStartedActivity()) != null, 20000);
			if (next[0] == null) {
				AppDriver.waitFor(() -> false, 500);
				System.out.println("The launcher stayed:\n" + AppDriver.screenText(launch.get()));
				return;
			}
			Activity main = AppDriver.start(next[0]);
			System.out.println("== " + main.getClass().getSimpleName() + " ==");
			System.out.println(AppDriver.screenText(main));
			if (main instanceof TabActivity) {
				Activity tab = AppDriver.start(AppDriver.tabIntent((TabActivity) main, System.getProperty("tab")));
				AppDriver.waitFor(() -> false, 3000);
				System.out.println("== tab: " + tab.getClass().getSimpleName() + " ==");
				System.out.println(AppDriver.screenText(tab));
			}
		} finally {
			server.stop();
		}
	}
}
