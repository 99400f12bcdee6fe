package com.calsabex.vancouver.fragment;

/**
 * 油价: 柴油 (网页,同汇率页 RateActivity)
 */
public class DieselOilFragment extends NormalOilFragment {

	@Override
	protected String getType() {
		// Appended to the page address as the type query value.
		return "diesel";
	}
}
