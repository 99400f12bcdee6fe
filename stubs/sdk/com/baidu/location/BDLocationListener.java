/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is not on a public registry:
 * receives locations from LocationClient. Written from the app's callers only.
 */
package com.baidu.location;

/**
 * 定位结果监听
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
