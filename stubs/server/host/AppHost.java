/*
 * The start command's host (see README): the app cannot run on a device here, so Robolectric hosts it.
 * Starts the replacement server, runs the real AppGl and LaunchActivity as the manifest declares them, follows the
 * launcher to MainActivity and prints what the screen shows. -Dtab=TAG picks the tab shown (MainActivity's tags; default: the current one, home).
 * -Dscreen=CLASS then also starts a registered screen that nothing in the app starts (e.g. activity.CategoryActivity,
 * activity.BBS1Activity, activity.NewsActivity) and prints it; -Duser=NAME logs in as a user of the server's data first.
 */
package host;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.calsabex.vancouver.AppGl;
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
			// the device is in Toronto, where the seed listings are; the app's location client reports it
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(43.6532);
			here.setLongitude(-79.3832);
			Shadows.shadowOf((LocationManager) AppGl.Ct().getSystemService(Context.LOCATION_SERVICE))
					.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
			AppGl.getInstance().mLocationClient.start();
			AppDriver.waitFor(() -> AppGl.getInstance().getLatitude() != 0, 2000);
			ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
			final Intent[] next = new Intent[1];
			AppDriver.waitFor(() -> (next[0] = Shadows.shadowOf(launch.get()).getNextStartedActivity()) != null, 20000);
			if (next[0] == null) {
				AppDriver.waitFor(() -> false, 500);
				System.out.println("The launcher stayed:\n" + AppDriver.screenText(launch.get()));
				return;
			}
			if (System.getProperty("user") != null) {
				AppDriver.loginAs(launch.get(), server, System.getProperty("user"));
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
			if (System.getProperty("screen") != null) {
				Activity screen = AppDriver.start(new Intent().setClassName(main,
						main.getPackageName() + "." + System.getProperty("screen")));
				AppDriver.waitFor(() -> false, 3000);
				System.out.println("== " + screen.getClass().getSimpleName() + " ==");
				System.out.println(AppDriver.screenText(screen));
			}
		} finally {
			server.stop();
		}
	}
}
