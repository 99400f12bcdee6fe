/*
 * Robolectric tests for the oil price and exchange rate screens, both of which show web pages in
 * WebViews. They check the URL last loaded into the WebView of the selected oil tab, and that the
 * rate screen's refresh reloads its page and its back button finishes it.
 */
package com.calsabex.vancouver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calsabex.vancouver.activity.OilActivity;
import com.calsabex.vancouver.activity.RateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import host.AppDriver;

/** Jobs 42 and 43: oil prices by grade, exchange rates; both are web pages shown in the app's WebViews. */
@RunWith(RobolectricTestRunner.class)
public class OilRateTest {

	@Test
	public void oilTabsShowThePriceOfTheirGrade() {
		OilActivity oil = Robolectric.buildActivity(OilActivity.class).setup().get();
		// The four tab labels must appear in this order.
		assertTrue(AppDriver.screenText(oil).contains("普通\n中级\n高级\n柴油"));
		// The tab strip's first child holds one view per tab, so child 3 is the fourth tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) oil.findViewById(R.id.oil_viewpagertab)).getChildAt(0);
		tabs.getChildAt(3).performClick();
		ViewPager pager = (ViewPager) oil.findViewById(R.id.oil_pager);
		// The condition is always false, so this only lets 300 ms pass for the pager to move to
		// the tapped page.
		AppDriver.waitFor(() -> false, 300);
		assertEquals(3, pager.getCurrentItem());
		// The tag follows the form a FragmentPagerAdapter uses: android:switcher, the pager id and
		// the page position, here 3.
		WebView page = (WebView) oil.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.oil_pager + ":3").getView().findViewById(R.id.oil_webview);
		assertEquals("http://rates.example/www/link/appoil.html?type=diesel", Shadows.shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void rateScreenLoadsTheRatePageAndReloadsIt() {
		RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
		WebView page = (WebView) rate.findViewById(R.id.rate_webview);
		assertEquals("http://rates.example/www/link/apprate.html", Shadows.shadowOf(page).getLastLoadedUrl());
		// Loading a blank page first lets the next check prove that refresh loaded the rate URL
		// again.
		page.loadUrl("about:blank");
		rate.findViewById(R.id.rate_refresh).performClick();
		assertEquals("http://rates.example/www/link/apprate.html", Shadows.shadowOf(page).getLastLoadedUrl());
		rate.findViewById(R.id.rate_back).performClick();
		assertTrue(rate.isFinishing());
	}
}
